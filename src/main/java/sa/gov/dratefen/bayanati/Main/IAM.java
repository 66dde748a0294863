/*
 * Runs the national single sign-on inside a WebView and turns its result into stored session data.
 * onCreate prepares the view through init. When a connection is present, it attaches
 * MyWebViewClient to limit navigation, exposes MyJavaScriptInterface to page script as
 * IAMAuthHandler, and loads url1. The page hands back an encrypted Base64 payload through
 * receiveMessageFromJS. That method decrypts it, writes the person's fields into the shared
 * preferences and opens IAMLogin or IAMRegister. Navigation outside the url2 to url6 prefixes is
 * stopped and sends the user to Login_UI.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.EncryptionDecryption.CryptLib;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.Register.IAMRegister;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class IAM extends BaseActivity
{
    WebView webView;
    ProgressBar PB;
    boolean checkTask = false;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWS;
    CustomTask IamLoginTask;
    MyPreferences preferences;
    /**
     * Filled from BayanatiWS in init; url1 is the first page loaded, and url2 to url6 are the
     * prefixes isAllowedUrl accepts.
     */
    String url1 = "", url2 = "", url3 = "", url4 = "", url5 = "", url6 = "";
    /**
     * Stays null if its constructor throws in init, in which case receiveMessageFromJS fails
     * inside its try and shows the general error.
     */
    CryptLib cryptLib;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iam);

        setTitle("النفاذ الوطني الموحد");
        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        init();

        // Without a connection the client and bridge are never attached and no page loads; only
        // the toast is shown.
        if(ConnectionCheck.CheckConnectionStatus(IAM.this))
        {
            webView.setWebViewClient(new MyWebViewClient());
            // The bridge is registered before loadUrl so the first page's script can already call
            // IAMAuthHandler.receiveMessageFromJS.
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "IAMAuthHandler");
            webView.loadUrl(url1);
        }
        else
        {
            Toast.makeText(this, "الرجاء التاكد من الاتصال بالانترنت", Toast.LENGTH_LONG).show();
        }
    }

    void init()
    {
        webView = (WebView) findViewById(R.id.iamWebview);
        PB = (ProgressBar) findViewById(R.id.iamPB);

        webView.getSettings().setAllowFileAccess(false);
        // JavaScript must be on because the sign-on page returns its result by calling the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager=CookieManager.getInstance();
        // Removing all cookies makes each visit start the sign-on with no earlier web session
        // carried over.
        cookieManager.removeAllCookie();

        bayanatiWS = new BayanatiWS();
        connectionCheck = new ConnectionCheck();
        // IAMLogin opens the preferences store under the same data_ws name, so the Token written
        // here is the one it sends.
        preferences = MyPreferences.getInstance(this, getString(R.string.data_ws));


        url1 = bayanatiWS.getUrl1();
        url2 = bayanatiWS.getUrl2();
        url3 = bayanatiWS.getUrl3();
        url4 = bayanatiWS.getUrl4();
        url5 = bayanatiWS.getUrl5();
        url6 = bayanatiWS.getUrl6();

        try
        {
            cryptLib = new CryptLib();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    class MyJavaScriptInterface
    {
        @JavascriptInterface
        public void receiveMessageFromJS(String message)
        {
            try
            {
                // The decryption key is derived from a fixed string through CryptLib.SHA256 with
                // length 32, while the IV comes from the payload itself.
                String key = CryptLib.SHA256("YOUR_DECRYPTION_KEY", 32);
                // Payload layout: encrypted JSON, then a 16-byte IV, then 3 trailing bytes
                byte[] message_byte = Base64.decode(message.getBytes(), Base64.DEFAULT);
                // Worked example: for a decoded payload of 67 bytes, bytes 0 to 47 are the
                // ciphertext, 48 to 63 the IV, and 64 to 66 are dropped. A payload under 19 bytes
                // makes copyOfRange throw, which lands in the catch below.
                byte[] json_bytes = Arrays.copyOfRange(message_byte, 0, message_byte.length - 19);
                byte[] iv_bytes = Arrays.copyOfRange(message_byte, message_byte.length - 19, message_byte.length - 3);
                // The ciphertext is Base64-encoded again because decrypt is passed text, and the
                // IV bytes are read as UTF-8 text.
                String encoded_json = Base64.encodeToString(json_bytes, Base64.DEFAULT);
                String iv = new String(iv_bytes, "UTF-8");
                String json_string = cryptLib.decrypt(encoded_json, key, iv);

                // A payload that does not decrypt to a JSON object throws here, before anything is
                // stored.
                JSONObject dataObj = new JSONObject(json_string);
                // Every field is read through checkNull with the mode number given as its third
                // argument.
                preferences.putString("Token",checkNull(dataObj,"SecurityToken",1));

                preferences.putString("civilID",checkNull(dataObj,"CivilID",1));

                preferences.putString("FullName",checkNull(dataObj,"FullName",1));
                preferences.putString("FirstName",checkNull(dataObj,"FirstName",1));
                preferences.putString("SecondName",checkNull(dataObj,"SecondName",1));
                preferences.putString("ThirdName",checkNull(dataObj,"ThirdName",1));
                preferences.putString("LastName",checkNull(dataObj,"LastName",1));

                preferences.putString("DOB",checkNull(dataObj,"Birthdate",2));
                preferences.putString("DOBFormatted",checkNull(dataObj,"BirthdateFormatted",1));
                preferences.putString("DOBPlace",checkNull(dataObj,"BirthPlace",1));
                preferences.putString("gender",checkNull(dataObj,"Gender",2));
                preferences.putString("NationalityID",checkNull(dataObj,"NationalityID",2));
                preferences.putString("NationalityName",checkNull(dataObj,"NationalityName",1));

                preferences.putString("OrgID",checkNull(dataObj,"OrgID",2));
                preferences.putString("OrgName",checkNull(dataObj,"OrgName",1));
                // commit runs before the next screen starts, so IAMLogin or IAMRegister finds
                // these values.
                preferences.commit();

                // Only the exact text "true" opens IAMLogin; any other value opens IAMRegister.
                if (checkNull(dataObj,"HasAccount",3).equals("true"))
                {
                    Intent intent = new Intent(IAM.this,IAMLogin.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(IAM.this,IAMRegister.class);
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // This runs on the page's script thread; the message is shown on the main one.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(IAM.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Keeps the WebView on the sign-on addresses and shows the progress bar while pages load.
     */
    private class MyWebViewClient extends WebViewClient
    {
        private boolean isAllowedUrl(String url)
        {
            if (url == null)
                return false;
            Uri target = Uri.parse(url);
            for (String allowed : new String[]{url2, url3, url4, url5, url6})
            {
                // Null or non-matching prefixes are skipped so the remaining ones are still tried.
                if (allowed == null || !url.startsWith(allowed))
                    continue;
                Uri base = Uri.parse(allowed);
                if (base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                        && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                        && base.getPort() == target.getPort())
                    return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            // A page that starts outside the allowed addresses is stopped at once, and the user is
            // sent back to Login_UI.
            if (isAllowedUrl(url))
            {
                super.onPageStarted(view, url, favicon);
            }
            else
            {
                view.stopLoading();
                Toast.makeText(IAM.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(IAM.this,Login_UI.class);
                startActivity(intent);
            }
            PB.setVisibility(View.VISIBLE);
        }

        /**
         * For a refused URL, returning true tells the WebView not to load it; allowed URLs are
         * loaded into webView here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            // Only the allowed IAM addresses are loaded
            if (isAllowedUrl(url))
            {
                webView.loadUrl(url);
            }
            else
            {
                Toast.makeText(IAM.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(IAM.this,Login_UI.class);
                startActivity(intent);
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the progress bar that onPageStarted showed.
            PB.setVisibility(View.INVISIBLE);
        }
    }
}
