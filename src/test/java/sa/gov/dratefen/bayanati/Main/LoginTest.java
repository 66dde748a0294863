/*
 * Tests password sign-in from Login_UI against the StubServer rule. login builds the activity,
 * fills the civil ID and password and clicks login, then returns before any reply, so callers
 * choose what to wait for. type fills an EditText and is shared with the other screen tests. The
 * long test takes a first-time user through password change, birth date and mobile checks to
 * MainWindow, then shows that the new password signs in directly and the old one is refused.
 */
package sa.gov.dratefen.bayanati.Main;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.NewReq.NewReqMain;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StubServer server = new StubServer();

    public static Login_UI login(String civilId, String password) {
        // setup takes the activity through create, start and resume, so its views exist before
        // they are filled.
        Login_UI login = Robolectric.buildActivity(Login_UI.class).setup().get();
        ((EditText) login.findViewById(R.id.civilIdLogin)).setText(civilId);
        ((EditText) login.findViewById(R.id.passwordLogin)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /**
     * Throws ClassCastException if the id is not an EditText.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void rightPasswordOpensMainWindowAndStoresTheSession() {
        Login_UI login = login("1012345678", "Salem@2024");
        StubServer.follow(login, MainWindow.class);
        MyPreferences preferences = MyPreferences.getInstance(login, login.getString(R.string.data_ws));
        assertEquals("1012345678", preferences.getString("civilID", ""));
        assertEquals("سالم عبدالله محمد القحطاني", preferences.getString("name", ""));
        // The default of true means the assertion passes only if a false value was actually
        // stored.
        assertFalse(preferences.getBoolean("IAMLogin", true));
    }

    @Test
    public void shortCivilIdOrWrongPasswordIsRefused() {
        Login_UI login = login("101234567", "Salem@2024");
        // A nine-digit civil ID is refused locally with the civilid_length toast, read at once.
        assertEquals(login.getString(R.string.civilid_length), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps the length message from being read as the answer to the second
        // attempt.
        ShadowToast.reset();
        login = login("1012345678", "wrong");
        String message = StubServer.waitForToast();
        // Only the presence of a message is checked, not its text.
        assertFalse(message.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstTimeUserChangesPasswordThenChecksBirthDateAndMobileOnTheWayToMainWindow() {
        FirstTimePassword password = StubServer.follow(login("1023456789", "Temp@1234"), FirstTimePassword.class);
        type(password, R.id.oldPassFTP, "Temp@1234");
        type(password, R.id.newPassFTP, "Noura@2025");
        type(password, R.id.confirmNewPassFTP, "Noura@2025");
        password.findViewById(R.id.saveFTP).performClick();

        MOIDateVerify birthDate = StubServer.follow(password, MOIDateVerify.class);
        birthDate.findViewById(R.id.dateValue).performClick();
        // The picked Hijri date is shown slash-separated in the field and later stored as eight
        // digits with no separators.
        StubServer.pickHijriDate(1410, 11, 20);
        assertEquals("1410/11/20", ((TextView) birthDate.findViewById(R.id.dateValue)).getText().toString());
        birthDate.findViewById(R.id.verifyDateButton).performClick();

        CheckMobileNo mobile = StubServer.follow(birthDate, CheckMobileNo.class);
        // The mobile field comes prefilled from the account's data.
        assertEquals("0509876543", ((EditText) mobile.findViewById(R.id.mobileCMN)).getText().toString());
        mobile.findViewById(R.id.sendCMN).performClick();
        // The issued code is typed right after send, and check waits until the code area is
        // visible.
        type(mobile, R.id.codeCMN, server.smsCode("0509876543"));
        StubServer.waitFor(() -> mobile.findViewById(R.id.codeAreaCMN).getVisibility() == View.VISIBLE);
        mobile.findViewById(R.id.checkCMN).performClick();
        MainWindow main = StubServer.follow(mobile, MainWindow.class);
        assertEquals("14101120", ((PersonalObj) Hawk.get("personalObjInfo")).getDOB());
        // With no requests yet, MainWindow goes on to the new-request wizard.
        assertEquals(NewReqMain.class.getName(), StubServer.waitForStart(main).getComponent().getClassName());

        // The new password now signs in straight to MainWindow; the old one is refused.
        StubServer.follow(login("1023456789", "Noura@2025"), MainWindow.class);
        // The old password's refusal comes from the server, so its toast is awaited.
        login("1023456789", "Temp@1234");
        StubServer.waitFor(() -> "رقم الهوية أو كلمة المرور غير صحيحة".equals(ShadowToast.getTextOfLatestToast()));
    }
}
