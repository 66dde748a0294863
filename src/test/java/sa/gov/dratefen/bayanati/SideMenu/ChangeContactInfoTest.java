/*
 * Tests the contact-info form opened from MainWindow's drawer. The save helper clears old toasts,
 * clicks saveCCI and returns the next toast, which is either the success text or a refusal. One
 * test changes the e-mail and checks that it is stored in the Hawk personalObj and that the
 * container goes back to MainFragment. It then changes the mobile number, which opens
 * CheckMobileNo, where the code logged for that number completes the change. The other test shows
 * that unchanged, malformed or mismatched input is refused without any UpdateContactInfo request
 * and without starting an activity.
 */
package sa.gov.dratefen.bayanati.SideMenu;

import android.view.View;
import android.widget.EditText;

import com.orhanobut.hawk.Hawk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.BayanatiMain.MainFragment;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.Main.CheckMobileNo;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact info from the drawer: a new e-mail is saved; a new mobile goes on to CheckMobileNo. */
@RunWith(RobolectricTestRunner.class)
public class ChangeContactInfoTest {
    @Rule
    public StubServer server = new StubServer();

    private static void fill(MainWindow main, int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    private static String save(MainWindow main) {
        // Resetting first stops waitForToast from returning a toast left over from an earlier
        // save.
        ShadowToast.reset();
        main.findViewById(R.id.saveCCI).performClick();
        return StubServer.waitForToast();
    }

    @Test
    public void aNewEmailIsSavedAndANewMobileIsVerified() {
        // signIn returns only after the main window's progress bar is hidden, so the profile data
        // has loaded.
        MainWindow main = StubServer.signIn("1012345678", "Salem@2024");
        main.findViewById(R.id.changeContactInfo).performClick();
        // The form loads in the background. The mobile field existing marks it as ready.
        StubServer.waitFor(() -> main.findViewById(R.id.mobileCCI) != null);
        assertEquals("0551234567", ((EditText) main.findViewById(R.id.mobileCCI)).getText().toString());
        fill(main, R.id.emailCCI, "salem@finance.example.com");
        // The confirmation area is visible once the e-mail field has been edited, so it can be
        // filled next.
        assertEquals(View.VISIBLE, main.findViewById(R.id.confirmEmailAreaCCI).getVisibility());
        fill(main, R.id.confirmEmailCCI, "salem@finance.example.com");
        assertEquals("تم تحديث بيانات التواصل بنجاح", save(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        // The new e-mail reaches the profile that is cached through Hawk, not just the screen.
        assertEquals("salem@finance.example.com", ((PersonalObj) Hawk.get("personalObj")).getEmail());

        main.findViewById(R.id.changeContactInfo).performClick();
        StubServer.waitFor(() -> main.findViewById(R.id.mobileCCI) != null);
        // The reopened form shows the saved e-mail, so it reads the updated profile.
        assertEquals("salem@finance.example.com", ((EditText) main.findViewById(R.id.emailCCI)).getText().toString());
        fill(main, R.id.mobileCCI, "0559998877");
        // A changed mobile number is not saved here. Saving starts CheckMobileNo with the new
        // number already filled in.
        main.findViewById(R.id.saveCCI).performClick();
        CheckMobileNo check = StubServer.follow(main, CheckMobileNo.class);
        assertEquals("0559998877", ((EditText) check.findViewById(R.id.mobileCMN)).getText().toString());
        // sendCMN makes the server issue a code. smsCode waits for a log line for this number and
        // takes the code from the latest one.
        check.findViewById(R.id.sendCMN).performClick();
        ((EditText) check.findViewById(R.id.codeCMN)).setText(server.smsCode("0559998877"));
        check.findViewById(R.id.checkCMN).performClick();
        // Only after the code is accepted does MainWindow open again with the new mobile number in
        // the cached profile.
        StubServer.follow(check, MainWindow.class);
        assertEquals("0559998877", ((PersonalObj) Hawk.get("personalObj")).getMobile());
    }

    @Test
    public void mistakesAreRefusedWithTheirMessage() {
        MainWindow main = StubServer.signIn("1012345678", "Salem@2024");
        main.findViewById(R.id.changeContactInfo).performClick();
        StubServer.waitFor(() -> main.findViewById(R.id.mobileCCI) != null);
        // Saving fields that were not changed is refused.
        assertEquals("البيانات المدخلة مطابقة للبيانات السابقة", save(main));
        // A number that does not start with 05 is refused even though it has the right length.
        fill(main, R.id.mobileCCI, "0651234567");
        assertEquals("الرجاء إدخال رقم الجوال بشكل صحيح 05xxxxxxxx", save(main));
        fill(main, R.id.mobileCCI, "0551234567");
        fill(main, R.id.emailCCI, "salem.example.com");
        assertEquals("الرجاء إدخال البريد الإلكتروني بشكل صحيح", save(main));
        fill(main, R.id.emailCCI, "salem@example.com");
        fill(main, R.id.confirmEmailCCI, "salem@example.org");
        assertEquals("الرجاء إدخال البريد الإلكتروني و تأكيد البريد الإلكتروني بشكل متطابق", save(main));
        // All four refusals happen in the app: the server log has no UpdateContactInfo line, and
        // no screen was started.
        assertTrue(server.log.stream().noneMatch(l -> l.contains("UpdateContactInfo")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
