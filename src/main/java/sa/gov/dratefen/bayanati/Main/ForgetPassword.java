/*
 * Password-recovery screen that checks a civil ID and an email on the device, then posts them to
 * the service's forget-password endpoint through CustomTask with an empty token. restore is the
 * button handler; it locks the form before executing the request, and onTaskCompleted unlocks it
 * and reports the outcome, opening Login_UI on success.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;

public class ForgetPassword extends BaseActivity implements onTaskComplete{

    EditText civilId,email;
    String civilIDValue="",emailValue="";
    ProgressBar PB;
    CustomTask getTask;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    RelativeLayout restoreButton;
    boolean checkTask=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setTitle("استعادة كلمة المرور");
        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        init();
    }
    void init(){
        civilId=(EditText)findViewById(R.id.civilIdInputFP);
        email=(EditText)findViewById(R.id.emailInputFP);
        PB=(ProgressBar)findViewById(R.id.forgetPWPB);
        restoreButton=(RelativeLayout) findViewById(R.id.restoreFP);
        connectionCheck=new ConnectionCheck();
        bayanatiWs=new BayanatiWS();


        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/GE SS Two Light.otf");
        civilId.setTypeface(font);
        email.setTypeface(font);
    }

    /**
     * Checks run in order and the first failure wins: both fields empty, ID empty, ID not exactly
     * 10 characters, email empty, then an email test that only needs an '@' and a '.' somewhere,
     * so "a.b@c" passes. The request is sent only with a connection; otherwise the internet error
     * toast appears.
     */
    public void restore(View v){
        getViewValue();
        if(civilIDValue.isEmpty()&&emailValue.isEmpty()) //if all fields empty
            Toast.makeText(this, getString(R.string.data_error_msg), Toast.LENGTH_LONG).show();
        else if(civilIDValue.isEmpty()) // if civil id empty
            Toast.makeText(this, getString(R.string.civilId_msg), Toast.LENGTH_LONG).show();
        else if(civilId.length()!=10)
            Toast.makeText(this,getString(R.string.civilid_length), Toast.LENGTH_LONG).show();
        else if(emailValue.isEmpty())
            Toast.makeText(this, "الرجاء إدخال البريد الإلكتروني", Toast.LENGTH_LONG).show();
        else if(!emailValue.contains("@")||!emailValue.contains("."))
            Toast.makeText(this, "الرجاء إدخال البريد الإلكتروني بشكل صحيح", Toast.LENGTH_LONG).show();
        else if(connectionCheck.CheckConnectionStatus(this)){ // check internet

            PB.setVisibility(View.VISIBLE);
            disableORenableViews(false);
            checkTask=true;
            // Sent with type 0 and an empty token, so no stored login session is used for this
            // call.
            getTask=new CustomTask(ForgetPassword.this, bayanatiWs.getDomain6() + bayanatiWs.getForgetPW(), bayanatiWs.getForgetPWInput(civilIDValue,emailValue),0,"");
            getTask.execute();

        }else
            Toast.makeText(this,getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
    }
    public void getViewValue(){
        civilIDValue=civilId.getText().toString();
        emailValue=email.getText().toString();
    }
    void disableORenableViews(boolean state){
        civilId.setEnabled(state);
        email.setEnabled(state);
        restoreButton.setEnabled(state);
    }
    @Override
    public void onTaskCompleted(String response,int code,int type) {
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        checkTask=false;
        if(code==200){
            if (response != null) {
                Toast.makeText(this, response, Toast.LENGTH_LONG).show();
                Intent intent=new Intent(this,Login_UI.class);
                startActivity(intent);
            } else
                Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();

        }else if(code==400){
            Toast.makeText(this,response, Toast.LENGTH_LONG).show();
        }else
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
