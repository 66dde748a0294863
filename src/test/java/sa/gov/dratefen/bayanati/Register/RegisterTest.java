/*
 * Drives self-registration end to end under Robolectric against the StubServer rule. A civil ID
 * and a Hijri birth date are checked on CheckRegister, the details are completed on NewRegister,
 * and a dialog confirms the new account. The static helpers type, check and fill each set fields
 * and then click the screen's submit button. StubServer.follow opens whichever activity the
 * previous screen started, so each follow must come after the click that starts that screen. The
 * first test then signs in with the temporary password taken from the server's log, and the second
 * test walks through the refusal messages one at a time.
 */
package sa.gov.dratefen.bayanati.Register;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.Main.FirstTimePassword;
import sa.gov.dratefen.bayanati.Main.LoginTest;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Replaces the whole text of the field. The cast throws ClassCastException if the id names a
     * view that is not an EditText.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The dateValue click must come first, because pickHijriDate works on the latest dialog, which
     * is the picker that this click opens.
     */
    static void check(CheckRegister screen, String civilId, int year, int month, int day) {
        type(screen, R.id.civilIDInputCheckReg, civilId);
        screen.findViewById(R.id.dateValue).performClick();
        StubServer.pickHijriDate(year, month, day);
        screen.findViewById(R.id.continue_button).performClick();
    }

    /**
     * The mobile number is always the same valid value, so only the e-mail, its confirmation and
     * the agreement box differ between calls.
     */
    static void fill(NewRegister screen, String email, String confirm, boolean agree) {
        type(screen, R.id.emailNR, email);
        type(screen, R.id.confirmEmailNR, confirm);
        type(screen, R.id.mobileNR, "0541234567");
        ((CheckBox) screen.findViewById(R.id.agreeCBNR)).setChecked(agree);
        screen.findViewById(R.id.createNR).performClick();
    }

    @Test
    public void newAccountFromCivilIdAndBirthDateCanLogIn() {
        // setup() runs create, start and resume, so the register link can be clicked at once.
        Login_UI login = Robolectric.buildActivity(Login_UI.class).setup().get();
        login.findViewById(R.id.registerLink).performClick();
        CheckRegister checkRegister = StubServer.follow(login, CheckRegister.class);
        // The date must match the server's data for this ID. The second test shows that the
        // following day is refused.
        check(checkRegister, "1045678901", 1412, 7, 15);

        NewRegister register = StubServer.follow(checkRegister, NewRegister.class);
        // The name and date are not typed on this screen, so these assertions show that the values
        // returned by the check were carried through to NewRegister.
        assertEquals("عبدالرحمن يوسف أحمد الشهري", ((TextView) register.findViewById(R.id.nameNR)).getText().toString());
        assertEquals("1412/07/15", ((TextView) register.findViewById(R.id.DOBNR)).getText().toString());
        fill(register, "abdulrahman@example.com", "abdulrahman@example.com", true);
        // Waiting until the latest dialog has a msg view keeps the test from reading an older
        // dialog before the create request has answered.
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("تم إنشاء الحساب بنجاح، وأرسلت كلمة المرور المؤقتة إلى بريدك الإلكتروني",
                ((TextView) done.findViewById(R.id.msg)).getText().toString());
        done.findViewById(R.id.ok).performClick();
        StubServer.follow(register, Login_UI.class);

        // The temporary password the stand-in "e-mailed" signs in, and must be changed first.
        String mail = server.log.stream().filter(l -> l.startsWith("Email to abdulrahman@example.com: ")).findFirst().get();
        // The password is whatever follows the last space of the logged line. A first sign-in with
        // it opens FirstTimePassword, not MainWindow.
        StubServer.follow(LoginTest.login("1045678901", mail.substring(mail.lastIndexOf(' ') + 1)), FirstTimePassword.class);
    }

    @Test
    public void wrongCivilIdDateOrDetailsAreRefused() {
        // CheckRegister is built directly because this test only covers its own checks and the
        // NewRegister screen after it.
        CheckRegister checkRegister = Robolectric.buildActivity(CheckRegister.class).setup().get();
        // The first three refusals happen on the device: a wrong first digit, then nine digits,
        // then a valid ID with no date picked.
        type(checkRegister, R.id.civilIDInputCheckReg, "2045678901");
        checkRegister.findViewById(R.id.continue_button).performClick();
        // These two messages come from string resources, so they are compared through getString.
        assertEquals(checkRegister.getString(R.string.civilid_start), ShadowToast.getTextOfLatestToast());
        type(checkRegister, R.id.civilIDInputCheckReg, "104567890");
        checkRegister.findViewById(R.id.continue_button).performClick();
        assertEquals(checkRegister.getString(R.string.civilid_length), ShadowToast.getTextOfLatestToast());
        type(checkRegister, R.id.civilIDInputCheckReg, "1045678901");
        checkRegister.findViewById(R.id.continue_button).performClick();
        assertEquals("الرجاء إدخال تاريخ الميلاد", ShadowToast.getTextOfLatestToast());
        check(checkRegister, "1045678901", 1412, 7, 16);
        // A wrong date is refused only after the server replies, so the test waits for the toast.
        // The null check then confirms that no screen was started.
        StubServer.waitFor(() -> "تاريخ الميلاد غير مطابق لبيانات الأحوال المدنية".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(checkRegister).getNextStartedActivity());

        check(checkRegister, "1045678901", 1412, 7, 15);
        NewRegister register = StubServer.follow(checkRegister, NewRegister.class);
        // A mismatched confirmation and an unticked agreement are each refused on NewRegister
        // itself. Each assertion reads only the most recent toast.
        fill(register, "abdulrahman@example.com", "abdulrahman@example.org", true);
        assertEquals("الرجاء إدخال البريد الإلكتروني و تأكيد البريد الإلكتروني بشكل متطابق", ShadowToast.getTextOfLatestToast());
        fill(register, "abdulrahman@example.com", "abdulrahman@example.com", false);
        assertEquals("الرجاء الموافقه على التعهد", ShadowToast.getTextOfLatestToast());
    }
}
