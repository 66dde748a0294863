/*
 * Covers sign-in through the IAM web page. signOn opens the IAM activity from the login link and
 * confirms its WebView loaded the address from BayanatiWS.getUrl1. It then fetches that page
 * itself over HTTP with the civil ID as a query parameter, takes the payload text from its pre
 * element, and hands it to the IAMAuthHandler JavaScript interface as the page's script would.
 * Tests then follow the screens that start: IAMLogin to MainWindow for an existing account,
 * IAMRegister for a person without one, and Login_UI when the WebView client refuses an address.
 */
package sa.gov.dratefen.bayanati.Main;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.orhanobut.hawk.Hawk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.Register.IAMRegister;
import sa.gov.dratefen.bayanati.StubServer;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IAMTest {
    @Rule
    public StubServer server = new StubServer();

    /** Opens IAM from the login link, signs in on its page as the person, and hands the page's payload to the app. */
    static IAM signOn(String civilId) throws Exception {
        Login_UI login = Robolectric.buildActivity(Login_UI.class).setup().get();
        login.findViewById(R.id.iamLink).performClick();
        IAM iam = StubServer.follow(login, IAM.class);
        WebView web = iam.findViewById(R.id.iamWebview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(new BayanatiWS().getUrl1(), page);
        // Robolectric's WebView does not load pages, so the test fetches the page directly and
        // plays the page's part.
        HttpURLConnection connection = (HttpURLConnection) new URL(page + "?civilID=" + civilId).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes Scanner return the whole response as one token. The regex
            // captures the text between the payload pre tags, and find fails the test if the page
            // has none.
            Matcher payload = Pattern.compile("<pre id=\"payload\">([^<]+)</pre>")
                    .matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(payload.find());
            ((IAM.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("IAMAuthHandler"))
                    .receiveMessageFromJS(payload.group(1));
        }
        return iam;
    }

    @Test
    public void accountHolderSignsInThroughIAMLogin() throws Exception {
        IAM iam = signOn("1012345678");
        MyPreferences preferences = MyPreferences.getInstance(iam, iam.getString(R.string.data_ws));
        // The token stored after the IAM step is kept so the test can check that IAMLogin replaced
        // it with a different one.
        String signOnToken = preferences.getString("Token", "");
        IAMLogin iamLogin = StubServer.follow(iam, IAMLogin.class);
        StubServer.follow(iamLogin, MainWindow.class);
        assertTrue(preferences.getBoolean("IAMLogin", false));
        assertEquals("سالم عبدالله محمد القحطاني", preferences.getString("name", ""));
        // The birth date is stored as eight digits with no separators.
        assertEquals("14050312", preferences.getString("DOB", ""));
        assertFalse(preferences.getString("Token", "").equals(signOnToken));
        assertEquals("1012345678", ((PersonalObj) Hawk.get("personalObj")).getCivilID());
        // The civil ID is read from personalObj and the mobile from personalObjInfoBackup, so this
        // login must fill both Hawk entries.
        assertEquals("0551234567", ((PersonalObj) Hawk.get("personalObjInfoBackup")).getMobile());
    }

    @Test
    public void personWithoutAccountRegistersThenSignsIn() throws Exception {
        // This civil ID has no account in the default data, so the IAM step leads to IAMRegister.
        IAMRegister register = StubServer.follow(signOn("1056789012"), IAMRegister.class);
        LoginTest.type(register, R.id.emailNR, "reem@example.com");
        LoginTest.type(register, R.id.confirmEmailNR, "reem@example.com");
        LoginTest.type(register, R.id.mobileNR, "0531234567");
        ((CheckBox) register.findViewById(R.id.agreeCBNR)).setChecked(true);
        register.findViewById(R.id.createNR).performClick();
        IAMLogin iamLogin = StubServer.follow(register, IAMLogin.class);
        // The new account's mobile is not verified yet.
        CheckMobileNo mobile = StubServer.follow(iamLogin, CheckMobileNo.class);
        // The number given at registration is prefilled on the verification screen.
        assertEquals("0531234567", ((android.widget.EditText) mobile.findViewById(R.id.mobileCMN)).getText().toString());
    }

    @Test
    public void addressOutsideTheAllowedOnesIsRefused() throws Exception {
        IAM iam = Robolectric.buildActivity(IAM.class).setup().get();
        WebView web = iam.findViewById(R.id.iamWebview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false lets the WebView load the BayanatiWS address. For the example.com
        // address it returns true, shows general_error and goes back to Login_UI.
        assertFalse(client.shouldOverrideUrlLoading(web, new BayanatiWS().getUrl1() + "?civilID=1012345678"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/IAMMobilePage.aspx"));
        assertEquals(iam.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        StubServer.follow(iam, Login_UI.class);
        // A page that starts loading from elsewhere (a redirect) is stopped the same way.
        client.onPageStarted(web, "https://example.com/", null);
        StubServer.follow(iam, Login_UI.class);
    }
}
