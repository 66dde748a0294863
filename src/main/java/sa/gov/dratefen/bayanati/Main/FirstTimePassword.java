/*
 * Password-change screen that checks the old, new and confirmation fields on the device, then
 * sends the old and new values to the service through CustomTask along with the stored token.
 * While the user types, a TextWatcher on the new-password field turns three hint icons green or
 * grey. resetPW is the save handler: it runs its checks in a fixed order and only the first
 * failing one shows a toast. When the request ends, onTaskCompleted unlocks the form and, on
 * success, opens the next screen chosen from two stored preference flags; checkTask records
 * whether a request is in flight so onDestroy can cancel it.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class FirstTimePassword extends BaseActivity implements onTaskComplete{
    EditText oldPW,newPW,confirmNewPW;
    String oldPWValue = "",newPWValue="",confirmNewPWValue="";
    ProgressBar PB;
    CustomTask getTask;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    MyPreferences preferences;

    ImageView pwEnglish,pwLength,pwSpecialChar;
    /**
     * Characters the live hints count as symbols; both watcher loops search this string with
     * indexOf, so adding a character here changes what lights the symbol icon and what greys the
     * first icon.
     */
    String specialChars = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
    RelativeLayout save;
    /**
     * True from the moment a request starts until onTaskCompleted runs; onDestroy reads it so
     * getTask is cancelled only when one was started and has not finished.
     */
    boolean checkTask=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_password);
        setTitle("تغيير كلمة المرور");
        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        init();
    }

    void init(){
        oldPW=(EditText)findViewById(R.id.oldPassFTP);
        newPW=(EditText)findViewById(R.id.newPassFTP);
        confirmNewPW=(EditText)findViewById(R.id.confirmNewPassFTP);
        PB=(ProgressBar)findViewById(R.id.firstTimePWPB);
        save=(RelativeLayout) findViewById(R.id.saveFTP);
        pwEnglish=(ImageView)findViewById(R.id.pwEnglish);
        pwLength=(ImageView)findViewById(R.id.pwLength);
        pwSpecialChar=(ImageView)findViewById(R.id.pwSpecialChar);
        connectionCheck=new ConnectionCheck();
        bayanatiWs=new BayanatiWS();

        // Store read later for Token, sent with the request, and for MOIVerificationRequired and
        // IsMobileVerified, which pick the screen opened after success.
        preferences=MyPreferences.getInstance(this,getString(R.string.data_ws));

        newPW.addTextChangedListener(new TextWatcher() {

            // Recomputes all three icons on every edit, so deleting characters can turn an icon
            // back to grey.
            public void afterTextChanged(Editable s) {
                String pw=s.toString();
                int i;
                //check number or english chars exist
                if (pw.matches(".*[0-9]+.*") || pw.matches(".*[a-zA-Z]+.*")) {
                    pwEnglish.setColorFilter(ContextCompat.getColor(FirstTimePassword.this , R.color.colorGreen));
                } else {
                    pwEnglish.setColorFilter(ContextCompat.getColor(FirstTimePassword.this , R.color.grey_text));
                }

                //check password length
                if (pw.length() >= 6) {
                    pwLength.setColorFilter(ContextCompat.getColor(FirstTimePassword.this ,R.color.colorGreen));
                } else {
                    pwLength.setColorFilter(ContextCompat.getColor(FirstTimePassword.this ,R.color.grey_text));
                }

                //check special char
                for (i=0;i <= specialChars.length();i++) {
                    if (i == specialChars.length()) {
                        pwSpecialChar.setColorFilter(ContextCompat.getColor(FirstTimePassword.this ,R.color.grey_text));
                        break;
                    } else if (pw.indexOf(specialChars.charAt(i)) != -1) {
                        pwSpecialChar.setColorFilter(ContextCompat.getColor(FirstTimePassword.this ,R.color.colorGreen));
                        break;
                    }
                }

                //check for chars that are not english, digits or special chars
                for (i=0;i < pw.length();i++) {
                    if (!pw.substring(i,i + 1).matches(".*[0-9]+.*") && !pw.substring(i,i + 1).matches(".*[a-zA-Z]+.*") && specialChars.indexOf(pw.charAt(i)) == -1) {
                        pwEnglish.setColorFilter(ContextCompat.getColor(FirstTimePassword.this ,R.color.grey_text));
                        break;
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
    }

    /**
     * Checks run in order and the first failure wins, so the all-empty case must come before the
     * single-field empty checks. The symbol rule here counts any non-alphanumeric character as a
     * symbol, which is wider than specialChars used by the hints. The request is sent only when
     * every check passes and CheckConnectionStatus returns true.
     */
    public void resetPW(View v){
        getViewVlaue();
        if(oldPWValue.isEmpty()&&newPWValue.isEmpty()&&confirmNewPWValue.isEmpty()) {
            Toast.makeText(this, getString(R.string.data_error_msg), Toast.LENGTH_LONG).show();
        }else if(oldPWValue.isEmpty()){
            Toast.makeText(this, "الرجاء إدخال كلمة المرور السابقة", Toast.LENGTH_LONG).show();
        }else if(newPWValue.isEmpty()){
            Toast.makeText(this, "الرجاء إدخال كلمة المرور الجديدة", Toast.LENGTH_LONG).show();
        }else if(oldPWValue.equals(newPWValue)){
            Toast.makeText(this, "كلمة المرور الجديدة يجب أن تختلف عن كلمة المرور السابقة", Toast.LENGTH_LONG).show();
        }else if(confirmNewPWValue.isEmpty()){
            Toast.makeText(this, "الرجاء إدخال تأكيد كلمة المرور الجديدة", Toast.LENGTH_LONG).show();
        }else if(!newPWValue.matches(".*[0-9]+.*") && !newPWValue.matches(".*[a-zA-Z]+.*")){
            Toast.makeText(this, "يجب ان يكون طول كلمة المرور لا تقل عن 6 احرف/ ارقام و يجب ان تحتوي على 1 رموز على الاقل", Toast.LENGTH_LONG).show();
        }else if(!newPWValue.matches("^.*[^a-zA-Z0-9].*$")){
            Toast.makeText(this, "كلمة المرور يجب ان تحتوي على رمز واحد على الاقل", Toast.LENGTH_LONG).show();
        }else if(newPWValue.length() < 6){
            Toast.makeText(this, "كلمة المرور يجب ان لاتقل عن 6 خانات", Toast.LENGTH_LONG).show();
        }else if(!newPWValue.equals(confirmNewPWValue)){
            Toast.makeText(this, "الرجاء إدخال كلمة المرور الجديدة و تأكيد كلمة المرور الجديدة بشكل متطابق", Toast.LENGTH_LONG).show();
        }else if(connectionCheck.CheckConnectionStatus(this)){
            PB.setVisibility(View.VISIBLE);
            disableORenableViews(false);

            PB.setVisibility(View.VISIBLE);
            disableORenableViews(false);
            // Set before execute so that onDestroy can cancel a request started here.
            checkTask=true;
            // The body carries only the old and new values; the stored token goes as the last
            // argument and defaults to empty when none is saved. The 9 is the value
            // onTaskCompleted checks in Type.
            getTask=new CustomTask(FirstTimePassword.this, bayanatiWs.getDomain6() + bayanatiWs.getForceChangePassword(), bayanatiWs.getForcePassChangeInput(oldPWValue,newPWValue),9,preferences.getString("Token",""));
            getTask.execute();
        }
    }
    /**
     * Copies the three fields into the value strings; resetPW calls it first so every check sees
     * the current text.
     */
    public void getViewVlaue(){
        oldPWValue=oldPW.getText().toString();
        newPWValue=newPW.getText().toString();
        confirmNewPWValue=confirmNewPW.getText().toString();
    }
    /**
     * Locks or unlocks all inputs and the save view together, so a second submit cannot start
     * while a request runs.
     */
    void disableORenableViews(boolean state){
        oldPW.setEnabled(state);
        newPW.setEnabled(state);
        confirmNewPW.setEnabled(state);
        save.setEnabled(state);
    }

    @Override
    public void onTaskCompleted(String response,int code,int Type) {
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        checkTask=false;

        if(code==200) {
            if (response != null) {
                if(Type==9){
                    if(preferences.getString("MOIVerificationRequired","").equals("Yes")) {
                        Intent intent = new Intent(this, MOIDateVerify.class);
                        startActivity(intent);
                    }else {
                        if (preferences.getString("IsMobileVerified","").equals("No")){
                            Intent intent = new Intent(this, CheckMobileNo.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(this, MainWindow.class);
                            startActivity(intent);
                        }
                    }
                }
            } else
                Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }else if(code==400){
            Toast.makeText(this,response, Toast.LENGTH_LONG).show();
        }else if(code==401){
            Intent intent=new Intent(this,Login_UI.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
            Toast.makeText(this,"انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        }else
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
    @Override
    public void onPause() {
        super.onPause();
        // hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null)
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a screen that is gone drops the reply.
        if(checkTask)
            getTask.cancel(true);
    }
}
