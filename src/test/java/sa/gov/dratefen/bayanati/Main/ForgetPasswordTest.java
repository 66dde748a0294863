/*
 * Tests the forgotten-password screen, reached both from the login link and by starting it alone.
 * A matching civil ID and email returns to Login_UI with the server's toast. A short civil ID and
 * a malformed email are refused locally, and a well-formed email that does not match the civil ID
 * is refused by the server, which leaves the screen open.
 */
package sa.gov.dratefen.bayanati.Main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Fills both fields and clicks restore; each call overwrites what the previous one typed.
     */
    static void restore(ForgetPassword screen, String civilId, String email) {
        LoginTest.type(screen, R.id.civilIdInputFP, civilId);
        LoginTest.type(screen, R.id.emailInputFP, email);
        screen.findViewById(R.id.restoreFP).performClick();
    }

    @Test
    public void matchingEmailGetsTheServerMessageAndReturnsToLogin() {
        Login_UI login = Robolectric.buildActivity(Login_UI.class).setup().get();
        login.findViewById(R.id.forgetPasswordLink).performClick();
        ForgetPassword screen = StubServer.follow(login, ForgetPassword.class);
        restore(screen, "1012345678", "salem.alqahtani@example.com");
        StubServer.follow(screen, Login_UI.class);
        // The toast is read after Login_UI has started, so the message survives the change of
        // screen.
        assertEquals("تم إرسال كلمة مرور جديدة إلى بريدك الإلكتروني", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCivilIdOrEmailIsRefused() {
        ForgetPassword screen = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        // Nine digits fails the civil ID length check, and that toast is read at once without any
        // server reply.
        restore(screen, "101234567", "salem.alqahtani@example.com");
        assertEquals(screen.getString(R.string.civilid_length), ShadowToast.getTextOfLatestToast());
        // An email without an at sign fails the local format check.
        restore(screen, "1012345678", "salem.example.com");
        assertEquals("الرجاء إدخال البريد الإلكتروني بشكل صحيح", ShadowToast.getTextOfLatestToast());
        // This email is well formed but does not belong to the civil ID, so it passes the local
        // checks and the refusal comes from the server.
        restore(screen, "1012345678", "fahad.aldosari@example.com");
        StubServer.waitFor(() -> "رقم الهوية أو البريد الإلكتروني غير صحيح".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
