/*
 * Screen that verifies a mobile number in two steps. send_mobile validates the number and requests
 * a code as task type 55; a successful reply hides the number field and shows the code field.
 * send_code then submits the number and code as task type 9. onTaskCompleted handles both replies:
 * a verified number is written into the stored profile objects and preferences before MainWindow
 * opens, and a 401 sends the user back to login. Both requests carry the saved Token.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class CheckMobileNo extends BaseActivity implements onTaskComplete {

    RelativeLayout send,check;
    EditText mobile,code;
    LinearLayout mobile_area,code_area;
    TextView resend_text;
    PersonalObj personalObj;
    /**
     * send_mobile captures mobileNoValue, and send_code and the success branch reuse it, so the
     * code step verifies the number last sent, not the field's current text.
     */
    String mobileNoValue="",codeValue="",serverCode="";
    BayanatiWS bayanatiWs;
    CustomTask getTask;
    ProgressBar PB;
    /**
     * Set while a request is in flight and cleared when onTaskCompleted runs; it is only written
     * here.
     */
    boolean checkTask =false;
    MyPreferences preferences;
    ConnectionCheck connectionCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mobile_no);
        setTitle("تأكيد رقم الجوال");
        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        init();
    }

    /**
     * Looks up the views, starts with only the number step visible, and prefills the last verified
     * number.
     */
    void init(){
        send=(RelativeLayout)findViewById(R.id.sendCMN);
        check=(RelativeLayout)findViewById(R.id.checkCMN);
        mobile=(EditText)findViewById(R.id.mobileCMN);
        code=(EditText)findViewById(R.id.codeCMN);
        resend_text=(TextView)findViewById(R.id.resendCode);
        PB=(ProgressBar)findViewById(R.id.checkMobilePWPB);
        mobile_area=(LinearLayout)findViewById(R.id.mobileNoAreaCMN);
        code_area=(LinearLayout)findViewById(R.id.codeAreaCMN);
        code_area.setVisibility(View.GONE);
        connectionCheck=new ConnectionCheck();
        bayanatiWs=new BayanatiWS();
        preferences=MyPreferences.getInstance(CheckMobileNo.this,getString(R.string.data_ws));
        // Hawk must be initialised before onTaskCompleted reads and writes the stored profile
        // objects.
        Hawk.init(CheckMobileNo.this).build();
        // mobileNoForCheck is written after a successful verification, so returning users see
        // their last verified number.
        mobile.setText(preferences.getString("mobileNoForCheck",""));

        Typeface.createFromAsset(getAssets(), "fonts/GE SS Two Light.otf");
        resend_text.setPaintFlags(resend_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

   /**
    * Accepts only ten-character numbers that start with 05, such as 0512345678. Input like
    * 5123456789 or 051234567 shows the format toast and sends nothing.
    */
   public void send_mobile(View view){
        mobileNoValue=mobile.getText().toString();
        if(!mobileNoValue.isEmpty()){
            if (mobileNoValue.startsWith("05") && mobileNoValue.length()==10){
                if(connectionCheck.CheckConnectionStatus(CheckMobileNo.this)){
                    // Locking the inputs while the request runs stops a second request from being
                    // sent; onTaskCompleted unlocks them.
                    PB.setVisibility(View.VISIBLE);disableORenableViews(false);checkTask =true;
                    // Type 55 marks this as the code request, so onTaskCompleted can tell its
                    // reply apart from the verification reply.
                    getTask= new CustomTask(CheckMobileNo.this,bayanatiWs.getDomain6()+bayanatiWs.getGetMobileCode(),bayanatiWs.getGetMobileParam()+mobileNoValue,55,preferences.getString("Token",""));
                    getTask.execute();
                }
                else {Toast.makeText(CheckMobileNo.this,getString(R.string.internet_error_msg),Toast.LENGTH_LONG).show();}
            }else {Toast.makeText(CheckMobileNo.this,"الرجاء إدخال رقم الجوال بشكل صحيح 05xxxxxxxx",Toast.LENGTH_LONG).show();}
        }else {Toast.makeText(CheckMobileNo.this,"الرجاء ادخال رقم الجوال",Toast.LENGTH_LONG).show();}

   }

   /**
    * Returns to the number step without contacting the server; a new code is requested only when
    * send_mobile is tapped again.
    */
   public void resend_code(View view){
        code.setText("");
        code_area.setVisibility(View.GONE);
        mobile_area.setVisibility(View.VISIBLE);
   }

    public void send_code(View view){
        codeValue=code.getText().toString();
        if(!codeValue.isEmpty()){
            if(connectionCheck.CheckConnectionStatus(CheckMobileNo.this)){
                PB.setVisibility(View.VISIBLE);disableORenableViews(false);checkTask =true;
                // Type 9 routes the reply to the verification branch.
                getTask= new CustomTask(CheckMobileNo.this,bayanatiWs.getDomain6()+bayanatiWs.getVerifyMobile(),bayanatiWs.getVerifyMobileInput(mobileNoValue,codeValue),9,preferences.getString("Token",""));
                getTask.execute();
            }
            else {Toast.makeText(CheckMobileNo.this,getString(R.string.internet_error_msg),Toast.LENGTH_LONG).show();}
        }else{Toast.makeText(CheckMobileNo.this,"الرجاء ادخال الرمز المرسل ",Toast.LENGTH_LONG).show();        }
    }

    /**
     * Toggles both inputs and both buttons together.
     */
    void disableORenableViews(boolean state){
        mobile.setEnabled(state);
        code.setEnabled(state);
        send.setEnabled(state);
        check.setEnabled(state);
    }

    @Override
    public void onTaskCompleted(String response, int statusCode,int type) {
        // Unlocking first means every outcome below, errors included, leaves the screen usable.
        PB.setVisibility(View.GONE);disableORenableViews(true);checkTask =false;
        if(statusCode==200){
            if(response!=null){
                if(type==55){
                    Toast.makeText(CheckMobileNo.this,response,Toast.LENGTH_LONG).show();
                    mobile_area.setVisibility(View.GONE);
                    code_area.setVisibility(View.VISIBLE);
                }else if(type==9){
                    Toast.makeText(CheckMobileNo.this,response,Toast.LENGTH_LONG).show();
                    // Writes the verified number into the current profile stored under
                    // personalObj.
                    personalObj=Hawk.get("personalObj");
                    personalObj.setMobile(mobileNoValue);
                    Hawk.put("personalObj", personalObj);
                    // The backup copy gets the same number and is saved under both personalObjInfo
                    // and personalObjInfoBackup, so afterwards both keys hold the same data.
                    personalObj=Hawk.get("personalObjInfoBackup");
                    personalObj.setMobile(mobileNoValue);
                    Hawk.put("personalObjInfo", personalObj);
                    Hawk.put("personalObjInfoBackup", personalObj);
                    preferences.putString("mobileNoForCheck",mobileNoValue);preferences.commit();
                    Intent intent=new Intent(CheckMobileNo.this,MainWindow.class);
                    startActivity(intent);
                }
            }else {Toast.makeText(CheckMobileNo.this,getString(R.string.general_error),Toast.LENGTH_LONG).show();}
        }else if (statusCode==401) {//Unauthorized
            Intent intent=new Intent(CheckMobileNo.this,Login_UI.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Toast.makeText(CheckMobileNo.this,"انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى",Toast.LENGTH_LONG).show();}
        else if (statusCode==400) {
            Toast.makeText(CheckMobileNo.this,response,Toast.LENGTH_LONG).show();
            // This server message means a code was already sent, so the screen moves straight to
            // the code step instead of staying on the number step.
            if(response.contains("من فضلك أدخل رمز التحقق المرسل إلى جوالك مسبقا")){
                mobile_area.setVisibility(View.GONE);
                code_area.setVisibility(View.VISIBLE);
            }
        }else {Toast.makeText(CheckMobileNo.this,getString(R.string.general_error),Toast.LENGTH_LONG).show();}
    }
}
