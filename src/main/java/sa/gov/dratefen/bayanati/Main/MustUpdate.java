/*
 * Asks the server whether the given app version is accepted and opens Login_UI only when the reply
 * has status 200 and the body is exactly "true". Any other reply, a missing connection or a
 * non-200 status leaves the user on this screen, where Back ends the app.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;

public class MustUpdate extends BaseActivity implements onTaskComplete {
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWS;
    CustomTask getTask;
    String versionName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_update);
        init();
        if (ConnectionCheck.CheckConnectionStatus(this)) {
            versionName = "1.0.2";
            // The version is appended as the last path segment of the check-version URL; type 11
            // comes back in onTaskCompleted, and an empty token is sent.
            String url = bayanatiWS.getDomain1()+bayanatiWS.getCheckVersion()+"/"+versionName;
            getTask = new CustomTask(this,url,"",11,"");
            getTask.execute();
        } else {
            Toast.makeText(this,"الرجاء التاكد من الاتصال بالانترنت",Toast.LENGTH_LONG).show();
        }
    }
    void init(){
        bayanatiWS = new BayanatiWS();
        connectionCheck = new ConnectionCheck();
    }
    /**
     * Back finishes this screen and ends the process with System.exit, so the user can't return to
     * an earlier screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onTaskCompleted(String result, int statusCode, int type) {
        // This activity is not finished after starting Login_UI, so it stays below it in the back
        // stack.
        if (statusCode == 200){
            if (result.equals("true")){
                Intent intent = new Intent(this,Login_UI.class);
                startActivity(intent);
            }
        }
    }
}
