/*
 * Tests password change from MainWindow's drawer. open signs in and waits for the form. save fills
 * the three fields, clears old toasts, clicks saveCP and returns the next toast. The success test
 * proves the change took effect by signing in again with the new password. signIn fails the test
 * if that sign-in does not reach MainWindow.
 */
package sa.gov.dratefen.bayanati.SideMenu;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.BayanatiMain.MainFragment;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Change password from the drawer: the new password is the one that signs in next. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Rule
    public StubServer server = new StubServer();

    private static String save(MainWindow main, String old, String password, String confirm) {
        ((EditText) main.findViewById(R.id.oldPassCP)).setText(old);
        ((EditText) main.findViewById(R.id.newPassCP)).setText(password);
        ((EditText) main.findViewById(R.id.confirmNewPassCP)).setText(confirm);
        // Resetting first stops waitForToast from returning a toast left over from the previous
        // attempt.
        ShadowToast.reset();
        main.findViewById(R.id.saveCP).performClick();
        return StubServer.waitForToast();
    }

    private static MainWindow open(String civilId, String password) {
        MainWindow main = StubServer.signIn(civilId, password);
        main.findViewById(R.id.changePW).performClick();
        // The form loads in the background, so the test waits until its save button exists.
        StubServer.waitFor(() -> main.findViewById(R.id.saveCP) != null);
        return main;
    }

    @Test
    public void theNewPasswordSignsInNext() {
        MainWindow main = open("1012345678", "Salem@2024");
        assertEquals("تم تغيير كلمة المرور بنجاح", save(main, "Salem@2024", "Salem#2025", "Salem#2025"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        // Reaching MainWindow with the new password is the assertion here, because signIn fails
        // otherwise.
        StubServer.signIn("1012345678", "Salem#2025");
    }

    @Test
    public void passwordsThatBreakTheRulesAreRefused() {
        MainWindow main = open("1012345678", "Salem@2024");
        // The first four refusals cover a password equal to the old one, one with no symbol, one
        // that is too short, and a confirmation that does not match.
        assertEquals("كلمة المرور الجديدة يجب أن تختلف عن كلمة المرور السابقة", save(main, "Salem@2024", "Salem@2024", "Salem@2024"));
        assertEquals("كلمة المرور يجب ان تحتوي على رمز واحد على الاقل", save(main, "Salem@2024", "Salem2025", "Salem2025"));
        assertEquals("كلمة المرور يجب ان لاتقل عن 6 خانات", save(main, "Salem@2024", "S@1", "S@1"));
        assertEquals("الرجاء إدخال كلمة المرور الجديدة و تأكيد كلمة المرور الجديدة بشكل متطابق", save(main, "Salem@2024", "Salem#2025", "Salem#2026"));
        // No ChangePassword request reached the server, so all four checks above happen in the
        // app.
        assertTrue(server.log.stream().noneMatch(l -> l.contains("ChangePassword")));
        // A wrong old password passes the app's checks and is refused only by the server, so it
        // must come after the log check.
        assertEquals("كلمة المرور السابقة غير صحيحة", save(main, "Wrong@2024", "Salem#2025", "Salem#2025"));
    }
}
