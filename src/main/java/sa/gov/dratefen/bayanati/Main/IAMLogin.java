/*
 * Completes sign-on with the token the IAM screen stored. onCreate posts the device's local IPv4
 * address with that token to the IAM login service, and onTaskCompleted handles the reply. A 200
 * reply is saved through storeLogin and then routes to the MOI date check, the mobile number check
 * or the main window. A 400 reply shows the server's text, and a 401 reply returns to Login_UI.
 * storeLogin is static and takes the activity and preferences as arguments, so it runs without an
 * IAMLogin instance; it wipes the Hawk store before writing.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class IAMLogin extends BaseActivity implements onTaskComplete
{
    ProgressBar PB;
    boolean checkTask = false;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWS;
    CustomTask IamLoginTask;
    MyPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iam_login);
        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        init();

        // Without a connection no request is sent and the screen is left as it is.
        if(ConnectionCheck.CheckConnectionStatus(IAMLogin.this))
        {
            checkTask = true;
            // The request goes to getDomain6 plus getIAMLogin with type 9 and the Token that IAM
            // wrote; with none stored, an empty string is sent.
            IamLoginTask = new CustomTask(this, bayanatiWS.getDomain6() + bayanatiWS.getIAMLogin(),bayanatiWS.getIAMLoginInput(getLocalIpAddress()), 9, preferences.getString("Token",""));
            IamLoginTask.execute();
        }
    }

    void init()
    {
        bayanatiWS = new BayanatiWS();
        connectionCheck = new ConnectionCheck();
        preferences = MyPreferences.getInstance(this, getString(R.string.data_ws));
        PB = (ProgressBar) findViewById(R.id.iamLoginPB);
    }

    @Override
    public void onTaskCompleted(String response, int code, int Type)
    {
        // Runs for every reply code, so the progress bar is hidden whatever the outcome.
        PB.setVisibility(View.GONE);
        checkTask = false;

        if (code == 200)
        {
            if (response != null){
                try
                {
                    JSONObject dataObj = new JSONObject(response);
                    storeLogin(this, preferences, dataObj, true);

                    // MOI verification is checked first, so a reply with MOIVerificationRequired
                    // Yes and IsMobileVerified No goes to MOIDateVerify. Only the exact texts Yes
                    // and No trigger these screens.
                    if (checkNull(dataObj,"MOIVerificationRequired",1).equals("Yes"))
                    {
                        Intent intent = new Intent(this, MOIDateVerify.class);
                        startActivity(intent);
                    }
                    else if (checkNull(dataObj,"IsMobileVerified",1).equals("No"))
                    {
                        Intent intent = new Intent(this, CheckMobileNo.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(this, MainWindow.class);
                        startActivity(intent);
                    }
                }
                catch (JSONException e)
                {
                    Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            }
            else
                Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
        else if (code == 400)
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        else if (code == 401){
            // The activities above Login_UI are cleared and this screen is finished, so back does
            // not return to the expired session.
            Intent intent = new Intent(this, Login_UI.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Toast.makeText(this, "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Stores what a login reply gives, under the keys the other screens read: the Hawk personal
     * objects and the session preferences. iamLogin tells whether it came through the national
     * sign-on.
     */
    static void storeLogin(BaseActivity activity, MyPreferences preferences, JSONObject dataObj, boolean iamLogin)
    {
        // Hawk is built and then every stored entry is deleted, so no object from an earlier login
        // survives.
        Hawk.init(activity).build();
        Hawk.deleteAll();

        // personalObj takes the organisation name and ID as its last two arguments, while
        // personalObjInfo below ends with the needBirthPlace flag instead.
        PersonalObj personalObj = new PersonalObj(activity.checkNull(dataObj, "CivilID", 1),
                activity.checkNull(dataObj, "FullName", 1), activity.checkNull(dataObj, "FirstName", 1),
                activity.checkNull(dataObj, "SecondName", 1), activity.checkNull(dataObj, "ThirdName", 1),
                activity.checkNull(dataObj, "LastName", 1), activity.checkNull(dataObj, "Birthdate", 2),
                activity.checkNull(dataObj, "BirthPlace", 1), activity.checkNull(dataObj, "Gender", 2),
                activity.checkNull(dataObj, "NationalityName", 1), activity.checkNull(dataObj, "NationalityID", 2),
                activity.checkNull(dataObj, "Email", 1), activity.checkNull(dataObj, "MobileNo", 1),
                activity.checkNull(dataObj, "OrgName", 1),activity.checkNull(dataObj, "OrgID", 2));

        Hawk.put("personalObj", personalObj);

        // needBirthPlace becomes true only when the BirthPlace field comes back empty.
        boolean needBirthPlace = false;
        if (activity.checkNull(dataObj, "BirthPlace", 1).isEmpty())
            needBirthPlace = true;

        PersonalObj personalObjInfo = new PersonalObj(activity.checkNull(dataObj, "CivilID", 1),
                activity.checkNull(dataObj, "FullName", 1), activity.checkNull(dataObj, "FirstName", 1),
                activity.checkNull(dataObj, "SecondName", 1), activity.checkNull(dataObj, "ThirdName", 1),
                activity.checkNull(dataObj, "LastName", 1), activity.checkNull(dataObj, "Birthdate", 2),
                activity.checkNull(dataObj, "BirthPlace", 1), activity.checkNull(dataObj, "Gender", 2),
                activity.checkNull(dataObj, "NationalityName", 1), activity.checkNull(dataObj, "NationalityID", 2),
                activity.checkNull(dataObj, "Email", 1), activity.checkNull(dataObj, "MobileNo", 1),
                needBirthPlace);

        Hawk.put("personalObj", personalObj);
        Hawk.put("personalObjInfo", personalObjInfo);
        // The info object is stored under two keys, so both start with the same values.
        Hawk.put("personalObjInfoBackup", personalObjInfo);
        Hawk.put("showWelcomeMsg", true);

        // The SecurityToken from this reply replaces the one IAM stored under the same key.
        preferences.putString("Token",activity.checkNull(dataObj,"SecurityToken",1));

        preferences.putString("civilID",activity.checkNull(dataObj,"CivilID",1));
        preferences.putString("name",activity.checkNull(dataObj,"FullName",1));
        preferences.putString("DOB",activity.checkNull(dataObj,"Birthdate",2));
        preferences.putString("DOBPlace",activity.checkNull(dataObj,"BirthPlace",1));
        preferences.putString("gender",activity.checkNull(dataObj,"Gender",2));
        preferences.putString("orgName",activity.checkNull(dataObj,"OrgName",1));
        preferences.putString("orgID",activity.checkNull(dataObj,"OrgID",2));

        preferences.putString("mobileNoForCheck",activity.checkNull(dataObj,"MobileNo",1));
        preferences.putString("MOIVerificationRequired",activity.checkNull(dataObj,"MOIVerificationRequired",1));
        preferences.putString("IsMobileVerified",activity.checkNull(dataObj,"IsMobileVerified",1));
        preferences.putBoolean("IAMLogin",iamLogin);
        preferences.commit();
    }

    /**
     * Walks the network interfaces and returns the first non-loopback IPv4 address in enumeration
     * order. If none is found, or a SocketException occurs, it returns 0.0.0.0.
     */
    public static String getLocalIpAddress()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                        return inetAddress.getHostAddress();
                }
            }
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
        return "0.0.0.0";
    }


}
