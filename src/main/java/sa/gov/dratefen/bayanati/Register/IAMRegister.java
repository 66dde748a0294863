/*
 * Completes registration using the identity that CheckRegister stored in preferences. It shows
 * those stored fields and collects an email entered twice, a mobile number and consent to the
 * pledge. After validation it posts a request built from the stored name, birth, gender and
 * nationality fields plus the entered contact data, sending the stored Token. A 200 reply opens
 * IAMLogin, a 401 returns to Login_UI, and a 400 shows the server's text. The same checkTask flag
 * links submit, onTaskCompleted and onDestroy.
 */
package sa.gov.dratefen.bayanati.Register;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.Main.IAMLogin;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class IAMRegister extends BaseActivity implements onTaskComplete{

    /**
     * Display-only fields, filled once in init from preferences and never sent back from the
     * views.
     */
    TextView civilID,name,DOB,DOBPlace,sex,nationality;
    EditText email,confirm_email,mobile;
    CheckBox agreeCB;
    RelativeLayout create_account;
    ProgressBar PB;

    BayanatiWS bayanatiWS;
    MyPreferences preferences;
    ConnectionCheck connectionCheck;
    CustomTask newReg;

    /**
     * Snapshots of the inputs, refreshed by getViewsValue at each submit.
     */
    String emailValue="",confirmEmailValue="",mobileValue="";

    boolean checkTask=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        setTitle("إنشاء حساب مستخدم");
        init();
    }

    void init(){
        civilID=findViewById(R.id.civilIdNR);
        name=findViewById(R.id.nameNR);
        DOB=findViewById(R.id.DOBNR);
        DOBPlace=findViewById(R.id.DOBPlaceNR);
        nationality=findViewById(R.id.nationalityNR);
        sex=findViewById(R.id.genderNR);
        email=findViewById(R.id.emailNR);
        confirm_email=findViewById(R.id.confirmEmailNR);
        mobile=findViewById(R.id.mobileNR);
        agreeCB=findViewById(R.id.agreeCBNR);
        create_account=findViewById(R.id.createNR);
        PB=findViewById(R.id.PBNR);

        bayanatiWS=new BayanatiWS();
        connectionCheck=new ConnectionCheck();
        preferences=MyPreferences.getInstance(this,getString(R.string.data_ws));
        // A key that CheckRegister did not store shows as an empty string.
        civilID.setText(preferences.getString("civilID",""));
        name.setText(preferences.getString("FullName",""));
        DOB.setText(preferences.getString("DOBFormatted",""));
        DOBPlace.setText(preferences.getString("DOBPlace",""));
        nationality.setText(preferences.getString("NationalityName",""));

        // Only the stored value "1" shows male. Any other value, including an empty one, shows
        // female.
        if(preferences.getString("gender","").equals("1")){
            sex.setText(getString(R.string.male));
        }
        else{
            sex.setText(getString(R.string.female));
        }

        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/GE SS Two Light.otf");
        email.setTypeface(font);
        confirm_email.setTypeface(font);
        mobile.setTypeface(font);
        agreeCB.setTypeface(font);
    }

    public void createNewAccount(View view) {
        // Must come first, because the checks below read only the snapshot fields.
        getViewsValue();
        // The first failing check wins. For example, "0512345678" passes the mobile rule, while
        // "512345678" or "05123" fails it.
        if(emailValue.isEmpty() && confirmEmailValue.isEmpty() && mobileValue.isEmpty()){
            Toast.makeText(this,getString(R.string.data_error_msg), Toast.LENGTH_LONG).show();
        }
        else if (emailValue.isEmpty()){
            Toast.makeText(this,"الرجاء إدخال البريد الإلكتروني", Toast.LENGTH_LONG).show();
        }
        else if (!emailValue.contains("@") || !emailValue.contains(".")){
            Toast.makeText(this,"الرجاء إدخال البريد الإلكتروني بشكل صحيح", Toast.LENGTH_LONG).show();
        }
        else if (confirmEmailValue.isEmpty()){
            Toast.makeText(this,"الرجاء إدخال تأكيد البريد الإلكتروني", Toast.LENGTH_LONG).show();
        }
        else if (mobileValue.isEmpty()){
            Toast.makeText(this,"الرجاء إدخال رقم الجوال", Toast.LENGTH_LONG).show();
        }
        else if(!emailValue.equals(confirmEmailValue)){
            Toast.makeText(this,"الرجاء إدخال البريد الإلكتروني و تأكيد البريد الإلكتروني بشكل متطابق", Toast.LENGTH_LONG).show();
        }
        else if(!mobileValue.startsWith("05") || mobileValue.length()!=10){
            Toast.makeText(this,"الرجاء إدخال رقم الجوال بشكل صحيح 05xxxxxxxx", Toast.LENGTH_LONG).show();
        }
        else if(!agreeCB.isChecked()){
            Toast.makeText(this,"الرجاء الموافقه على التعهد", Toast.LENGTH_LONG).show();
        }
        else{
            PB.setVisibility(View.VISIBLE);
            disableORenableViews(false);
            checkTask=true;
            // The birth date sent here is the raw Birthdate value stored under "DOB", not the
            // formatted one shown on screen.
            String input=bayanatiWS.getNewRegisterInput(preferences.getString("FirstName",""),preferences.getString("SecondName",""),preferences.getString("ThirdName",""),
                    preferences.getString("LastName",""),preferences.getString("DOB",""),preferences.getString("DOBPlace",""),
                    preferences.getString("gender",""),preferences.getString("NationalityID",""),emailValue,mobileValue);
            // The Token saved from CheckRegister's response goes in as the last argument. The
            // value 9 is passed through as it stands.
            newReg = new CustomTask(this, bayanatiWS.getDomain6() + bayanatiWS.getIAMRegisterUser(), input,9,preferences.getString("Token",""));
            newReg.execute();
        }
    }

    void getViewsValue(){
        emailValue=email.getText().toString();
        confirmEmailValue=confirm_email.getText().toString();
        mobileValue=mobile.getText().toString();
    }

    /**
     * Only the editable controls are toggled. The display fields are never editable.
     */
    void disableORenableViews(boolean state){
        email.setEnabled(state);
        confirm_email.setEnabled(state);
        mobile.setEnabled(state);
        agreeCB.setEnabled(state);

        create_account.setEnabled(state);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a screen that is gone drops the reply. newReg is null until the first submit, so
        // the flag also prevents a null dereference.
        if(checkTask){
            newReg.cancel(true);
        }
    }

    @Override
    public void onTaskCompleted(String response, int code, int Type) {
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        checkTask=false;

        if(code==HttpURLConnection.HTTP_OK){
            // This screen is not finished, so going back from IAMLogin returns here.
            Intent intent=new Intent(this, IAMLogin.class);
            startActivity(intent);
        }
        else if(code==HttpURLConnection.HTTP_BAD_REQUEST){
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();

        }
        else if (code==HttpURLConnection.HTTP_UNAUTHORIZED){
            Intent intent=new Intent(this, Login_UI.class);
            // CLEAR_TOP removes the activities above an existing Login_UI in the task. finish also
            // closes this screen before the message is shown.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Toast.makeText(this, "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }
}
