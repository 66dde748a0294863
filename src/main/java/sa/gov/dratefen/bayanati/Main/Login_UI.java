/*
 * Checks the typed civil ID and password locally, then posts them with the device's local IP
 * through a CustomTask that calls back onTaskCompleted. While the request runs, the inputs are
 * disabled and the progress bar is shown. On status 200 the response is stored through
 * IAMLogin.storeLogin and the user is sent to one next screen, chosen from flags in the response.
 * Other statuses only show a toast, and the user stays here.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.Register.CheckRegister;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * Sign-in with civil ID and password. A successful login is stored as IAMLogin stores it, and
 * routes on to the first step the account still needs.
 */
public class Login_UI extends BaseActivity implements onTaskComplete {

    EditText civilId, password;
    /**
     * These hold the values read at the last tap on login and are what the request is built from.
     */
    String civilIDValue = "", passwordValue = "";
    ProgressBar PB;
    CustomTask getTask;
    BayanatiWS bayanatiWs;
    MyPreferences preferences;
    RelativeLayout loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("تسجيل الدخول");
        forceRTLIfSupported();
        initBack(View.GONE);
        init();
    }

    void init() {
        civilId = (EditText) findViewById(R.id.civilIdLogin);
        password = (EditText) findViewById(R.id.passwordLogin);
        PB = (ProgressBar) findViewById(R.id.loginPB);
        loginButton = (RelativeLayout) findViewById(R.id.loginButton);
        bayanatiWs = new BayanatiWS();
        // Opens the shared preferences file named by the data_ws resource, the store that
        // storeLogin writes into below.
        preferences = MyPreferences.getInstance(this, getString(R.string.data_ws));
    }

    public void login(View v) {
        civilIDValue = civilId.getText().toString();
        passwordValue = password.getText().toString();
        // The checks run in order and only the first failure is shown. For example "12345" is not
        // empty but has length 5, so the length message appears and the password is not checked.
        // Only the character count is tested, not whether they are digits.
        if (civilIDValue.isEmpty())
            Toast.makeText(this, getString(R.string.civilId_msg), Toast.LENGTH_LONG).show();
        else if (civilIDValue.length() != 10)
            Toast.makeText(this, getString(R.string.civilid_length), Toast.LENGTH_LONG).show();
        else if (passwordValue.isEmpty())
            Toast.makeText(this, "الرجاء إدخال كلمة المرور", Toast.LENGTH_LONG).show();
        else if (ConnectionCheck.CheckConnectionStatus(this)) {
            // The inputs stay disabled until onTaskCompleted turns them back on, so another tap
            // can't start a second request while one is running.
            PB.setVisibility(View.VISIBLE);
            disableORenableViews(false);
            getTask = new CustomTask(this, bayanatiWs.getDomain6() + bayanatiWs.getLogin2(),
                    bayanatiWs.getLogin2Input(civilIDValue, passwordValue, IAMLogin.getLocalIpAddress()), 0, "");
            getTask.execute();
        } else
            Toast.makeText(this, getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
    }

    public void openRegister(View v) {
        startActivity(new Intent(this, CheckRegister.class));
    }

    public void openForgetPassword(View v) {
        startActivity(new Intent(this, ForgetPassword.class));
    }

    public void openIAM(View v) {
        startActivity(new Intent(this, IAM.class));
    }

    void disableORenableViews(boolean state) {
        civilId.setEnabled(state);
        password.setEnabled(state);
        loginButton.setEnabled(state);
    }

    @Override
    public void onTaskCompleted(String response, int code, int type) {
        // The views are restored before the status is checked, so every outcome, success or error,
        // leaves the form usable again.
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        if (code == 200) {
            try {
                JSONObject dataObj = new JSONObject(response);
                // The login is stored before routing, so whichever screen opens next can read it
                // from the preferences.
                IAMLogin.storeLogin(this, preferences, dataObj, false);

                Intent intent;
                // Order sets priority. A response with ChangePasswordRequired "Yes" and
                // IsMobileVerified "No" opens FirstTimePassword. checkNull gives "" for a missing
                // key, so a missing IsMobileVerified doesn't match "No" and leads to MainWindow.
                if (checkNull(dataObj, "ChangePasswordRequired", 1).equals("Yes"))
                    intent = new Intent(this, FirstTimePassword.class);
                else if (checkNull(dataObj, "MOIVerificationRequired", 1).equals("Yes"))
                    intent = new Intent(this, MOIDateVerify.class);
                else if (checkNull(dataObj, "IsMobileVerified", 1).equals("No"))
                    intent = new Intent(this, CheckMobileNo.class);
                else
                    intent = new Intent(this, MainWindow.class);
                // finish is not called, so Back from the next screen returns to this form.
                startActivity(intent);
            } catch (JSONException e) {
                // Reached when the body is not a JSON object. checkNull catches its own
                // JSONExceptions, so a missing flag lands here only if another call throws one.
                Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (code == 400)
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
