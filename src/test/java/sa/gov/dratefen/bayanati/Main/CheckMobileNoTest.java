/*
 * Drives the mobile verification screen for a first-time user. The seed is edited so that password
 * change and birth date check are not required, and login leads straight to CheckMobileNo. The
 * test checks that a malformed number and a wrong code are refused and that resend goes back to
 * the number step. It then checks that a number verified with the code the server issues is saved
 * both in Hawk and in the data_ws preferences.
 */
package sa.gov.dratefen.bayanati.Main;

import android.view.View;
import android.widget.EditText;

import com.orhanobut.hawk.Hawk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CheckMobileNoTest {
    // The first-time user with password and birth date done: login goes straight to the mobile check.
    @Rule
    public StubServer server = new StubServer().withSeed(seed -> seed
            .replace("\"ChangePasswordRequired\": \"Yes\"", "\"ChangePasswordRequired\": \"No\"")
            .replace("\"MOIVerificationRequired\": \"Yes\"", "\"MOIVerificationRequired\": \"No\""));

    void send(CheckMobileNo screen, String mobile) {
        // Types the number and presses send. The format check runs without a server reply, because
        // the test reads the bad-number toast right after the click.
        LoginTest.type(screen, R.id.mobileCMN, mobile);
        screen.findViewById(R.id.sendCMN).performClick();
    }

    @Test
    public void wrongNumberOrCodeIsRefusedAndResendVerifiesAnotherNumber() {
        CheckMobileNo screen = StubServer.follow(LoginTest.login("1023456789", "Temp@1234"), CheckMobileNo.class);
        send(screen, "0412345678");
        assertEquals("الرجاء إدخال رقم الجوال بشكل صحيح 05xxxxxxxx", ShadowToast.getTextOfLatestToast());

        send(screen, "0509876543");
        // The server issues a code for this number, but the typed 0000 is expected not to match
        // it, which gives the wrong-code toast.
        server.smsCode("0509876543");
        StubServer.waitFor(() -> screen.findViewById(R.id.codeAreaCMN).getVisibility() == View.VISIBLE);
        LoginTest.type(screen, R.id.codeCMN, "0000");
        screen.findViewById(R.id.checkCMN).performClick();
        StubServer.waitFor(() -> "رمز التحقق غير صحيح".equals(ShadowToast.getTextOfLatestToast()));

        // Resend shows the number area again and clears the code field, so a different number can
        // be verified.
        screen.findViewById(R.id.resendCode).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mobileNoAreaCMN).getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.codeCMN)).getText().toString());
        send(screen, "0551112222");
        // The code issued for the new number is typed first, and check is clicked only once the
        // code area is visible.
        LoginTest.type(screen, R.id.codeCMN, server.smsCode("0551112222"));
        StubServer.waitFor(() -> screen.findViewById(R.id.codeAreaCMN).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.checkCMN).performClick();
        StubServer.follow(screen, MainWindow.class);
        // The verified number replaces the old one in both the personalObjInfo Hawk entry and the
        // mobileNoForCheck preference.
        assertEquals("0551112222", ((PersonalObj) Hawk.get("personalObjInfo")).getMobile());
        assertEquals("0551112222", MyPreferences.getInstance(screen, screen.getString(R.string.data_ws))
                .getString("mobileNoForCheck", ""));
    }
}
