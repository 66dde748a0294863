/*
 * Checks the version gate that opens the app. When the seed lists the running version, MustUpdate
 * goes on to Login_UI. When that entry is replaced by another version, its request task finishes
 * without starting anything and the activity stays open.
 */
package sa.gov.dratefen.bayanati.Main;

import android.os.AsyncTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MustUpdateTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void allowedVersionOpensLogin() {
        MustUpdate gate = Robolectric.buildActivity(MustUpdate.class).setup().get();
        Login_UI login = StubServer.follow(gate, Login_UI.class);
        assertNotNull(login.findViewById(sa.gov.dratefen.bayanati.R.id.civilIdLogin));
    }

    @Test
    public void versionTheServerDoesNotAllowStays() throws Exception {
        // The rule is stopped and restarted by hand, so the changed seed is in place before the
        // activity is built.
        server.after();
        server.withSeed(seed -> seed.replace("\"1.0.2\"", "\"9.9.9\"")).before();
        MustUpdate gate = Robolectric.buildActivity(MustUpdate.class).setup().get();
        StubServer.waitFor(() -> gate.getTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertEquals(false, gate.isFinishing());
    }
}
