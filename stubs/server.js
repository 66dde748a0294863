// Stand-in for the app's servers (EmpDataMobileService, MCS.Security.WebApi and the national
// sign-on page). One program: node stubs/server.js [--reset]. Env: STUB_PORT (default 8089),
// STUB_STATE (state file, default stubs/state.json). The state starts from data.json and every
// change is written back to the state file. Replies are one line; only 200, 204, 400 (one-line message) and 401 are used.
// records.js, if present, adds its routes through the same api object.

'use strict';

const http = require('http');
const fs = require('fs');
const crypto = require('crypto');
const { URL } = require('url');

const port = Number(process.env.STUB_PORT || 8089);
const statePath = process.env.STUB_STATE || __dirname + '/state.json';
const reset = process.argv.includes('--reset');

const SEC = '^/MCS\\.Security\\.WebApi/';
const API = '^/EmpDataMobileService/api/';
const IAM_PAGE = '/SecurityUserManagement/IAMMobile/IAMMobilePage.aspx';

// ---- State

function loadState() {
  if (!reset && fs.existsSync(statePath)) return JSON.parse(fs.readFileSync(statePath, 'utf8'));
  return JSON.parse(fs.readFileSync(__dirname + '/data.json', 'utf8'));
}

const state = loadState();
state.people = state.people || [];
state.requests = state.requests || [];
state.tokens = state.tokens || {};   // token -> { CivilID, use: 'session' | 'register' | 'iam' }

function save() {
  fs.writeFileSync(statePath, JSON.stringify(state, null, 1));
}

function log(msg) {
  console.log(msg);
}

const personOf = civilID => state.people.find(p => p.CivilID === String(civilID));

function issueToken(person, use) {
  const token = crypto.randomBytes(24).toString('hex');
  state.tokens[token] = { CivilID: person.CivilID, use: use };
  save();
  return token;
}

// A new password (letters, digits and a symbol, as the app's rules ask), "sent" by e-mail:
// written to stdout.
function newPassword(person) {
  const pw = 'Pw@' + crypto.randomInt(100000, 1000000);
  person.Password = pw;
  log('Email to ' + person.Email + ': ' + pw);
  return pw;
}

// Today's Umm al-Qura date as [year, month, day].
function hijriToday() {
  const parts = new Intl.DateTimeFormat('en-u-ca-islamic-umalqura-nu-latn',
    { year: 'numeric', month: '2-digit', day: '2-digit' }).formatToParts(new Date());
  const p = t => Number(parts.find(x => x.type === t).value);
  return [p('year'), p('month'), p('day')];
}

// Years-months-days from a Hijri yyyyMMdd date to today (30-day months, 12-month years).
function periodSince(yyyymmdd) {
  const s = String(yyyymmdd);
  const [y2, m2, d2] = hijriToday();
  let y = y2 - Number(s.slice(0, 4));
  let m = m2 - Number(s.slice(4, 6));
  let d = d2 - Number(s.slice(6, 8));
  if (d < 0) { d += 30; m -= 1; }
  if (m < 0) { m += 12; y -= 1; }
  return y + '-' + m + '-' + d;
}

// ---- Routing

const routes = [];

function route(method, pathRegex, handler) {
  routes.push({ method: method, re: pathRegex, handler: handler });
}

function auth(ctx) {
  if (ctx.person) return ctx.person;
  ctx.reply(401, 'انتهت صلاحية الجلسة');
  return null;
}

// The person behind a register or sign-on token (not a session), or 401.
function authFor(ctx, use) {
  const t = ctx.token;
  if (t && t.use === use && personOf(t.CivilID)) return personOf(t.CivilID);
  ctx.reply(401, 'انتهت صلاحية الجلسة');
  return null;
}

function parseBody(ctx) {
  try {
    const body = JSON.parse(ctx.body || '');
    if (body && typeof body === 'object') return body;
  } catch (e) {
    // falls through
  }
  ctx.reply(400, 'بيانات الطلب غير صحيحة');
  return null;
}

const api = { route: route, auth: auth, state: state, save: save, log: log, hijriToday: hijriToday };

// ---- secure/validate

route('GET', new RegExp(API + 'secure/validate/([^/]+)$'), ctx => {
  ctx.reply(200, (state.versions || []).includes(ctx.match[1]) ? 'true' : 'false');
});

// ---- Sign-in (MCS.Security.WebApi)

function loginReply(p, token) {
  return {
    CivilID: p.CivilID, FullName: p.FullName, FirstName: p.FirstName, SecondName: p.SecondName,
    ThirdName: p.ThirdName, LastName: p.LastName, Birthdate: p.Birthdate, BirthPlace: p.BirthPlace,
    Gender: p.Gender, NationalityName: p.NationalityName, NationalityID: p.NationalityID,
    Email: p.Email || null, MobileNo: p.MobileNo || null, OrgName: p.OrgName || null, OrgID: p.OrgID || null,
    SecurityToken: token,
    MOIVerificationRequired: p.MOIVerificationRequired, IsMobileVerified: p.IsMobileVerified,
    ChangePasswordRequired: p.ChangePasswordRequired
  };
}

route('POST', new RegExp(SEC + 'Login$'), ctx => {
  const body = parseBody(ctx);
  if (!body) return;
  const p = personOf(body.Username);
  if (!p || !p.HasAccount || !p.Password || p.Password !== body.Password)
    return ctx.reply(400, 'رقم الهوية أو كلمة المرور غير صحيحة');
  ctx.reply(200, loginReply(p, issueToken(p, 'session')));
});

function changePassword(ctx) {
  const p = auth(ctx);
  if (!p) return;
  const body = parseBody(ctx);
  if (!body) return;
  if (body.OldPassword !== p.Password) return ctx.reply(400, 'كلمة المرور السابقة غير صحيحة');
  if (!body.NewPassword) return ctx.reply(400, 'الرجاء إدخال كلمة المرور الجديدة');
  if (body.NewPassword !== body.ConfirmNewPassword)
    return ctx.reply(400, 'كلمة المرور الجديدة وتأكيدها غير متطابقين');
  p.Password = body.NewPassword;
  p.ChangePasswordRequired = 'No';
  save();
  ctx.reply(200, 'تم تغيير كلمة المرور بنجاح');
}

route('POST', new RegExp(SEC + 'ForceChangePassword$'), changePassword);
route('POST', new RegExp(SEC + 'ChangePassword$'), changePassword);

route('POST', new RegExp(SEC + 'MOIVerification$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  if (String(ctx.query.get('birthdate')) !== String(p.Birthdate))
    return ctx.reply(400, 'تاريخ الميلاد غير مطابق لبيانات الأحوال المدنية');
  p.MOIVerificationRequired = 'No';
  save();
  ctx.reply(200, 'تم التحقق من تاريخ الميلاد بنجاح');
});

route('POST', new RegExp(SEC + 'GetMobileVerification$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  const mobile = ctx.query.get('mobileNo') || '';
  if (!/^05\d{8}$/.test(mobile)) return ctx.reply(400, 'رقم الجوال غير صحيح');
  const code = String(crypto.randomInt(1000, 10000));
  p.MobileCode = { MobileNo: mobile, Code: code };
  save();
  log('SMS to ' + mobile + ': ' + code);
  ctx.reply(200, 'تم إرسال رمز التحقق إلى الجوال ' + mobile);
});

route('POST', new RegExp(SEC + 'VerifyMobile$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  const body = parseBody(ctx);
  if (!body) return;
  const sent = p.MobileCode;
  if (!sent || sent.MobileNo !== body.MobileNo || sent.Code !== String(body.VerificationCode))
    return ctx.reply(400, 'رمز التحقق غير صحيح');
  p.MobileNo = sent.MobileNo;
  p.IsMobileVerified = 'Yes';
  delete p.MobileCode;
  save();
  ctx.reply(200, 'تم التحقق من رقم الجوال بنجاح');
});

route('POST', new RegExp(SEC + 'ForgetPassword$'), ctx => {
  const body = parseBody(ctx);
  if (!body) return;
  const p = personOf(body.UserName);
  if (!p || !p.HasAccount || !p.Email || !body.Email ||
      p.Email.toLowerCase() !== String(body.Email).trim().toLowerCase())
    return ctx.reply(400, 'رقم الهوية أو البريد الإلكتروني غير صحيح');
  newPassword(p);
  save();
  ctx.reply(200, 'تم إرسال كلمة مرور جديدة إلى بريدك الإلكتروني');
});

route('POST', new RegExp(SEC + 'UpdateContactInfo$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  const body = parseBody(ctx);
  if (!body) return;
  const email = String(body.Email || '');
  const mobile = String(body.MobileNo || '');
  if (!email.includes('@') || !email.includes('.') || !/^05\d{8}$/.test(mobile))
    return ctx.reply(400, 'الرجاء إدخال البريد الإلكتروني ورقم الجوال بشكل صحيح');
  p.Email = email;
  // A new mobile is unverified until VerifyMobile (the app goes to CheckMobileNo for it).
  if (mobile !== p.MobileNo) {
    p.MobileNo = mobile;
    p.IsMobileVerified = 'No';
  }
  save();
  ctx.reply(200, 'تم تحديث بيانات التواصل بنجاح');
});

// ---- Registration

route('POST', new RegExp(SEC + 'MOISaudiInfo$'), ctx => {
  const body = parseBody(ctx);
  if (!body) return;
  const p = personOf(body.CivilID);
  if (!p) return ctx.reply(400, 'رقم الهوية غير موجود في سجل الأحوال المدنية');
  if (String(body.BirthDate) !== String(p.Birthdate))
    return ctx.reply(400, 'تاريخ الميلاد غير مطابق لبيانات الأحوال المدنية');
  if (p.HasAccount) return ctx.reply(400, 'يوجد حساب مسجل لهذه الهوية، الرجاء تسجيل الدخول');
  ctx.reply(200, {
    SecurityToken: issueToken(p, 'register'),
    CivilID: p.CivilID, FullName: p.FullName, FirstName: p.FirstName, SecondName: p.SecondName,
    ThirdName: p.ThirdName, LastName: p.LastName, Birthdate: p.Birthdate,
    BirthdateFormatted: p.BirthdateFormatted, BirthPlace: p.BirthPlace, Gender: p.Gender,
    NationalityID: p.NationalityID, NationalityName: p.NationalityName
  });
});

// Creates the account from the civil register, with e-mail and mobile from the body. The body
// has no password, so a temporary one is "e-mailed" (stdout) and must be changed at first login.
function createAccount(ctx, p) {
  const body = parseBody(ctx);
  if (!body) return false;
  if (p.HasAccount) {
    ctx.reply(400, 'يوجد حساب مسجل لهذه الهوية، الرجاء تسجيل الدخول');
    return false;
  }
  const email = String(body.Email || '');
  const mobile = String(body.MobileNo || '');
  if (!email.includes('@') || !email.includes('.') || !/^05\d{8}$/.test(mobile)) {
    ctx.reply(400, 'الرجاء إدخال البريد الإلكتروني ورقم الجوال بشكل صحيح');
    return false;
  }
  p.HasAccount = true;
  p.Email = email;
  p.MobileNo = mobile;
  p.ChangePasswordRequired = 'Yes';
  p.MOIVerificationRequired = 'No';
  p.IsMobileVerified = 'No';
  p.IsEmpRecordLocked = false;
  p.CanBrowseMyServices = true;
  newPassword(p);
  save();
  log('account created for ' + p.CivilID);
  return true;
}

route('POST', new RegExp(SEC + 'RegisterUser$'), ctx => {
  const p = authFor(ctx, 'register');
  if (!p) return;
  if (createAccount(ctx, p))
    ctx.reply(200, 'تم إنشاء الحساب بنجاح، وأرسلت كلمة المرور المؤقتة إلى بريدك الإلكتروني');
});

// ---- National sign-on stand-in

function esc(s) {
  return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;')
    .replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function page(title, body) {
  return '<!DOCTYPE html><html lang="ar" dir="rtl"><head><meta charset="utf-8">' +
    '<meta name="viewport" content="width=device-width, initial-scale=1"><title>' + esc(title) +
    '</title></head><body><h1>' + esc(title) + '</h1>' + body + '</body></html>';
}

// What IAM.java decodes: base64(AES-256-CBC(json) || 16-character iv || 3 random bytes), with
// the key taken as the first 32 characters of the hex SHA-256 of the passphrase.
function iamPayload(json) {
  const key = Buffer.from(crypto.createHash('sha256').update('YOUR_DECRYPTION_KEY')
    .digest('hex').slice(0, 32), 'utf8');
  const letters = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789';
  let iv = '';
  for (let i = 0; i < 16; i++) iv += letters[crypto.randomInt(letters.length)];
  const cipher = crypto.createCipheriv('aes-256-cbc', key, Buffer.from(iv, 'ascii'));
  const data = Buffer.concat([cipher.update(json, 'utf8'), cipher.final()]);
  return Buffer.concat([data, Buffer.from(iv, 'ascii'), crypto.randomBytes(3)]).toString('base64');
}

route('GET', new RegExp('^' + IAM_PAGE.replace(/\./g, '\\.') + '$'), ctx => {
  const civilID = ctx.query.get('civilID');
  if (civilID === null) {
    const rows = state.people.map(p => '<li><a href="?civilID=' + esc(p.CivilID) + '">' +
      esc(p.CivilID) + ' - ' + esc(p.FullName) + (p.HasAccount ? '' : ' (بدون حساب)') + '</a></li>').join('');
    return ctx.reply(200, page('النفاذ الوطني الموحد',
      '<form method="get"><label>رقم الهوية <input name="civilID" maxlength="10"></label> ' +
      '<button type="submit">دخول</button></form><ul>' + rows + '</ul>'), 'text/html');
  }
  const p = personOf(civilID);
  if (!p) return ctx.reply(400, page('النفاذ الوطني الموحد', '<p>رقم الهوية غير موجود</p>'), 'text/html');
  const payload = iamPayload(JSON.stringify({
    SecurityToken: issueToken(p, 'iam'),
    CivilID: p.CivilID, FullName: p.FullName, FirstName: p.FirstName, SecondName: p.SecondName,
    ThirdName: p.ThirdName, LastName: p.LastName, Birthdate: p.Birthdate,
    BirthdateFormatted: p.BirthdateFormatted, BirthPlace: p.BirthPlace, Gender: p.Gender,
    NationalityID: p.NationalityID, NationalityName: p.NationalityName,
    OrgID: p.OrgID || null, OrgName: p.OrgName || null, HasAccount: !!p.HasAccount
  }));
  ctx.reply(200, page('النفاذ الوطني الموحد',
    '<p>' + esc(p.FullName) + '</p><pre id="payload">' + payload + '</pre>' +
    '<script>if (window.IAMAuthHandler) IAMAuthHandler.receiveMessageFromJS("' + payload + '");</script>'),
    'text/html');
});

route('POST', new RegExp(SEC + 'IAMLogin$'), ctx => {
  const p = authFor(ctx, 'iam');
  if (!p) return;
  if (!p.HasAccount) return ctx.reply(400, 'لا يوجد حساب مسجل لهذه الهوية');
  ctx.reply(200, loginReply(p, issueToken(p, 'session')));
});

route('POST', new RegExp(SEC + 'IAMRegisterUser$'), ctx => {
  const p = authFor(ctx, 'iam');
  if (!p) return;
  if (createAccount(ctx, p)) ctx.reply(200, 'تم إنشاء الحساب بنجاح');
});

// ---- Employee data (EmpDataMobileService)

const ownRequests = p => state.requests.filter(r => r.CivilID === p.CivilID);
const isOpen = r => [1, 2, 3].includes(Number(r.RequestStatus));   // 4 completed, 5 cancelled

route('GET', new RegExp(API + 'secure/init-emp$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  const own = ownRequests(p);
  const open = own.some(isOpen);
  ctx.reply(200, {
    HasRequests: own.length > 0,
    CanAddRequests: !p.IsEmpRecordLocked && !open,
    CanBrowseMyServices: p.CanBrowseMyServices !== false,
    IsEmpRecordLocked: !!p.IsEmpRecordLocked,
    HasOpenedRequests: open,
    HasIntegratedRequests: own.some(r => Number(r.RequestStatus) === 4)
  });
});

route('GET', new RegExp(API + 'bayanati/requests$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  ctx.reply(200, ownRequests(p).sort((a, b) => Number(b.ID) - Number(a.ID)));
});

route('GET', new RegExp(API + 'bayanati/requests/([^/]+)$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  const r = ownRequests(p).find(x => String(x.ID) === ctx.match[1]);
  if (!r) return ctx.reply(400, 'الطلب غير موجود');
  ctx.reply(200, r);
});

// One object for both EmployeeInformationDetails and ServiceDuration: the person's identity,
// their employee record (if any) and the service period computed from the first hire date.
route('GET', new RegExp(API + 'services/employee$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  const e = p.Employee || {};
  ctx.reply(200, Object.assign({
    CivilID: p.CivilID, EmployeeName: p.FullName, BirthDate: String(p.Birthdate), BirthPlace: p.BirthPlace,
    GenderID: p.Gender, NationalityID: String(p.NationalityID), NationalityName: p.NationalityName,
    OrgID: p.OrgID || null, OrgName: p.OrgName || null
  }, e, {
    ServicePeriodTillToday: e.EmpFirstHireDate ? periodSince(e.EmpFirstHireDate) : null
  }));
});

route('GET', new RegExp(API + 'services/emp-jobs$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  ctx.reply(200, p.Jobs || []);
});

route('GET', new RegExp(API + 'services/emp-qualifications$'), ctx => {
  const p = auth(ctx);
  if (!p) return;
  const list = p.Qualifications || [];
  if (list.length === 0) return ctx.reply(204);
  ctx.reply(200, list);
});

// ---- records.js (lookups, new requests, my services, technical support)

if (fs.existsSync(__dirname + '/records.js')) require('./records.js')(api);

// ---- Server

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, 'http://127.0.0.1');
    const bearer = /^Bearer\s+(\S+)/i.exec(req.headers.authorization || '');
    const token = bearer ? state.tokens[bearer[1]] : null;
    const tokenPerson = token ? personOf(token.CivilID) : null;
    const ctx = {
      method: req.method,
      path: url.pathname,
      query: url.searchParams,
      body: Buffer.concat(chunks).toString('utf8'),
      match: null,
      token: token,
      person: token && token.use === 'session' && tokenPerson && tokenPerson.HasAccount ? tokenPerson : null,
      reply: (status, text, type) => {
        if (res.headersSent) return;
        if (status === 204) {
          res.writeHead(204);
          res.end();
        } else {
          const isText = typeof text === 'string';
          const body = (isText ? text : JSON.stringify(text)).replace(/[\r\n]+/g, ' ');
          const headers = {
            'Content-Type': (type || (isText ? 'text/plain' : 'application/json')) + '; charset=utf-8',
            'Content-Length': Buffer.byteLength(body)
          };
          if (status === 401) headers['WWW-Authenticate'] = 'Bearer';
          res.writeHead(status, headers);
          res.end(body);
        }
        log(req.method + ' ' + url.pathname + url.search + ' -> ' + status);
      }
    };
    const r = routes.find(x => x.method === req.method && (ctx.match = x.re.exec(url.pathname)));
    if (!r) return ctx.reply(400, 'الخدمة المطلوبة غير موجودة');
    try {
      r.handler(ctx);
    } catch (e) {
      log('error on ' + req.method + ' ' + url.pathname + ': ' + (e && e.stack || e));
      ctx.reply(400, 'حدث خطأ أثناء تنفيذ الطلب');
    }
  });
});

save();
server.listen(port, '127.0.0.1', () => log('listening on http://127.0.0.1:' + port));
