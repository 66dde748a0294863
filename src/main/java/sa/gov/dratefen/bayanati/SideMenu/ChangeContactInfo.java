/*
 * Lets a user inside MainWindow change the mobile number and email held in the personalObj stored
 * with Hawk. init fills the inputs and keeps the old values. A watcher on the email field shows
 * the confirmation field only while the email differs from the old one, ignoring case.
 * resetContactInfo checks the inputs and sends them through a CustomTask with the stored Token.
 * onTaskCompleted then updates the Hawk copies when the email changed, and opens CheckMobileNo
 * when the mobile changed. checkTask lets onDestroy cancel a request that is still running.
 */
package sa.gov.dratefen.bayanati.SideMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.Main.CheckMobileNo;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class ChangeContactInfo extends Fragment implements onTaskComplete{
    EditText mobileNo,email,confirmEmail;
    BayanatiWS bayanatiWs;
    ConnectionCheck connectionCheck;
    MyPreferences preferences;
    ProgressBar PB;
    PersonalObj personalObj;
    RelativeLayout save;
    /**
     * oldEmail and the email values are kept lower-cased, so every email comparison ignores case.
     */
    String oldMobile="",oldEmail="",emailValue="",confirmEmailValue="",mobileValue="";
    CustomTask getTask;
    LinearLayout confirmEmailArea;
    /**
     * newWindow makes init run once per fragment instance. onStart runs again each time the
     * fragment is started, and a second init would add another TextWatcher and reload the old
     * values.
     */
    boolean newWindow= true,checkTask=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_change_contact_info, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainWindow) getActivity()).setTitle("تغيير بيانات الاتصال");
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.GONE);
        if(newWindow){
            init();
            newWindow=false;
        }

    }

    void init(){
        // Views are looked up through the activity; by onStart the fragment's layout is part of
        // the activity's hierarchy.
        mobileNo=(EditText)getActivity().findViewById(R.id.mobileCCI);
        email=(EditText)getActivity().findViewById(R.id.emailCCI);
        confirmEmailArea=(LinearLayout)getActivity().findViewById(R.id.confirmEmailAreaCCI);
        confirmEmail=(EditText)getActivity().findViewById(R.id.confirmEmailCCI);
        PB=(ProgressBar)getActivity().findViewById(R.id.changeContactInfoPB);
        save=(RelativeLayout)getActivity().findViewById(R.id.saveCCI);
        connectionCheck=new ConnectionCheck();
        bayanatiWs=new BayanatiWS();
        preferences=MyPreferences.getInstance(getActivity(),getString(R.string.data_ws));
        // Hawk must be initialised before Hawk.get. A personalObj must already be stored, since it
        // is read without a null check.
        Hawk.init(getActivity()).build();
        personalObj=Hawk.get("personalObj");
        mobileNo.setText(personalObj.getMobile());
        // This text is set before the watcher is added below, so it does not show the confirmation
        // field.
        email.setText(personalObj.getEmail());
        oldMobile=personalObj.getMobile();
        oldEmail=personalObj.getEmail().toLowerCase();
        // The confirmation field starts hidden because the email still equals the old one.
        confirmEmailArea.setVisibility(View.INVISIBLE);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                emailValue=editable.toString().toLowerCase();
                if(oldEmail.equals(emailValue))
                    confirmEmailArea.setVisibility(View.INVISIBLE);
                else{
                    // The confirmation is cleared only on the edit that first makes the email
                    // differ. Later edits keep what the user has typed into it.
                    if(confirmEmailArea.getVisibility()==View.INVISIBLE)
                        confirmEmail.setText("");
                    confirmEmailArea.setVisibility(View.VISIBLE);
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetContactInfo();
            }
        });

    }

    public void resetContactInfo(){
        getViewVlaue();
        // The unchanged case is checked first, so resubmitting the stored values sends no request.
        if(oldEmail.equals(emailValue) && oldMobile.equals(mobileValue) ){
            Toast.makeText(getActivity(),"البيانات المدخلة مطابقة للبيانات السابقة",Toast.LENGTH_LONG).show();
        }else if(emailValue.isEmpty() && confirmEmailValue.isEmpty() && mobileValue.isEmpty()){
            Toast.makeText(getActivity(), getString(R.string.data_error_msg), Toast.LENGTH_LONG).show();
        }else if(mobileValue.isEmpty()){
            Toast.makeText(getActivity(),"الرجاء إدخال رقم الجوال",Toast.LENGTH_LONG).show();
        }else if(!mobileValue.startsWith("05") || !(mobileValue.length()==10)){
            Toast.makeText(getActivity(),"الرجاء إدخال رقم الجوال بشكل صحيح 05xxxxxxxx",Toast.LENGTH_LONG).show();
        }else if(emailValue.isEmpty()){
            Toast.makeText(getActivity(),"الرجاء إدخال البريد الإلكتروني",Toast.LENGTH_LONG).show();
        }else if(!emailValue.contains("@") || !emailValue.contains(".")){
            Toast.makeText(getActivity(),"الرجاء إدخال البريد الإلكتروني بشكل صحيح",Toast.LENGTH_LONG).show();
        }else if(confirmEmailArea.getVisibility()==View.VISIBLE && confirmEmailValue.isEmpty()){
            Toast.makeText(getActivity(),"الرجاء إدخال تأكيد البريد الإلكتروني",Toast.LENGTH_LONG).show();
        }else if(confirmEmailArea.getVisibility()==View.VISIBLE && !emailValue.equals(confirmEmailValue)){
            Toast.makeText(getActivity(),"الرجاء إدخال البريد الإلكتروني و تأكيد البريد الإلكتروني بشكل متطابق",Toast.LENGTH_LONG).show();
        }else{
            PB.setVisibility(View.VISIBLE);
            disableORenableViews(false);
            checkTask=true;
            getTask=new CustomTask(this, bayanatiWs.getDomain6()+bayanatiWs.getUpdateContactInfo(),
                    bayanatiWs.getUpdateContactInfoInput(emailValue,mobileValue),9, preferences.getString("Token",""));
            getTask.execute();
        }
    }

    public void getViewVlaue(){
        // The mobile number is compared exactly. The two email values are lower-cased to match
        // oldEmail.
        mobileValue=mobileNo.getText().toString();
        emailValue=email.getText().toString().toLowerCase();
        confirmEmailValue=confirmEmail.getText().toString().toLowerCase();
    }

    void disableORenableViews(boolean state){
        mobileNo.setEnabled(state);
        email.setEnabled(state);
        confirmEmail.setEnabled(state);
        save.setEnabled(state);
    }


    @Override
    public void onTaskCompleted(String response, int code, int Type) {
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        checkTask=false;
        if (code == 200) {
            if (response != null) {
                // On an email change, the email is written into "personalObj". It is also written
                // into the object loaded from "personalObjInfoBackup", which is saved under both
                // "personalObjInfo" and "personalObjInfoBackup", so those two keys hold the same
                // object.
                if (!oldEmail.equals(emailValue)) {
                    personalObj = Hawk.get("personalObj");
                    personalObj.setEmail(emailValue);
                    Hawk.put("personalObj", personalObj);
                    personalObj=Hawk.get("personalObjInfoBackup");
                    personalObj.setEmail(emailValue);
                    Hawk.put("personalObjInfo", personalObj);
                    Hawk.put("personalObjInfoBackup",personalObj);
                }
                // A new mobile number is committed under "mobileNoForCheck" for CheckMobileNo, and
                // that screen is opened instead of returning to the main view. If both values
                // changed, the email is updated first.
                if (!oldMobile.equals(mobileValue)) {
                    preferences.putString("mobileNoForCheck", mobileValue);
                    preferences.commit();
                    Intent intent = new Intent(getActivity(), CheckMobileNo.class);
                    startActivity(intent);
                }else{
                    ((MainWindow) getActivity()).openMain();
                    Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();

                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (code == 400) {
            Toast.makeText(getActivity(),response,Toast.LENGTH_LONG).show();
        } else if (code == 401) {
            // On 401, Login_UI is opened without finishing the host activity.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden using the window token of this fragment's root view, so it does
        // not stay open after the fragment is paused.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only a request that is still running when the screen is gone. The flag is
        // cleared in onTaskCompleted.
        if(checkTask)
            getTask.cancel(true);
    }

}
