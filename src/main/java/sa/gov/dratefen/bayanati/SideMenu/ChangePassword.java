/*
 * Lets the user change their password on a screen hosted in MainWindow. onStart calls init, which
 * binds the views, creates the helpers and attaches a text watcher that recolours three rule icons
 * as the new password is typed. Tapping save runs resetPW, which checks the three fields in a
 * fixed order. When every check passes and a connection is available, it disables the form and
 * starts a CustomTask. The task reports back through onTaskCompleted, which re-enables the form
 * and acts on the status code; checkTask records whether a task is pending so onDestroy can cancel
 * it.
 */
package sa.gov.dratefen.bayanati.SideMenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class ChangePassword extends Fragment implements onTaskComplete {

    EditText oldPW, newPW, confirmNewPW;
    /**
     * Snapshot of the three fields, refreshed by getViewVlaue at the start of every resetPW, so
     * validation reads the text as it is at the moment of the tap.
     */
    String oldPWValue = "", newPWValue = "", confirmNewPWValue = "";
    ProgressBar PB;
    ImageView pwEnglish, pwLength, pwSpecialChar;
    /**
     * Characters counted as special by the live indicator only; resetPW does not use this string,
     * and its symbol check accepts any character outside a-z, A-Z and 0-9.
     */
    String specialChars = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
    /**
     * True only while a request is in flight, so onDestroy cancels getTask only when one exists.
     */
    boolean checkTask = false;
    RelativeLayout save;

    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    CustomTask getTask;
    MyPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_change_password, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        ((MainWindow)getActivity()).setTitle("تغيير كلمة المرور");
        ((MainWindow)getActivity()).forceRTLIfSupported();
        ((MainWindow)getActivity()).initBack(View.GONE);
        // Runs on every start, so views and listeners are set up again each time the fragment
        // comes back to the foreground.
        init();
    }

    void init(){
        // Views are looked up through the activity, so the fragment's layout must already be
        // attached, which holds by onStart.
        oldPW = (EditText) getActivity().findViewById(R.id.oldPassCP);
        newPW = (EditText) getActivity().findViewById(R.id.newPassCP);
        confirmNewPW = (EditText) getActivity().findViewById(R.id.confirmNewPassCP);
        PB = (ProgressBar) getActivity().findViewById(R.id.changePWPB);
        save = (RelativeLayout) getActivity().findViewById(R.id.saveCP);

        pwEnglish = (ImageView) getActivity().findViewById(R.id.pwEnglish);
        pwLength = (ImageView) getActivity().findViewById(R.id.pwLength);
        pwSpecialChar = (ImageView) getActivity().findViewById(R.id.pwSpecialChar);
        
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        // resetPW reads the Token entry from these preferences and sends it with the request.
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));

        newPW.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes all three indicators from the whole text on each edit: green when the
                // rule is met, grey otherwise. Example: "abc12" turns the English icon green and
                // leaves length grey (5 < 6) and special grey.
                String pw = s.toString();

                // any English letter or digit
                if(pw.matches(".*[0-9]+.*") || pw.matches(".*[a-zA-Z]+.*")) {
                    pwEnglish.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen));
                }else{
                    pwEnglish.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_text));
                }
                // length of at least 6
                if(pw.length()>=6){
                    pwLength.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen));
                }else{
                    pwLength.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_text));
                }

                // any special char
                for(int i=0; i<=specialChars.length(); i++){
                    if(i == specialChars.length()) {
                        pwSpecialChar.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_text));
                        break;
                    }
                    if(pw.indexOf(specialChars.charAt(i))!= -1) {
                        pwSpecialChar.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen));
                        break;
                    }
                }

                // any char that is not an English letter, digit or special char
                for(int i=0; i<pw.length(); i++){
                    if(pw.substring(i, i+1).matches(".*[0-9]+.*") ||
                        pw.substring(i, i+1).matches(".*[a-zA-Z]+.*") ||
                            specialChars.indexOf(pw.charAt(i))!= -1){
                    }else{
                        pwEnglish.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_text));
                        break;
                    }
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPW();
            }
        });

    }

    public void resetPW(){
        getViewVlaue();
        // Only the first failing check shows a toast, so the order decides which message appears.
        // Old-equals-new is checked before the confirm field. The symbol check counts any
        // character outside a-z, A-Z and 0-9, so "abc 123" passes the symbol and length checks
        // through its space.
        if(oldPWValue.isEmpty() && newPWValue.isEmpty() && confirmNewPWValue.isEmpty()){
            Toast.makeText(getActivity(), getString(R.string.data_error_msg), Toast.LENGTH_LONG).show();
        }else if(oldPWValue.isEmpty()){
            Toast.makeText(getActivity(), "الرجاء إدخال كلمة المرور السابقة", Toast.LENGTH_LONG).show();
        }else if(newPWValue.isEmpty()){
            Toast.makeText(getActivity(), "الرجاء إدخال كلمة المرور الجديدة", Toast.LENGTH_LONG).show();
        } else if(oldPWValue.equals(newPWValue)){
            Toast.makeText(getActivity(), "كلمة المرور الجديدة يجب أن تختلف عن كلمة المرور السابقة", Toast.LENGTH_LONG).show();
        }else if(confirmNewPWValue.isEmpty()){
            Toast.makeText(getActivity(), "الرجاء إدخال تأكيد كلمة المرور الجديدة", Toast.LENGTH_LONG).show();
        }else if(!(newPWValue.matches(".*[0-9]+.*") || newPWValue.matches(".*[a-zA-Z]+.*"))){
            Toast.makeText(getActivity(), "يجب ان يكون طول كلمة المرور لا تقل عن 6 احرف/ ارقام و يجب ان تحتوي على 1 رموز على الاقل", Toast.LENGTH_LONG).show();
        }else if(!newPWValue.matches("^.*[^a-zA-Z0-9].*$")){
            Toast.makeText(getActivity(), "كلمة المرور يجب ان تحتوي على رمز واحد على الاقل", Toast.LENGTH_LONG).show();
        }else if(newPWValue.length()<6){
            Toast.makeText(getActivity(), "كلمة المرور يجب ان لاتقل عن 6 خانات", Toast.LENGTH_LONG).show();
        }else if(!newPWValue.equals(confirmNewPWValue)){
            Toast.makeText(getActivity(), "الرجاء إدخال كلمة المرور الجديدة و تأكيد كلمة المرور الجديدة بشكل متطابق", Toast.LENGTH_LONG).show();
        }else if(connectionCheck.CheckConnectionStatus(getActivity())){
            // call WS to change the password
            PB.setVisibility(View.VISIBLE);
            // The form is disabled and checkTask set before execute, so further taps cannot start
            // a second request and onDestroy can cancel this one.
            disableORenableViews(false);
            checkTask = true;
            // The URL is the service domain plus the change-password path, the body is built from
            // the old and new values, and the stored Token is passed along with type 9.
            getTask = new CustomTask(this, bayanatiWs.getDomain6() + bayanatiWs.getChangePW(), bayanatiWs.getChangePWInput(oldPWValue, newPWValue),
                    9, preferences.getString("Token", ""));
            getTask.execute();

        }
    }

    public void getViewVlaue(){
        // Copies the current text of the three fields into the value fields that resetPW checks.
        oldPWValue = oldPW.getText().toString();
        newPWValue = newPW.getText().toString();
        confirmNewPWValue = confirmNewPW.getText().toString();
    }

    void disableORenableViews(boolean state){
        // Toggles the three inputs and the save button together: false while a request runs, true
        // when it completes.
        oldPW.setEnabled(state);
        newPW.setEnabled(state);
        confirmNewPW.setEnabled(state);
        save.setEnabled(state);
    }

    @Override
    public void onTaskCompleted(String response, int code, int Type) {
        // Clears the in-flight state first, so the form is usable again whatever the outcome.
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        checkTask = false;
        // 200 with a body shows that body and returns to the main screen through openMain. 200
        // without a body, and any code other than 200, 400 or 401, shows the general error. 400
        // shows the server's message, and 401 opens Login_UI.
        if(code == 200) {
            if (response != null) {
                Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                ((MainWindow)getActivity()).openMain();
            } else {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        }else if(code == 400){
            Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
        }else if(code == 401){ // unauthorized
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard using the fragment view's window token, so it does not stay open
        // after leaving the screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending request when the screen is gone.
        if(checkTask) {
            getTask.cancel(true);
        }
    }

}
