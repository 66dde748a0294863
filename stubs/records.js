// Records part of the stand-in server: the new-request wizard lookups and add-request, the
// employee's own services, and technical-support tickets. Loaded by server.js as
// require('./records.js')(api). Its seed is in data.json (keys lookups, services, tickets).

const API = '^/EmpDataMobileService/api/';

module.exports = function (api) {
  const lookups = () => api.state.lookups;
  const same = (a, b) => String(a) === String(b);
  const find = (list, key, id) => list.find(x => same(x[key], id));
  const nameOf = (list, key, id, nameKey, fallback) => {
    const x = find(list, key, id);
    return x ? x[nameKey] : fallback;
  };
  const pick = (list, keys) => list.map(x => {
    const o = {};
    keys.forEach(k => { o[k] = x[k]; });
    return o;
  });

  // Today's Umm al-Qura date as yyyy/MM/dd.
  const hijriToday = () => api.hijriToday().map(n => String(n).padStart(2, '0')).join('/');

  // The app builds its bodies by string concatenation, so they are not always strict JSON:
  // PreviousServices holds raw line feeds inside a string, and an empty raw value leaves
  // "key": , behind. Inside strings raw control characters are escaped; outside, a colon
  // followed directly by , } or ] gets a null. Then it is ordinary JSON.
  function looseJson(text) {
    let out = '';
    let inStr = false;
    for (let i = 0; i < text.length; i++) {
      const c = text[i];
      if (inStr) {
        if (c === '\\') { out += c + text[++i]; continue; }
        if (c === '"') inStr = false;
        if (c < ' ') { out += '\\u' + c.charCodeAt(0).toString(16).padStart(4, '0'); continue; }
        out += c;
        continue;
      }
      if (c === '"') inStr = true;
      out += c;
      if (c === ':' && /^\s*[,}\]]/.test(text.slice(i + 1))) out += 'null';
    }
    return JSON.parse(out);
  }

  function parseBody(ctx) {
    try {
      return looseJson(ctx.body || '');
    } catch (e) {
      api.log('unreadable body on ' + ctx.path + ': ' + e.message);
      ctx.reply(400, 'invalid request body');
      return null;
    }
  }

  function get(path, handler) {
    api.route('GET', new RegExp(API + path + '$'), ctx => {
      const person = api.auth(ctx);
      if (person) handler(ctx, person);
    });
  }

  function post(path, handler) {
    api.route('POST', new RegExp(API + path + '$'), ctx => {
      const person = api.auth(ctx);
      if (person) handler(ctx, person);
    });
  }

  // ---- New request wizard lookups

  get('hr/get-orgs', ctx => {
    let orgs = lookups().orgs;
    if (ctx.query.get('onlyActiveOrgs') === 'true') orgs = orgs.filter(o => o.Active);
    ctx.reply(200, pick(orgs, ['OrgID', 'OrgName']));
  });

  get('hr/get-locations-by-purpose', ctx => {
    ctx.reply(200, pick(lookups().locations, ['LocationID', 'LocationName']));
  });

  get('hr/get-scales', ctx => {
    const org = ctx.query.get('orgID');
    ctx.reply(200, pick(lookups().scales.filter(s => s.OrgIDs.some(id => same(id, org))), ['ScaleID', 'ScaleName']));
  });

  get('hr/get-scale-grades', ctx => {
    const scale = ctx.query.get('scaleID');
    ctx.reply(200, pick(lookups().grades.filter(g => same(g.ScaleID, scale)), ['GradeID', 'GradeName']));
  });

  get('hr/get-grade-steps', ctx => {
    const grade = find(lookups().grades, 'GradeID', ctx.query.get('gradeID'));
    ctx.reply(200, (grade ? grade.Steps : []).map(s => ({ StepID: s })));
  });

  get('hr/get-org-job-titles', ctx => {
    const org = ctx.query.get('orgID');
    ctx.reply(200, pick(lookups().titles.filter(t => same(t.OrgID, org)), ['TitleID', 'TitleName']));
  });

  get('bayanati/org-job-locations/([^/]+)', ctx => {
    const org = ctx.match[1];
    ctx.reply(200, pick(lookups().jobLocations.filter(j => same(j.OrgID, org)), ['ID', 'JobLocationName']));
  });

  get('hr/get-edu-qualifications', ctx => {
    ctx.reply(200, pick(lookups().qualifications, ['QualificationID', 'QualificationName']));
  });

  get('hr/get-countries', ctx => {
    ctx.reply(200, pick(lookups().countries, ['CountryID', 'CountryName']));
  });

  get('hr/get-edu-majors', ctx => {
    ctx.reply(200, pick(lookups().majors, ['QualificationMajorID', 'QualificationMajorName']));
  });

  get('hr/get-universities', ctx => {
    ctx.reply(200, pick(lookups().universities, ['UniversityID', 'UniversityName']));
  });

  get('hr/get-edu-grades', ctx => {
    ctx.reply(200, pick(lookups().eduGrades, ['GradeID', 'GradeName']));
  });

  // The employee's recorded job (JopInfo), taken from the person's Employee record in
  // state.people. 400 "3": the record is locked (verified), so no new request may be made, the
  // same flag init-emp sends as IsEmpRecordLocked. 400 "2": no record for this civil ID,
  // organisation, scale and grade, so the user must enter the current job data.
  post('bayanati/employee', ctx => {
    const body = parseBody(ctx);
    if (!body) return;
    const who = api.state.people.find(p => same(p.CivilID, body.CivilID));
    if (who && who.IsEmpRecordLocked) return ctx.reply(400, '3');
    const e = who && who.Employee;
    if (!e || !same(who.OrgID, body.OrgID) || !same(e.ScaleID, body.ScaleID) || !same(e.GradeID, body.GradeID)) {
      return ctx.reply(400, '2');
    }
    const title = lookups().titles.find(t => same(t.OrgID, who.OrgID) && t.TitleName === e.JobName);
    const dashed = d => d == null ? null : String(d).replace(/^(\d{4})(\d{2})(\d{2})$/, '$1-$2-$3');
    ctx.reply(200, {
      EmpStep: e.EmpStep, TitleName: e.JobName, TitleID: title ? String(title.TitleID) : null, EmpStatus: e.EmpStatus,
      FirstHireDate: dashed(e.EmpFirstHireDate), GradeDate: dashed(e.EmpGradeDate)
    });
  });

  // ---- New request

  post('bayanati/add-request', (ctx, person) => {
    const body = parseBody(ctx);
    if (!body) return;
    const lk = lookups();
    const p = body.PersonalRequests[0];
    const j = body.JobRequests[0];
    const q = body.QualificationRequests[0];
    const orNull = x => (x === undefined ? null : x);

    let previous = null;
    if (j.PreviousServices) {
      try {
        previous = JSON.stringify(looseJson(j.PreviousServices).map(s => ({
          OrgID: s.OrgID, OrgName: nameOf(lk.orgs, 'OrgID', s.OrgID, 'OrgName', s.OrgName)
        })));
      } catch (e) {
        previous = j.PreviousServices;
      }
    }
    let location = null;
    if (j.OrgJobLocationID) {
      const loc = find(lk.jobLocations, 'ID', j.OrgJobLocationID);
      location = { ID: String(j.OrgJobLocationID), JobLocationName: loc ? loc.JobLocationName : '' };
    }
    let attachment = null;
    if (body.QualificationAttachment) {
      const a = body.QualificationAttachment;
      attachment = { FileName: a.FileName, FileExtension: a.FileExtension, FileSize: orNull(a.FileSize), FileContents: a.FileContents };
    }

    const requests = api.state.requests;
    const id = requests.reduce((m, r) => Math.max(m, Number(r.ID) || 0), 0) + 1;
    const date = hijriToday();
    const number = 'BYN-' + date.slice(0, 4) + '-' + String(id).padStart(4, '0');
    const stringIds = requests.length > 0 && typeof requests[0].ID === 'string';

    requests.push({
      ID: stringIds ? String(id) : id,
      RequestNumber: number,
      CreatedOnStrUmAlQura: date,
      RequestStatus: 2,
      CancellationReason: 0,
      CancellationReasonText: null,
      RequestReason: orNull(body.RequestReason),
      CivilID: person.CivilID,
      PersonalRequests: [{
        FirstName: p.FirstName, SecondName: p.SecondName, ThirdName: p.ThirdName, LastName: p.LastName,
        BirthDate: orNull(p.BirthDate), BirthPlace: p.BirthPlace, Gender: orNull(p.Gender),
        NationalityID: p.NationalityID, NationalityName: p.NationalityName,
        IdNumber: orNull(p.IdNumber), IdIssueDate: orNull(p.IdIssueDate),
        IdCityCode: orNull(p.IdCityCode),
        IdCityDesc: p.IdCityCode ? nameOf(lk.locations, 'LocationID', p.IdCityCode, 'LocationName', p.IdCityDesc) : null,
        IsHandicapped: orNull(p.IsHandicapped)
      }],
      JobRequests: [{
        OrgID: orNull(j.OrgID), OrgName: nameOf(lk.orgs, 'OrgID', j.OrgID, 'OrgName', j.OrgName),
        ScaleID: orNull(j.ScaleID), ScaleName: nameOf(lk.scales, 'ScaleID', j.ScaleID, 'ScaleName', j.ScaleName),
        GradeID: j.GradeID, GradeName: nameOf(lk.grades, 'GradeID', j.GradeID, 'GradeName', j.GradeName),
        GradeDate: orNull(j.GradeDate), StepID: orNull(j.StepID),
        JobTitleID: j.JobTitleID, JobTitleName: nameOf(lk.titles, 'TitleID', j.JobTitleID, 'TitleName', j.JobTitleName),
        HireDate: orNull(j.HireDate), EmployeeStatus: orNull(j.EmployeeStatus),
        PreviousServices: previous,
        OrgJobLocation: location
      }],
      QualificationRequests: [{
        EducationTypeID: orNull(q.EducationTypeID),
        EducationTypeName: nameOf(lk.qualifications, 'QualificationID', q.EducationTypeID, 'QualificationName', q.EducationTypeName),
        MajorID: orNull(q.MajorID),
        MajorName: q.MajorID == null ? null : nameOf(lk.majors, 'QualificationMajorID', q.MajorID, 'QualificationMajorName', q.MajorName),
        CountryID: orNull(q.CountryID),
        CountryName: q.CountryID == null ? null : nameOf(lk.countries, 'CountryID', q.CountryID, 'CountryName', q.CountryName),
        CityName: orNull(q.CityName),
        GradeCode: orNull(q.GradeCode),
        GradeName: q.GradeCode == null ? null : nameOf(lk.eduGrades, 'GradeID', q.GradeCode, 'GradeName', q.GradeName),
        UniversityID: orNull(q.UniversityID),
        UniversityName: q.UniversityID == null ? null : nameOf(lk.universities, 'UniversityID', q.UniversityID, 'UniversityName', q.UniversityName),
        InstitutionName: orNull(q.InstitutionName),
        GraduationDate: orNull(q.GraduationDate)
      }],
      QualificationAttachment: attachment
    });
    api.save();
    api.log('new request ' + number + ' for ' + person.CivilID);
    ctx.reply(200, number);
  });

  // ---- My services (204 when the person has none; every screen handles it)

  const own = (person, kind) => ((api.state.services[person.CivilID] || {})[kind]) || [];
  const list = (ctx, items) => (items.length ? ctx.reply(200, items) : ctx.reply(204, ''));

  get('services/emp-tawtheeq-requests', (ctx, person) => list(ctx, own(person, 'tawtheeq')));
  get('services/emp-scholarship-requests', (ctx, person) => list(ctx, own(person, 'scholarship')));
  get('services/emp-itsal-requests', (ctx, person) => list(ctx, own(person, 'itsal')));
  get('services/emp-medical-records', (ctx, person) => list(ctx, own(person, 'medical')));

  get('services/emp-tawasol-requests', (ctx, person) => {
    list(ctx, own(person, 'tawasol').map(t => {
      const o = Object.assign({}, t);
      delete o.Notes;
      return o;
    }));
  });

  get('services/emp-tawasol-notes/([^/]+)', (ctx, person) => {
    const t = find(own(person, 'tawasol'), 'ID', ctx.match[1]);
    if (!t) return ctx.reply(400, 'no such request');
    list(ctx, t.Notes);
  });

  // ---- Technical support (the list screen has no 204 branch, so [] when none)

  const tickets = person => api.state.tickets.filter(t => t.CivilID === person.CivilID);

  get('support/requests', (ctx, person) => {
    ctx.reply(200, pick(tickets(person),
      ['ID', 'CreatedDate', 'RequestSubject', 'RequestDetails', 'Status', 'StatusID', 'CreatedDateStrUmAlQura', 'Note']));
  });

  get('support/requests/([^/]+)', (ctx, person) => {
    const t = find(tickets(person), 'ID', ctx.match[1]);
    if (!t) return ctx.reply(400, 'no such request');
    ctx.reply(200, { ID: t.ID, Note: t.Note, SupportAttachment: t.SupportAttachment });
  });

  post('support/add-request', (ctx, person) => {
    const body = parseBody(ctx);
    if (!body) return;
    const all = api.state.tickets;
    const id = all.reduce((m, t) => Math.max(m, Number(t.ID) || 0), 0) + 1;
    const a = body.SupportAttachment;
    all.push({
      ID: id,
      CivilID: person.CivilID,
      // Local time, like the Umm al-Qura date beside it (the app shows the part after the T).
      CreatedDate: new Date(Date.now() - new Date().getTimezoneOffset() * 60000).toISOString().slice(0, 19),
      CreatedDateStrUmAlQura: hijriToday(),
      RequestSubject: body.RequestSubject,
      RequestDetails: body.RequestDetails,
      Status: 'قيد المعالجة',
      StatusID: 1,
      Note: null,
      SupportAttachment: a ? { FileName: a.FileName, FileExtension: a.FileExtension, FileSize: a.FileSize, FileContents: a.FileContents } : null
    });
    api.save();
    api.log('new support request ' + id + ' for ' + person.CivilID);
    ctx.reply(200, String(id));
  });
};
