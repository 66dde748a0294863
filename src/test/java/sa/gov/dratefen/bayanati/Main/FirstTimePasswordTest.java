/*
 * Signs in as a first-time user and fills the forced password change form with inputs that break
 * each local rule in turn, then with a wrong old password that only the server can refuse. The
 * first four refusals are read right after the click. The last one waits for the server's toast
 * and checks that no activity started.
 */
package sa.gov.dratefen.bayanati.Main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstTimePasswordTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Fills the old, new and confirmation fields, then clicks save; each call overwrites all three
     * fields.
     */
    static void change(FirstTimePassword screen, String old, String password, String confirm) {
        LoginTest.type(screen, R.id.oldPassFTP, old);
        LoginTest.type(screen, R.id.newPassFTP, password);
        LoginTest.type(screen, R.id.confirmNewPassFTP, confirm);
        screen.findViewById(R.id.saveFTP).performClick();
    }

    @Test
    public void passwordsBreakingTheRulesOrAWrongOldPasswordAreRefused() {
        FirstTimePassword screen = StubServer.follow(LoginTest.login("1023456789", "Temp@1234"), FirstTimePassword.class);
        // Each case breaks one rule: new equal to old, no symbol, shorter than 6 characters, and a
        // confirmation that differs.
        change(screen, "Temp@1234", "Temp@1234", "Temp@1234");
        assertEquals("كلمة المرور الجديدة يجب أن تختلف عن كلمة المرور السابقة", ShadowToast.getTextOfLatestToast());
        change(screen, "Temp@1234", "Noura2025", "Noura2025");
        assertEquals("كلمة المرور يجب ان تحتوي على رمز واحد على الاقل", ShadowToast.getTextOfLatestToast());
        change(screen, "Temp@1234", "N@1", "N@1");
        assertEquals("كلمة المرور يجب ان لاتقل عن 6 خانات", ShadowToast.getTextOfLatestToast());
        change(screen, "Temp@1234", "Noura@2025", "Noura@2026");
        assertEquals("الرجاء إدخال كلمة المرور الجديدة و تأكيد كلمة المرور الجديدة بشكل متطابق",
                ShadowToast.getTextOfLatestToast());

        // The new password passes every local rule here, so the refusal can only come from the
        // server and is awaited.
        change(screen, "Wrong@1234", "Noura@2025", "Noura@2025");
        StubServer.waitFor(() -> "كلمة المرور السابقة غير صحيحة".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
