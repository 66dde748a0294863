/*
 * Shows a registration form whose read-only fields are filled from values stored in MyPreferences,
 * and whose email, email confirmation and mobile inputs are checked before submission. The typed
 * values go to the web service through a CustomTask, together with the stored name, birth, gender
 * and nationality values and the stored Token. While a request runs, the progress bar is shown and
 * the inputs are disabled. onTaskCompleted restores the form and branches on the reply code: 200
 * shows a dialog that leads to Login_UI, 400 shows the server text, and 401 returns to
 * CheckRegister.
 */
package sa.gov.dratefen.bayanati.Register;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class NewRegister extends BaseActivity implements onTaskComplete {

    TextView civilID,name,DOB,DOBPlace,nationality,sex;
    EditText email,confirm_email,mobile;
    /**
     * These start as empty strings so the checks in createNewAccount never see null; getViewsValue
     * overwrites them from the inputs before each check.
     */
    String emailValue="",confirmEmailValue="",mobileValue="";
    CheckBox agreeCB;
    BayanatiWS bayanatiWS;
    MyPreferences preferences;
    ConnectionCheck connectionCheck;
    ProgressBar PB;
    CustomTask newReg;
    RelativeLayout create_account;
    boolean checkTask= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        setTitle("إنشاء حساب مستخدم");
        // init must run after setContentView because it finds its views by id in the inflated
        // layout.
        init();
    }

    void init(){
        civilID =(TextView)findViewById(R.id.civilIdNR);
        name=(TextView)findViewById(R.id.nameNR);
        DOB=(TextView)findViewById(R.id.DOBNR);
        DOBPlace=(TextView)findViewById(R.id.DOBPlaceNR);
        nationality=(TextView)findViewById(R.id.nationalityNR);
        sex=(TextView)findViewById(R.id.genderNR);
        email=(EditText)findViewById(R.id.emailNR);
        confirm_email=(EditText)findViewById(R.id.confirmEmailNR);
        mobile=(EditText)findViewById(R.id.mobileNR);
        agreeCB=(CheckBox)findViewById(R.id.agreeCBNR);
        create_account=(RelativeLayout)findViewById(R.id.createNR);
        PB=(ProgressBar)findViewById(R.id.PBNR);
        bayanatiWS=new BayanatiWS();
        connectionCheck=new ConnectionCheck();
        preferences=MyPreferences.getInstance(this,getString(R.string.data_ws));


        // Each key defaults to an empty string, so a missing value shows a blank field.
        civilID.setText(preferences.getString("civilID",""));
        name.setText(preferences.getString("FullName",""));
        DOB.setText(preferences.getString("DOBFormatted",""));
        DOBPlace.setText(preferences.getString("DOBPlace",""));
        nationality.setText(preferences.getString("NationalityName", ""));
        // Only a stored "1" shows the male label; any other value, including a missing one, shows
        // the female label.
        if(preferences.getString("gender","").equals("1"))
            sex.setText(getString(R.string.male));
        else
            sex.setText(getString(R.string.female));

        Typeface font= Typeface.createFromAsset(getAssets(), "fonts/GE SS Two Light.otf");
        email.setTypeface(font);
        confirm_email.setTypeface(font);
        mobile.setTypeface(font);
        agreeCB.setTypeface(font);
    }

    public void createNewAccount(View view){
        getViewsValue();
        // When all three inputs are empty, a general message is shown instead of the first
        // field-specific one.
        if(emailValue.isEmpty() && confirmEmailValue.isEmpty() && mobileValue.isEmpty()){
            Toast.makeText(this, getString(R.string.data_error_msg), Toast.LENGTH_LONG).show();
        }else if(emailValue.isEmpty()){
            Toast.makeText(this,"الرجاء إدخال البريد الإلكتروني",Toast.LENGTH_LONG).show();
        }else if(!emailValue.contains("@") || !emailValue.contains(".")){
            Toast.makeText(this,"الرجاء إدخال البريد الإلكتروني بشكل صحيح",Toast.LENGTH_LONG).show();
        }else if(confirmEmailValue.isEmpty()){
            Toast.makeText(this,"الرجاء إدخال تأكيد البريد الإلكتروني",Toast.LENGTH_LONG).show();
        }else if(mobileValue.isEmpty()){
            Toast.makeText(this,"الرجاء إدخال رقم الجوال",Toast.LENGTH_LONG).show();
        }else if(!emailValue.equals(confirmEmailValue)){
            Toast.makeText(this,"الرجاء إدخال البريد الإلكتروني و تأكيد البريد الإلكتروني بشكل متطابق",Toast.LENGTH_LONG).show();
        }else if(!mobileValue.startsWith("05") || !(mobileValue.length()==10)){
            Toast.makeText(this,"الرجاء إدخال رقم الجوال بشكل صحيح 05xxxxxxxx",Toast.LENGTH_LONG).show();
        }else if(!agreeCB.isChecked()){
            Toast.makeText(this,"الرجاء الموافقه على التعهد",Toast.LENGTH_LONG).show();
        }else{
            PB.setVisibility(View.VISIBLE);
            disableORenableViews(false);
            // Tells onDestroy that newReg holds a running task.
            checkTask=true;
            // The personal fields are read from preferences, not from the TextViews. The raw "DOB"
            // key is sent, while the screen shows "DOBFormatted".
            String input=bayanatiWS.getNewRegisterInput(preferences.getString("FirstName",""),
                    preferences.getString("SecondName",""),
                    preferences.getString("ThirdName",""),
                    preferences.getString("LastName",""),
                    preferences.getString("DOB",""),
                    preferences.getString("DOBPlace",""),
                    preferences.getString("gender",""),
                    preferences.getString("NationalityID",""),
                    emailValue,
                    mobileValue
                    );
            // The URL is the domain joined with the endpoint path. This activity is passed as the
            // onTaskComplete callback.
            newReg=new CustomTask(this, bayanatiWS.getDomain6() + bayanatiWS.getGetNewRegister(), input, 9, preferences.getString("Token",""));
            newReg.execute();
        }
    }

    void getViewsValue(){
        emailValue=email.getText().toString();
        confirmEmailValue=confirm_email.getText().toString();
        mobileValue=mobile.getText().toString();
    }

    /**
     * Disabling create_account as well keeps the button from starting a second request while one
     * is running.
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
        // Only a screen that is gone drops the reply. Without this flag newReg may still be null
        // because nothing has been submitted, so cancel() is guarded.
        if(checkTask)
            newReg.cancel(true);
    }

    @Override
    public void onTaskCompleted(String response, int code, int Type) {
        // The form is restored before branching, so every outcome, errors included, leaves the
        // inputs usable again.
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        checkTask=false;
        if (code==200) {
            if (response != null) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Because the dialog cannot be cancelled, the OK button is the only way out. It
                // opens Login_UI and finishes this screen.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custom_dialog);
                TextView text = (TextView) dialog.findViewById(R.id.msg);
                text.setText(response);
                TextView ok_text = (TextView) dialog.findViewById(R.id.ok_text);
                ok_text.setTextColor(ContextCompat.getColor(NewRegister.this,R.color.colorGreen));
                RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(NewRegister.this,Login_UI.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }else{
                // A 200 reply with a null body is treated as a general error.
                Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        }else if (code==400) {
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        }else if(code==401){
            Intent intent=new Intent(NewRegister.this,CheckRegister.class);
            // FLAG_ACTIVITY_CLEAR_TOP returns to a CheckRegister already in the task if there is
            // one, removing the activities above it. This screen then finishes, so the user starts
            // over there.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Toast.makeText(this,"انتهت المدة المحددة الرجاء إعادة ادخال الهوية الوطنية و تاريخ الميلاد",Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }
}
