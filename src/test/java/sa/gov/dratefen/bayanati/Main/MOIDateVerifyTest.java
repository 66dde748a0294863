/*
 * Checks the birth-date step that follows login for a user whose seed no longer asks for a
 * password change. An empty date is refused on the screen itself. A picked date can be reopened in
 * the picker and cleared. A wrong date gets a server refusal and the screen stays put. The
 * accepted date moves on to CheckMobileNo even when the activity is paused and resumed while the
 * check is pending.
 */
package sa.gov.dratefen.bayanati.Main;

import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MOIDateVerifyTest {
    // The first-time user with the password already changed: login goes straight to the birth-date check.
    @Rule
    public StubServer server = new StubServer()
            .withSeed(seed -> seed.replace("\"ChangePasswordRequired\": \"Yes\"", "\"ChangePasswordRequired\": \"No\""));

    @Test
    public void wrongDatesAreRefusedAndTheRightOneLeadsOnEvenAfterLeaving() {
        // The seed rule above is what sends this login to MOIDateVerify rather than to a password
        // change; follow returns the started screen as that class.
        MOIDateVerify screen = StubServer.follow(LoginTest.login("1023456789", "Temp@1234"), MOIDateVerify.class);
        TextView date = screen.findViewById(R.id.dateValue);
        // With no date picked, verifying shows DOB_msg straight away, with no wait on a reply.
        screen.findViewById(R.id.verifyDateButton).performClick();
        assertEquals(screen.getString(R.string.DOB_msg), ShadowToast.getTextOfLatestToast());

        // The picker reopens on the picked date; "no" clears it.
        date.performClick();
        StubServer.pickHijriDate(1410, 11, 21);
        // Reopening the field must show the picker on the chosen year and day, not on a default
        // date.
        date.performClick();
        assertEquals(1410, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.yearPicker)).getValue());
        assertEquals(21, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).getValue());
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        // The no button empties the field, so the next pick starts from a blank value.
        assertEquals("", date.getText().toString());

        date.performClick();
        StubServer.pickHijriDate(1410, 11, 21);
        screen.findViewById(R.id.verifyDateButton).performClick();
        StubServer.waitFor(() -> "تاريخ الميلاد غير مطابق لبيانات الأحوال المدنية".equals(ShadowToast.getTextOfLatestToast()));
        // A refused date starts no activity, so the user can try another date on the same screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The right date, and the user switches apps while it is checked: the reply still leads on.
        date.performClick();
        // One day earlier than the refused 1410/11/21 is the date the seed accepts for this civil
        // ID, since it leads on to CheckMobileNo.
        StubServer.pickHijriDate(1410, 11, 20);
        screen.findViewById(R.id.verifyDateButton).performClick();
        // The check is still pending when the screen is left and resumed, so follow proves its
        // reply is not lost by the pause.
        StubServer.leaveAndReturn(screen, true);
        StubServer.follow(screen, CheckMobileNo.class);
    }
}
