/*
 * Drives the app's technical-support screens end to end under Robolectric, against a StubServer
 * rule that serves the web API and logs each request line. Each test signs in and opens the
 * support tab through supportTab, then waits on the ticket list with tickets before it taps rows,
 * pulls to refresh or fills the new-request form. Every helper polls with StubServer.waitFor
 * instead of assuming that background loads have finished. The attachment helpers return a
 * FileProvider URI as the picker's result and read back whatever a VIEW intent points at, so
 * uploaded and downloaded bytes can be compared. Server state changed by one step, such as a
 * ticket added by another session or a replaced token, is what the later steps of the same test
 * see.
 */
package sa.gov.dratefen.bayanati.TechnicalSupport;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CancellationException;

import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The support tab of MainWindow, a ticket's details and a new ticket, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TechnicalSupportTest {
    /**
     * JUnit creates a test instance for each method, so each test gets its own StubServer and
     * request log; two separate tests both expect their new ticket to be numbered 303.
     */
    @Rule
    public StubServer server = new StubServer();

    /**
     * The toast text the last test expects once the app reacts to a refused token.
     */
    static final String EXPIRED = "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى";

    /** Signs in through Login_UI, waits for MainWindow's first load, then opens the support tab. */
    static MainWindow supportTab(String civilId, String password) {
        MainWindow main = StubServer.signIn(civilId, password);
        main.openSupport(main.findViewById(R.id.nav_ts));
        return main;
    }

    /** Waits until the list shows that many tickets. */
    static ListView tickets(MainWindow main, int count) {
        // Both conditions must hold: the adapter must report exactly count rows and the requests
        // area must be visible. A null list or adapter means the screen has not been built or
        // loaded yet.
        StubServer.waitFor(() -> {
            ListView list = main.findViewById(R.id.technicalSupportRequestsLV);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count
                    && main.findViewById(R.id.technical_support_requests_area).getVisibility() == View.VISIBLE;
        });
        // The list is looked up again after the wait because the ListView found inside the lambda
        // is not kept.
        return main.findViewById(R.id.technicalSupportRequestsLV);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static View row(ListView list, int position) {
        // Builds a new row with no recycled view, so the assertions read exactly what the adapter
        // binds for that position.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a ticket and waits until its details have loaded. */
    static void openTicket(MainWindow main, ListView list, int position) {
        // The click needs a row view; the id argument is 0 for every row.
        list.performItemClick(row(list, position), position, 0);
        // The details have loaded once their progress area is GONE; the null check covers the
        // moment before the details layout exists.
        StubServer.waitFor(() -> main.findViewById(R.id.ts_detailsPB_area) != null
                && main.findViewById(R.id.ts_detailsPB_area).getVisibility() == View.GONE);
    }

    /** The swipe gesture's end: SwipeRefreshLayout calls its listener. */
    static void pullToRefresh(MainWindow main) {
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_container);
        // Calls the listener kept in SwipeRefreshLayout's private mListener field directly,
        // because no touch gesture is played here; this depends on that field's name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** The user allows the permission the screen asks for. */
    static void allow(MainWindow main, String permission) {
        // Matching the first requested permission keeps a request for a different permission from
        // being answered by mistake.
        StubServer.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null
                && shadowOf(main).getLastRequestedPermission().requestedPermissions[0].equals(permission));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).grantPermissions(request.requestedPermissions);
        // What the system's delivery of the answer does before the callback: the next request may follow.
        ReflectionHelpers.setField(Activity.class, main, "mHasCurrentPermissionsRequest", false);
        // The results array has a single entry, so this helper handles requests that name exactly
        // one permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The user taps attach, allows reading storage and picks the file from a document provider. */
    static void pick(MainWindow main, File file) {
        main.findViewById(R.id.attchment_button).performClick();
        allow(main, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Attach starts a chooser; the GET_CONTENT intent the app built is carried inside it as
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result is delivered for the chooser intent, so the activity receives it with the
        // request code it used; the data is a content URI, as a document provider would return.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(main, "sa.gov.dratefen.bayanati.provider", file)));
    }

    /** Taps the attachment and returns the bytes of the file the VIEW intent opens. */
    static byte[] openAttachment(MainWindow main, String type) throws Exception {
        main.findViewById(R.id.attchmentFileArea).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // Every attachment opened in these tests is expected at this single URI, whatever its
        // type.
        assertEquals(Uri.parse("content://sa.gov.dratefen.bayanati.provider/files/bayanati"), view.getData());
        // Without the read-grant flag, the receiving viewer could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = main.getContentResolver().openInputStream(view.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1; the 27-byte PDF in the third test
            // arrives in one read.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Opens the new-request screen from the list and fills in the form. */
    static void newRequest(MainWindow main, String subject, String details) {
        main.findViewById(R.id.newReqRV).performClick();
        // The form replaces the list, so the helper waits until the subject field exists before
        // filling it in.
        StubServer.waitFor(() -> main.findViewById(R.id.tech_support_request_subject) != null);
        ((EditText) main.findViewById(R.id.tech_support_request_subject)).setText(subject);
        ((EditText) main.findViewById(R.id.tech_support_request_details)).setText(details);
    }

    /** Another session of the same person adds a ticket (as the app's own body does). */
    void ticketFromElsewhere(MainWindow main, String subject) throws Exception {
        // Reuses the token stored at sign-in so the server files the ticket under the same person;
        // the default is an empty string if none is stored.
        String token = MyPreferences.getInstance(main, main.getString(R.string.data_ws)).getString("Token", "");
        HttpURLConnection connection = (HttpURLConnection)
                new URL(server.address + "/EmpDataMobileService/api/support/add-request").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            // The JSON is built by concatenation, so the subject passed in must contain no quote
            // or backslash.
            out.write(("{\"RequestSubject\":\"" + subject + "\",\"RequestDetails\":\"-\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request; a 200 means the ticket exists on the
        // server before the app is asked to reload.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void supportTabListsTheTicketsAndPullToRefreshReloads() throws Exception {
        MainWindow main = supportTab("1012345678", "Salem@2024");
        ListView list = tickets(main, 2);
        assertEquals(main.getString(R.string.technical_support), text(main, R.id.screen_title));
        View first = row(list, 0);
        assertEquals("301", text(first, R.id.technical_support_request_number));
        assertEquals("تعذر عرض المرفق", text(first, R.id.technical_support_request_subject));
        assertEquals("مكتمل", text(first, R.id.technical_support_request_status));
        assertEquals("1441/02/02", text(first, R.id.technical_support_request_date));
        assertEquals(main.getColor(R.color.colorGreen),
                ((TextView) first.findViewById(R.id.technical_support_request_status)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorYellow),
                ((TextView) row(list, 1).findViewById(R.id.technical_support_request_status)).getCurrentTextColor());

        // A ticket sent from elsewhere: the cached list (Hawk TSrequests) is shown until a pull to refresh.
        ticketFromElsewhere(main, "من جهاز آخر");
        // Switching away and back rebuilds the tab, but the list still has 2 rows because it is
        // shown from the cache.
        main.openMain(main.findViewById(R.id.nav_main));
        main.openSupport(main.findViewById(R.id.nav_ts));
        tickets(main, 2);
        pullToRefresh(main);
        list = tickets(main, 3);
        assertEquals("من جهاز آخر", text(row(list, 2), R.id.technical_support_request_subject));
        // Exactly two GETs of the list: one when the tab first opened and one for the pull, so the
        // tab switch did not reach the server.
        assertEquals(2, server.log.stream().filter(l -> l.startsWith("GET /EmpDataMobileService/api/support/requests ->")).count());

        // A second pull while the first reload runs replaces it: no ticket is listed twice.
        TechnicalSupportRequests screen = (TechnicalSupportRequests) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The first pull starts a reload task; its reference is captured before the second pull
        // replaces screen.getTask.
        pullToRefresh(main);
        CustomTask running = screen.getTask;
        pullToRefresh(main);
        try {
            // The replaced task either finishes or ends with CancellationException, which the test
            // accepts.
            running.get();
        } catch (CancellationException replaced) {
        }
        screen.getTask.get();
        StubServer.waitFor(() -> true);
        // If both reloads had appended their results the count would be 6; it must stay at 3.
        assertEquals(3, ((ListView) main.findViewById(R.id.technicalSupportRequestsLV)).getAdapter().getCount());
    }

    @Test
    public void ticketOpensWithItsNoteTimeAndAttachment() throws Exception {
        MainWindow main = supportTab("1012345678", "Salem@2024");
        openTicket(main, tickets(main, 2), 0);
        assertEquals("تعذر عرض المرفق", text(main, R.id.requestSubjectTSRD));
        assertEquals("لا يظهر مرفق طلبي السابق عند فتحه", text(main, R.id.technical_support_request_details));
        assertEquals("1441/02/02", text(main, R.id.technical_support_request_details_date));
        assertEquals("09:12:40", text(main, R.id.technical_support_request_details_time));
        assertEquals(View.VISIBLE, main.findViewById(R.id.responseAreaTSRD).getVisibility());
        assertEquals("تم إصلاح المشكلة، الرجاء المحاولة مرة أخرى", text(main, R.id.technical_support_request_details_reply));

        // The attachment goes to the app's own files, with no storage permission, and opens in a viewer.
        assertNull(shadowOf(main).getLastRequestedPermission());
        // The downloaded attachment must open as a PDF through the provider URI.
        byte[] pdf = openAttachment(main, "application/pdf");
        // Only the PDF header is checked, because the rest of the fixture's bytes are not
        // asserted.
        assertTrue(new String(pdf, StandardCharsets.US_ASCII).startsWith("%PDF-1.4"));

        // The other ticket: no note, no attachment.
        main.onBackPressed();
        // Back returns to the list, which is waited on again before the second row is tapped.
        openTicket(main, tickets(main, 2), 1);
        assertEquals("13:45:00", text(main, R.id.technical_support_request_details_time));
        assertEquals(View.GONE, main.findViewById(R.id.responseAreaTSRD).getVisibility());
        assertEquals("لايوجد مرفقات", text(main, R.id.attachTitleTSRD));
    }

    @Test
    public void newTicketWithAFileIsSentListedAndItsFileOpens() throws Exception {
        MainWindow main = supportTab("1012345678", "Salem@2024");
        tickets(main, 2);
        newRequest(main, "المرفق لا يرفع", "أرفقت صورة الخطأ");

        // The user picks a PDF from a document provider.
        byte[] content = "%PDF-1.4 scanned error page".getBytes(StandardCharsets.US_ASCII);
        // The file is written under getFilesDir, whose URIs here take the files/ path that
        // FileProvider serves.
        File picked = new File(main.getFilesDir(), "error.pdf");
        Files.write(picked.toPath(), content);
        pick(main, picked);
        assertEquals(main.getString(R.string.attachment_file_msg), text(main, R.id.fileTVTS));
        // Clears the chooser that was already started, so that openAttachment later reads the VIEW
        // intent.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.send).performClick();
        // The success toast carries the new ticket's number, 303.
        assertEquals("تم انشاء الطلب بنجاح رقم الطلب :303", StubServer.waitForToast());

        // Back on the list, which loads again from the stand-in.
        ListView list = tickets(main, 3);
        assertEquals("303", text(row(list, 2), R.id.technical_support_request_number));
        assertEquals("قيد المعالجة", text(row(list, 2), R.id.technical_support_request_status));
        openTicket(main, list, 2);
        assertEquals("أرفقت صورة الخطأ", text(main, R.id.technical_support_request_details));
        // The server sets the time when the ticket is created, so only its hh:mm:ss shape is
        // checked.
        assertTrue(text(main, R.id.technical_support_request_details_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The bytes sent with the ticket must come back unchanged when its attachment is opened.
        assertArrayEquals(content, openAttachment(main, "application/pdf"));
    }

    @Test
    public void firstTicketWithoutAttachmentReplacesTheEmptyMessage() throws Exception {
        MainWindow main = supportTab("1034567890", "Fahad@2024");
        // This account has no tickets: the empty message is shown and the list area is hidden.
        StubServer.waitFor(() -> main.findViewById(R.id.no_technical_support_requests) != null
                && main.findViewById(R.id.no_technical_support_requests).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.technical_support_requests_area).getVisibility());

        newRequest(main, "استفسار", "كيف أحدث بياناتي؟");
        // A file of a refused type is not sent.
        File notes = new File(main.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "ملاحظات".getBytes(StandardCharsets.UTF_8));
        // Registering the txt mapping makes the file resolve to text/plain, so the refusal is
        // about its type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        pick(main, notes);
        assertEquals("صيغة الملف لاتتطابق مع الشروط", ShadowToast.getTextOfLatestToast());
        // Clears the refusal toast so that the next toast read is the success message.
        ShadowToast.reset();
        main.findViewById(R.id.send).performClick();
        // The ticket is still sent, with no attachment, after the refused file.
        assertEquals("تم انشاء الطلب بنجاح رقم الطلب :303", StubServer.waitForToast());
        ListView list = tickets(main, 1);
        assertEquals(View.GONE, main.findViewById(R.id.no_technical_support_requests).getVisibility());
        openTicket(main, list, 0);
        assertEquals("استفسار", text(main, R.id.requestSubjectTSRD));
        assertEquals("لايوجد مرفقات", text(main, R.id.attachTitleTSRD));
    }

    @Test
    public void emptyFieldsAreRefusedAndAnExpiredSessionGoesBackToLogin() throws Exception {
        MainWindow main = supportTab("1012345678", "Salem@2024");
        ListView list = tickets(main, 2);

        newRequest(main, "", "تفاصيل");
        main.findViewById(R.id.send).performClick();
        // With both fields checked, the subject is refused first.
        assertEquals("الرجاء ادخال موضوع الطلب", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.tech_support_request_subject)).setText("موضوع");
        ((EditText) main.findViewById(R.id.tech_support_request_details)).setText("");
        main.findViewById(R.id.send).performClick();
        assertEquals("الرجاء ادخال تفاصيل الطلب", ShadowToast.getTextOfLatestToast());
        // Neither refused form reached the server.
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("POST /EmpDataMobileService/api/support/add-request")));

        // The session ends: sending, a ticket's details and a refresh all lead back to login.
        MyPreferences.getInstance(main, main.getString(R.string.data_ws)).putString("Token", "expired");
        ((EditText) main.findViewById(R.id.tech_support_request_details)).setText("تفاصيل");
        // The server refuses the replaced token, and the app is expected to start Login_UI.
        main.findViewById(R.id.send).performClick();
        // waitForStart returns the next started intent, whose component must be the login screen.
        assertEquals(Login_UI.class.getName(), StubServer.waitForStart(main).getComponent().getClassName());
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        // The list still shows 2 rows even with the expired token, so this view comes from the
        // cache, not from the server.
        list = tickets(main, 2);
        // openTicket is not used here because the details never finish loading; the app goes to
        // login instead.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(Login_UI.class.getName(), StubServer.waitForStart(main).getComponent().getClassName());

        main.onBackPressed();
        tickets(main, 2);
        // A refresh is the third request with the expired token and must also lead back to login.
        pullToRefresh(main);
        assertEquals(Login_UI.class.getName(), StubServer.waitForStart(main).getComponent().getClassName());
    }
}
