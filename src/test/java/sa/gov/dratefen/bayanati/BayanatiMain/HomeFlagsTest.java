/*
 * Checks that home's new-request entry and employee-information entry follow two flags in the stub
 * server's data: one person's record is locked, and another person has a request still under
 * processing. The rule's seed function edits the server's JSON text before the test runs. The test
 * then signs in as each person in turn through HomeTest.home, clicks new request, and checks that
 * no activity starts.
 */
package sa.gov.dratefen.bayanati.BayanatiMain;

import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's "new request" and "employee info" as the init-emp flags say: 1012345678's record is
 * locked here, and 1034567890 has one request under processing.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFlagsTest {
    @Rule
    public StubServer server = new StubServer().withSeed(seed -> {
        try {
            JSONObject data = new JSONObject(seed);
            data.getJSONArray("people").getJSONObject(0).put("IsEmpRecordLocked", true);
            JSONArray requests = data.getJSONArray("requests");
            // The first request is copied through its JSON text, so the put calls below change
            // only the new entry and leave the original in the array as it was.
            JSONObject open = new JSONObject(requests.getJSONObject(0).toString());
            requests.put(open.put("ID", 3).put("RequestNumber", "BYN-1446-0003").put("RequestStatus", 2)
                    .put("CivilID", "1034567890"));
            return data.toString();
        } catch (Exception e) {
            // JSONException is checked and the lambda cannot throw it, so it is wrapped; a seed
            // that does not parse then fails the test with that cause.
            throw new RuntimeException(e);
        }
    });

    @Test
    public void newRequestFollowsTheFlags() {
        MainWindow locked = HomeTest.home("1012345678", "Salem@2024");
        assertEquals(View.VISIBLE, locked.findViewById(R.id.emp_info).getVisibility());
        // The locked record still shows employee info, but new request opens a dialog with the
        // mohaqaq_services text instead of starting an activity.
        locked.findViewById(R.id.newReqRV).performClick();
        assertEquals(locked.getString(R.string.mohaqaq_services),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
        assertNull(shadowOf(locked).getNextStartedActivity());

        MainWindow open = HomeTest.home("1034567890", "Fahad@2024");
        // Status 2 is shown as the under-processing text. With that request open, all-requests and
        // employee-info are both GONE, and new request only raises the have_request toast.
        assertEquals("تحت الاجراء", HomeTest.text(open, R.id.reqStatusRM));
        assertEquals(View.GONE, open.findViewById(R.id.display_all_requests).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.emp_info).getVisibility());
        open.findViewById(R.id.newReqRV).performClick();
        assertEquals(open.getString(R.string.have_request), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(open).getNextStartedActivity());
    }
}
