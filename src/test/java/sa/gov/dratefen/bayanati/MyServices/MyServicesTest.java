/*
 * Covers the services tab of MainWindow. This includes the service-duration figure and its
 * one-time notice, and five record lists with their rows and detail screens. It also covers the
 * empty messages for an account without records and the return to Login_UI once the token is
 * replaced. Helpers sign in and open the tab, wait until a list's adapter holds an exact row
 * count, read text by id, and build or tap rows through the adapter rather than through the
 * laid-out list.
 */
package sa.gov.dratefen.bayanati.MyServices;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services tab of MainWindow and the screens it opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyServicesTest {
    @Rule
    public StubServer server = new StubServer();

    /** Signs in through Login_UI, waits for MainWindow's first load, then opens the services tab. */
    static MainWindow servicesTab(String civilId, String password) {
        MainWindow main = StubServer.signIn(civilId, password);
        // openMyServices is called directly with the tab button as its argument. twasolRL, one of
        // the menu buttons, being found then signals that the menu is shown.
        main.openMyServices(main.findViewById(R.id.nav_services));
        StubServer.waitFor(() -> main.findViewById(R.id.twasolRL) != null);
        return main;
    }

    /** Taps a button of MyServicesMain and waits until the screen's list holds rows. */
    static ListView openList(MainWindow main, int button, int list, int rows) {
        main.findViewById(button).performClick();
        return listed(main, list, rows);
    }

    /** Waits until the screen's list holds that many rows. */
    static ListView listed(MainWindow main, int list, int rows) {
        // The list view and its adapter may not exist yet, so both are null-checked. The count
        // must equal rows exactly, so a list still filling keeps the wait going.
        StubServer.waitFor(() -> {
            ListView view = main.findViewById(list);
            return view != null && view.getAdapter() != null && view.getAdapter().getCount() == rows;
        });
        // The view is looked up again because the one found inside the lambda is local to it.
        return main.findViewById(list);
    }

    static String text(android.app.Activity screen, int id) {
        // Goes through the window's decor view, so the View overload serves activities and dialogs
        // alike.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        // Passing null as the view to reuse asks the adapter for a new row each call, independent
        // of what the list has on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        // Fires the list's item-click listener for that row and position; the id passed is always
        // 0.
        list.performItemClick(row(list, position), position, 0);
    }

    @Test
    public void serviceDurationShowsThePeriodAndItsNoticeOnce() {
        MainWindow main = servicesTab("1012345678", "Salem@2024");
        assertEquals(View.VISIBLE, main.findViewById(R.id.service_duration_button).getVisibility());
        main.findViewById(R.id.service_duration_button).performClick();
        // The figures are read only after the progress area is gone, that is, once the duration
        // reply is shown.
        StubServer.waitFor(() -> main.findViewById(R.id.service_durationPB_area) != null
                && main.findViewById(R.id.service_durationPB_area).getVisibility() == View.GONE);

        // Hired 1430/05/12 (Hijri): the years are this Hijri year less 1430, or one less before the day.
        int year = Integer.parseInt(text(main, R.id.service_duration_year));
        // Today's Hijri year from UmmalquraCalendar. For example, in 1446 the shown years must be
        // 16, or 15 while 05/12 has not yet come round that year.
        int thisYear = new UmmalquraCalendar().get(Calendar.YEAR);
        assertTrue("years " + year, year == thisYear - 1430 || year == thisYear - 1431);
        // Months and days are the remainder after whole years, so they must stay below 12 and 30.
        assertTrue(Integer.parseInt(text(main, R.id.service_duration_month)) < 12);
        assertTrue(Integer.parseInt(text(main, R.id.service_duration_day)) < 30);

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(main.getString(R.string.emp_info_msg), text(notice.getWindow().getDecorView(), R.id.msg));
        notice.findViewById(R.id.ok).performClick();
        // Pressing ok stores a flag keyed by service_duration_alert_msg followed by the civil ID,
        // so the notice is remembered per person.
        assertTrue(MyPreferences.getInstance(main, main.getString(R.string.data_ws))
                .getBoolean("service_duration_alert_msg1012345678", false));

        // Back to the menu and in again: no second notice.
        main.onBackPressed();
        StubServer.waitFor(() -> main.findViewById(R.id.service_duration_button) != null);
        main.findViewById(R.id.service_duration_button).performClick();
        StubServer.waitFor(() -> main.findViewById(R.id.service_durationPB_area) != null
                && main.findViewById(R.id.service_durationPB_area).getVisibility() == View.GONE);
        // The latest dialog is still the first notice object, which shows no new dialog was shown
        // on the second visit.
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void employeeActionsListThePersonsRecords() {
        MainWindow main = servicesTab("1012345678", "Salem@2024");
        // This account has two employee actions, and openList returns once the adapter holds
        // exactly that many.
        ListView list = openList(main, R.id.tawtheqRL, R.id.employeeActionsLV, 2);
        assertEquals(main.getString(R.string.employeeActions), text(main, R.id.screen_title));
        View first = row(list, 0);
        assertEquals("55012", text(first, R.id.request_number));
        assertEquals("4521/ت", text(first, R.id.decision_number));
        // This list shows dates as year / month / day with spaces around the slashes, unlike the
        // other lists.
        assertEquals("1438 / 01 / 01", text(first, R.id.decision_date));
        assertEquals("ترقية إلى المرتبة السابعة", text(first, R.id.action_name));
        assertEquals("1438 / 01 / 05", text(first, R.id.action_date));
        assertEquals("تم التوثيق", text(first, R.id.request_status));
        assertEquals("علاوة سنوية", text(row(list, 1), R.id.action_name));
    }

    @Test
    public void trainingAndScholarshipListThePersonsRequests() {
        MainWindow main = servicesTab("1012345678", "Salem@2024");
        ListView list = openList(main, R.id.training_scholarshipRL, R.id.trainingScholarshipLV, 2);
        View second = row(list, 1);
        assertEquals("وزارة المالية", text(second, R.id.department));
        assertEquals("ابتعاث خارجي", text(second, R.id.request_type));
        assertEquals("1441/02/20", text(second, R.id.request_date));
        assertEquals("تحت الإجراء", text(second, R.id.request_status));
    }

    @Test
    public void administrativeCommunicationsListThePersonsTransactions() {
        MainWindow main = servicesTab("1012345678", "Salem@2024");
        ListView list = openList(main, R.id.management_connectionsRL, R.id.governmentTransactionsLV, 2);
        View first = row(list, 0);
        assertEquals("39-12874", text(first, R.id.transaction_number));
        assertEquals("1439/06/03", text(first, R.id.transaction_date));
        assertEquals("وزارة المالية", text(first, R.id.transaction_department));
        assertEquals("طلب تعديل بيانات وظيفية", text(first, R.id.transaction_subject));
        assertEquals("منتهية", text(first, R.id.transaction_status));
        // The last update joins the Hijri and the Gregorian date in one string.
        assertEquals("هجري 1439/06/20 - ميلادي 2018/03/08", text(first, R.id.transaction_last_update));
        assertEquals("41-00451", text(row(list, 1), R.id.transaction_number));
    }

    @Test
    public void medicalReportOpensWithItsDetails() {
        MainWindow main = servicesTab("1012345678", "Salem@2024");
        ListView list = openList(main, R.id.medical_reportRL, R.id.medical_reportLV, 2);
        View second = row(list, 1);
        assertEquals("MR-1002", text(second, R.id.MR_number));
        assertEquals("1441/05/10", text(second, R.id.mr_date));
        assertEquals("5 أيام", text(second, R.id.mr_days));
        assertEquals("مستشفى الحمادي", text(second, R.id.mr_org_name));

        // Started again (the user comes back), a row tapped before the list reloads still opens.
        main.getSupportFragmentManager().findFragmentById(R.id.container).onStart();
        tapRow(list, 1);
        StubServer.waitFor(() -> main.findViewById(R.id.request_numberMRD) != null);
        assertEquals(main.getString(R.string.mr_details), text(main, R.id.screen_title));
        // The details screen shows MR-1002, so the tap opened the second report.
        assertEquals("MR-1002", text(main, R.id.request_numberMRD));
        assertEquals("88341", text(main, R.id.MRN_MRD));
        assertEquals("سالم عبدالله محمد القحطاني", text(main, R.id.mr_fnMRD));
        assertEquals("5 أيام", text(main, R.id.mr_slXdaysMRD));
        assertEquals("1441/05/14", text(main, R.id.mr_to_dateMRD));
        assertEquals("د. سلمان ناصر الدوسري", text(main, R.id.mr_doctor_nameMRD));
        assertEquals("أخصائي عظام", text(main, R.id.mr_alternate_doctor_positionMRD));

        // Back returns to the list.
        main.onBackPressed();
        // Back leaves the details, and the wait passes once the report list view can be found
        // again.
        StubServer.waitFor(() -> main.findViewById(R.id.medical_reportLV) != null);
    }

    @Test
    public void contactRequestOpensWithItsNote() {
        MainWindow main = servicesTab("1012345678", "Salem@2024");
        ListView list = openList(main, R.id.twasolRL, R.id.twasolLV, 2);
        View first = row(list, 0);
        assertEquals("4410071", text(first, R.id.request_number));
        assertEquals("استفسار عن تاريخ الترقية", text(first, R.id.request_subject));
        assertEquals("تم الرد", text(first, R.id.request_status));
        assertEquals("1441/03/02", text(first, R.id.request_dateTI));

        tapRow(list, 0);
        StubServer.waitFor(() -> main.findViewById(R.id.reply_area_details) != null
                && main.findViewById(R.id.reply_area_details).getVisibility() == View.VISIBLE);
        assertEquals("استفسار", text(main, R.id.request_type));
        assertEquals("أرجو إفادتي بموعد استحقاق الترقية القادمة", text(main, R.id.request_details));
        assertEquals("موعد الاستحقاق بعد إكمال أربع سنوات في المرتبة الحالية", text(main, R.id.request_reply));
        assertEquals("1441/03/05 10:20", text(main, R.id.reply_date_twasol));

        // The second request has no note yet: its reply block is hidden.
        main.onBackPressed();
        // After back, the list is looked up and awaited again before a row is tapped.
        list = listed(main, R.id.twasolLV, 2);
        tapRow(list, 1);
        StubServer.waitFor(() -> main.findViewById(R.id.reply_area) != null
                && main.findViewById(R.id.reply_area).getVisibility() == View.GONE);
        assertEquals("شكوى", text(main, R.id.request_type));
        assertEquals(View.GONE, main.findViewById(R.id.reply_area_details).getVisibility());
    }

    @Test
    public void personWithoutRecordsSeesTheEmptyMessages() {
        // This account has no records of any kind, so every screen must show its empty message.
        MainWindow main = servicesTab("1034567890", "Fahad@2024");
        // No integrated request and an unlocked record: no service-duration button, its message instead.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.service_duration_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_SD_msg).getVisibility());

        // Each entry holds the menu button, the empty-message view that must become visible, and
        // the list area that must be gone.
        int[][] screens = {
                {R.id.tawtheqRL, R.id.no_employee_actions, R.id.employee_actions_list_area},
                {R.id.training_scholarshipRL, R.id.no_training_and_scholarship, R.id.training_and_scholarship_area},
                {R.id.management_connectionsRL, R.id.no_government_transactions_msg_area, R.id.government_transactions_list_area},
                {R.id.medical_reportRL, R.id.no_medical_report_msg_area, R.id.medical_report_area},
                {R.id.twasolRL, R.id.no_twasol_msg_area, R.id.twasol_list_area}};
        for (int[] screen : screens) {
            main.findViewById(screen[0]).performClick();
            // The wait passes once that screen's empty message is visible.
            StubServer.waitFor(() -> main.findViewById(screen[1]) != null
                    && main.findViewById(screen[1]).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, main.findViewById(screen[2]).getVisibility());
            main.onBackPressed();
            // Back to the menu; twasolRL being found again means the next button can be clicked.
            StubServer.waitFor(() -> main.findViewById(R.id.twasolRL) != null);
        }
    }

    @Test
    public void expiredSessionGoesBackToLogin() {
        MainWindow main = servicesTab("1012345678", "Salem@2024");
        ListView list = openList(main, R.id.twasolRL, R.id.twasolLV, 2);
        // The token is replaced after the list has loaded, so only tapping a row meets the expired
        // session.
        MyPreferences.getInstance(main, main.getString(R.string.data_ws)).putString("Token", "expired");

        tapRow(list, 0);
        assertEquals(Login_UI.class.getName(), StubServer.waitForStart(main).getComponent().getClassName());
        // The redirect comes with the session-expired toast.
        assertEquals("انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", StubServer.waitForToast());

        int[] buttons = {R.id.tawtheqRL, R.id.training_scholarshipRL, R.id.management_connectionsRL,
                R.id.medical_reportRL, R.id.twasolRL, R.id.service_duration_button};
        // The tab is reopened, then each button in turn, service_duration_button included, must
        // redirect to Login_UI. Back returns to the menu for the next button.
        main.openMyServices(main.findViewById(R.id.nav_services));
        for (int button : buttons) {
            StubServer.waitFor(() -> main.findViewById(button) != null);
            main.findViewById(button).performClick();
            assertEquals(Login_UI.class.getName(), StubServer.waitForStart(main).getComponent().getClassName());
            main.onBackPressed();
        }
    }
}
