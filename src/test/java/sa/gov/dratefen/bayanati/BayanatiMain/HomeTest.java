/*
 * Robolectric tests for MainWindow's signed-in home and the fragments it swaps into
 * R.id.container: the request list, one request's details with its PDF attachment, and employee
 * information. Each test signs in against the StubServer rule's default data through home, which
 * waits until the home fragment's request area has finished loading. HomeFlagsTest also uses the
 * static helpers here. Navigation is checked by which fragment sits in the container, and the
 * notice dialog that some screens open is closed before their views are read.
 */
package sa.gov.dratefen.bayanati.BayanatiMain;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orhanobut.hawk.Hawk;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.NewReq.NewReqMain;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, my requests with one request's details, employee information. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Reads a view's current text by id. It throws ClassCastException if the view is not a
     * TextView, and NullPointerException if the id is not in the current layout.
     */
    static String text(MainWindow main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static Fragment shown(MainWindow main) {
        // The condition is always true, so this wait does only what waitFor does before its first
        // check, and that happens ahead of the fragment lookup.
        StubServer.waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Home once its request list has arrived. */
    static MainWindow home(String civilId, String password) {
        MainWindow main = StubServer.signIn(civilId, password);
        // Home counts as loaded once the PBRM progress view exists and is GONE, and either a
        // request number has been filled in or the no-requests area is VISIBLE. The null check
        // comes first because the home fragment's views may not be laid out yet right after
        // sign-in.
        StubServer.waitFor(() -> main.findViewById(R.id.PBRM) != null && main.findViewById(R.id.PBRM).getVisibility() == View.GONE
                && (text(main, R.id.reqNoRM).length() > 0 || main.findViewById(R.id.no_requests_area).getVisibility() == View.VISIBLE));
        return main;
    }

    static void closeNotice() {
        // Clicks OK on the most recent dialog. It fails with NullPointerException if no dialog has
        // been shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /** Runs the main looper's messages one by one until the condition holds. */
    static void stepUntil(BooleanSupplier condition) {
        // Checks the condition before each step and runs at most 1000 main-looper tasks, then
        // asserts, so a condition that never comes true fails the test instead of looping forever.
        // Advancing one message at a time lets a test stop between two posted callbacks.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void homeShowsTheNameAndTheLatestRequest() {
        MainWindow main = home("1012345678", "Salem@2024");
        assertEquals("سالم عبدالله محمد القحطاني", text(main, R.id.fullName));
        assertEquals("BYN-1446-0002", text(main, R.id.reqNoRM));
        assertEquals("1446/05/12", text(main, R.id.reqDateRM));
        assertEquals("ملغى", text(main, R.id.reqStatusRM));
        // The cancelled status is drawn in colorRed. getCreatedFromResId tells which drawable
        // resource the status ImageView was given, here canceled_req.
        assertEquals(ContextCompat.getColor(main, R.color.colorRed), ((TextView) main.findViewById(R.id.reqStatusRM)).getCurrentTextColor());
        assertEquals(R.drawable.canceled_req,
                shadowOf(((ImageView) main.findViewById(R.id.request_status_image)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.display_all_requests).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emp_info).getVisibility());

        // The latest request is cancelled and the record is not locked, so new request is allowed
        // and starts NewReqMain.
        main.findViewById(R.id.newReqRV).performClick();
        assertEquals(NewReqMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Paused and resumed (not stopped) while home loads its requests again, it still loads them.
        Hawk.delete("no_request");
        main.openMain(main.findViewById(R.id.nav_main));
        main.getSupportFragmentManager().executePendingTransactions();
        StubServer.leaveAndReturn(main, false);
        // PBRM going GONE and the request number reappearing show that the reload finished despite
        // the pause.
        StubServer.waitFor(() -> main.findViewById(R.id.PBRM).getVisibility() == View.GONE);
        assertEquals("BYN-1446-0002", text(main, R.id.reqNoRM));
    }

    @Test
    public void allRequestsListsThemAndOneOpensWithItsAttachment() throws Exception {
        MainWindow main = home("1012345678", "Salem@2024");
        main.findViewById(R.id.display_all_requests).performClick();
        assertTrue(shown(main) instanceof MyRequests);
        closeNotice();
        ListView list = main.findViewById(R.id.myReqLV);
        StubServer.waitFor(() -> list.getAdapter() != null);
        // This person has two requests in the default data. populateItems lays out the list's rows
        // so getChildAt can reach row 1.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("BYN-1444-0001", ((TextView) list.getChildAt(1).findViewById(R.id.reqNoMyReq)).getText().toString());
        assertEquals("مكتمل", ((TextView) list.getChildAt(1).findViewById(R.id.reqStatusMyReq)).getText().toString());

        // Clicking row 0 opens that request's details; top_image going GONE is the sign used here
        // that the details have finished loading.
        shadowOf(list).performItemClick(0);
        assertTrue(shown(main) instanceof MyRequestDetails);
        StubServer.waitFor(() -> main.findViewById(R.id.top_image).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.personalInfoArea).getVisibility());
        assertEquals("سالم عبدالله محمد القحطاني", text(main, R.id.nameMyRPI));
        assertEquals("1405 / 03 / 12", text(main, R.id.DOBMyRPI));
        assertEquals("محاسب", text(main, R.id.jobTitileRJI));
        assertEquals("وزارة الصحة", text(main, R.id.prevouisGovRJI));
        assertEquals("ماجستير", text(main, R.id.qTypeMyRQI));
        // This request carries a rejection reason, so its tab is shown with the reason text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.RejectionReasonTab).getVisibility());
        assertEquals("يوجد ملاحظة على الوظيفة", text(main, R.id.rejectedReasonTV));
        // The qualification tab swaps the areas: personal info goes GONE and qualification info
        // becomes VISIBLE.
        main.findViewById(R.id.qualificationInfoTab).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.personalInfoArea).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.qualificationInfoArea).getVisibility());
        assertEquals("للاطلاع على المرفقات", text(main, R.id.attachmentMyRQI));
        // The attachment goes to the app's own files, so no storage permission is asked for.
        assertNull(shadowOf(main).getLastRequestedPermission());

        // Opening the attachment starts an ACTION_VIEW intent typed application/pdf, whose content
        // URI belongs to the app's file provider authority.
        main.findViewById(R.id.openAttachment).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("sa.gov.dratefen.bayanati.provider", view.getData().getAuthority());
        // Read through the provider (left open: closing it needs java.io opened to Robolectric).
        InputStream in = main.getContentResolver().openInputStream(view.getData());
        // Only the first five bytes are read, which is enough to compare against the PDF header.
        byte[] start = new byte[5];
        in.read(start);
        assertEquals("%PDF-", new String(start, "US-ASCII"));

        // Back from details returns to the list fragment.
        main.findViewById(R.id.back).performClick();
        assertTrue(shown(main) instanceof MyRequests);
    }

    @Test
    public void reviewRequestOpensTheLatestOne() {
        MainWindow main = home("1012345678", "Salem@2024");
        // review_reg goes straight to the latest request's details without the list; the civil ID
        // and major come from that request.
        main.findViewById(R.id.review_reg).performClick();
        assertTrue(shown(main) instanceof MyRequestDetails);
        closeNotice();
        StubServer.waitFor(() -> main.findViewById(R.id.top_image).getVisibility() == View.GONE);
        assertEquals("1012345678", text(main, R.id.civilIdMyRPI));
        assertEquals("إدارة الأعمال", text(main, R.id.majorMyRQI));
        main.findViewById(R.id.back).performClick();
        assertTrue(shown(main) instanceof MainFragment);
        // Back on home, drawn from the cache of the first load.
        assertEquals("BYN-1446-0002", text(main, R.id.reqNoRM));
        assertEquals(View.VISIBLE, main.findViewById(R.id.display_all_requests).getVisibility());
    }

    @Test
    public void employeeInformationShowsTheRecordJobHistoryAndQualifications() throws Exception {
        MainWindow main = home("1012345678", "Salem@2024");
        main.findViewById(R.id.emp_info).performClick();
        assertTrue(shown(main) instanceof EmployeeInformationDetails);
        closeNotice();
        StubServer.waitFor(() -> main.findViewById(R.id.top_image).getVisibility() == View.GONE);
        assertEquals("سالم عبدالله محمد القحطاني", text(main, R.id.nameMyRPI));
        assertEquals("محاسب", text(main, R.id.jobTitileRJI2));
        assertEquals("4521/ت", text(main, R.id.desNoRJI));
        // This person has two qualifications and three history records in the default data. Both
        // lists are filled before the history tab is opened, and no_history_recordR stays GONE
        // because that list is not empty.
        assertEquals(2, ((ListView) main.findViewById(R.id.qualificationLV)).getAdapter().getCount());
        assertEquals(3, ((ListView) main.findViewById(R.id.historyRecordRLV)).getAdapter().getCount());
        main.findViewById(R.id.HistoryRecordTab).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.historyRecordArea).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_history_recordR).getVisibility());

        // Opened again and left once one of the last two replies is in: the other one is dropped.
        main.findViewById(R.id.back).performClick();
        assertTrue(shown(main) instanceof MainFragment);
        main.findViewById(R.id.emp_info).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The fragment is read directly so the test can block on its tasks and read its load
        // flags.
        EmployeeInformationDetails screen = (EmployeeInformationDetails) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // getTask1.get() blocks until the first background task is done, then the looper is
        // stepped only until load_emp_info is set, so the test decides when each result is
        // handled.
        screen.getTask1.get();
        stepUntil(() -> screen.load_emp_info);
        // Both remaining tasks are done, but the looper is stepped only until either flag is set.
        // Back is pressed with the other result still queued, and the test passes only if leaving
        // still ends on MainFragment.
        screen.getTask2.get();
        screen.getTask3.get();
        stepUntil(() -> screen.load_qualification || screen.load_history);
        main.findViewById(R.id.back).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof MainFragment);
    }
}
