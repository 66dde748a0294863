/*
 * Walks the four-step new-request wizard in NewReqMain: personal data, job (JopInfo),
 * qualification and Summary. One test fills every step for an employee with a job record, attaches
 * a PDF, sends the request, and checks that home and the requests list show it with the values
 * sent. The other uses an account without a job record. It checks that each dot and the next
 * button refuse an incomplete step with its toast, that replies arriving after a step is left are
 * dropped, that revisiting steps keeps or clears entries, and that an interrupted send can be
 * redone. The helpers wait for each lookup before typing or selecting, and for the fragment in
 * R.id.container to know the step.
 */
package sa.gov.dratefen.bayanati.NewReq;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CancellationException;

import sa.gov.dratefen.bayanati.DataModel.MyRequest;
import sa.gov.dratefen.bayanati.DataModel.QualificationObj;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewRequestWizardTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void newRequestIsSentAndListed() throws Exception {
        MainWindow home = StubServer.signIn("1012345678", "Salem@2024");
        // reqNoRM having text shows home has loaded before the new-request button is tapped.
        StubServer.waitFor(() -> text(home, R.id.reqNoRM).length() > 0);
        home.findViewById(R.id.newReqRV).performClick();
        NewReqMain wizard = StubServer.follow(home, NewReqMain.class);

        // Personal data: organisation, scale and grade from the lookups, the ID issue data, no special needs.
        choose(wizard, R.id.govPI, "وزارة المالية");
        select(wizard, R.id.slmPI, "سلم رواتب الموظفين العام");
        select(wizard, R.id.mrtbahPI, "المرتبة السابعة");
        ((EditText) wizard.findViewById(R.id.saveNoInput)).setText("1012345678");
        pickDate(wizard, R.id.saveNoDate, 1425, 4, 15);
        choose(wizard, R.id.savePlacePI, "الرياض");
        wizard.findViewById(R.id.noRaidoButton).performClick();
        wizard.findViewById(R.id.next).performClick();

        // Job: the employee's recorded job is loaded; previous service at one organisation is added.
        step(wizard, JopInfo.class);
        // The job step fetches the recorded job, so its fields are checked only once the PBJI
        // progress bar is gone.
        StubServer.waitFor(() -> wizard.findViewById(R.id.PBJI).getVisibility() == View.GONE);
        assertEquals("3", ((Spinner) wizard.findViewById(R.id.degreeJI)).getSelectedItem().toString());
        assertEquals("محاسب", text(wizard, R.id.jobTitleJI));
        // Recorded dates show as year / month / day; the sent request later holds them as 14380101
        // and 14300512.
        assertEquals("1438 / 01 / 01", text(wizard, R.id.hireDate));
        assertEquals("1430 / 05 / 12", text(wizard, R.id.startDate));
        wizard.findViewById(R.id.yesRaidoButton).performClick();
        wizard.findViewById(R.id.prevouisGovJI).performClick();
        // In the previous-organisation dialog, item 0 is ticked and then confirmed with the
        // positive button; Summary later shows it in prevouisGovS.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        StubServer.waitFor(() -> true);
        wizard.findViewById(R.id.next).performClick();

        // Qualification: a bachelor's degree from a Saudi university, with a PDF attached.
        step(wizard, QualificationInfo.class);
        StubServer.waitFor(() -> wizard.findViewById(R.id.QIPB).getVisibility() == View.GONE);
        choose(wizard, R.id.qualiTypeACT, "بكالوريوس");
        choose(wizard, R.id.majorACT, "المحاسبة");
        choose(wizard, R.id.countryACT, "المملكة العربية السعودية");
        ((EditText) wizard.findViewById(R.id.cityACT)).setText("الرياض");
        choose(wizard, R.id.ratingACT, "ممتاز");
        choose(wizard, R.id.universtyACT, "جامعة الملك سعود");
        pickDate(wizard, R.id.gradDate, 1429, 6, 15);
        // attach grants storage access and returns a file URI. The PDF's text is checked later,
        // after decoding, in the saved qualification.
        attach(wizard, "%PDF-1.4 certificate");
        wizard.findViewById(R.id.next).performClick();

        // Summary shows what was entered; a reason and the undertaking send it.
        step(wizard, Summary.class);
        assertEquals("وزارة المالية", text(wizard, R.id.govS));
        assertEquals("3", text(wizard, R.id.degreeS));
        assertEquals("وزارة الصحة", text(wizard, R.id.prevouisGovS));
        assertEquals("المحاسبة", text(wizard, R.id.majorS));
        assertEquals("جامعة الملك سعود", text(wizard, R.id.universityS));
        assertEquals("1429 / 06 / 15", text(wizard, R.id.gradDateS));
        assertEquals("تم إرفاق الملف", text(wizard, R.id.attachmentS));
        // Hawk holds the qualification object that the steps share. Its file content is Base64 and
        // decodes back to the exact text written.
        QualificationObj picked = Hawk.get("qualificationObj");
        assertEquals("%PDF-1.4 certificate", new String(Base64.decode(picked.getFileContent(), Base64.DEFAULT), "UTF-8"));
        assertEquals("pdf", picked.getFileExtention());

        // Back at the qualification step, the saved degree shows the university, not the institution.
        wizard.findViewById(R.id.dot_qual_info).performClick();
        step(wizard, QualificationInfo.class);
        StubServer.waitFor(() -> wizard.findViewById(R.id.QIPB).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.universityLinearLayout).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.institutionLinearLayout).getVisibility());
        wizard.findViewById(R.id.next).performClick();
        step(wizard, Summary.class);
        ((Spinner) wizard.findViewById(R.id.reqReasonS)).setSelection(2);
        StubServer.waitFor(() -> true);
        // Picking a reason opens a dialog, which is closed with ok before the undertaking is
        // ticked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ((CheckBox) wizard.findViewById(R.id.summaryCB)).setChecked(true);
        // The toast is reset so the message read next comes from the send.
        ShadowToast.reset();
        wizard.findViewById(R.id.next).performClick();
        String toast = StubServer.waitForToast();
        assertTrue(toast, toast.startsWith("تم إرسال الطلب بنجاح رقم الطلب :BYN-"));
        // The request number is the part of the toast from BYN- on.
        String number = toast.substring(toast.indexOf("BYN-"));

        // Home shows the new request first; my requests lists it with the values sent.
        MainWindow after = StubServer.follow(wizard, MainWindow.class);
        // Home is checked once its newest request number equals the one just sent.
        StubServer.waitFor(() -> text(after, R.id.reqNoRM).equals(number));
        assertEquals("تحت الاجراء", text(after, R.id.reqStatusRM));
        // selectedReq in Hawk holds the request home now shows; its dates are stored without
        // separators.
        MyRequest shown = Hawk.get("selectedReq");
        assertEquals("وزارة المالية", shown.getPersonalObj().getGov());
        assertEquals("14380101", shown.getJopInfo().getHireDate());
        assertEquals("14300512", shown.getJopInfo().getStartDate());
        assertTrue(shown.getJopInfo().getPrevouisServices().contains("\"OrgID\":101"));
        assertEquals("جامعة الملك سعود", shown.getQualificationObj().getUniversity());
        assertEquals("14290615", shown.getQualificationObj().getGraduationDate());
        after.findViewById(R.id.display_all_requests).performClick();
        StubServer.waitFor(() -> true);
        // Showing all requests first opens a dialog. After ok the list must hold three rows with
        // the new request on top.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ListView list = after.findViewById(R.id.myReqLV);
        StubServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(number, ((TextView) row.findViewById(R.id.reqNoMyReq)).getText().toString());
    }

    @Test
    public void stepsAreGatedAndMistakesRefused() throws Exception {
        NewReqMain wizard = StubServer.follow(StubServer.signIn("1034567890", "Fahad@2024"), NewReqMain.class);
        step(wizard, PersonalInfo.class);
        // The expected messages differ slightly from dot to dot, and each one is matched exactly.
        assertRefused(wizard, R.id.dot_job_info, "الرجاء إكمال البيانات الشخصية أولاً");
        assertRefused(wizard, R.id.dot_qual_info, "الرجاء إكمال البيانات الشخصية ");
        assertRefused(wizard, R.id.dot_summary, "الرجاء إكمال البيانات الشخصية ");
        choose(wizard, R.id.govPI, "وزارة الصحة");
        select(wizard, R.id.slmPI, "سلم رواتب الوظائف الصحية");
        wizard.findViewById(R.id.noRaidoButton).performClick();
        assertRefused(wizard, R.id.next, "الرجاء إدخال المرتبة");
        select(wizard, R.id.mrtbahPI, "أخصائي");
        // Another organisation picked: next waits for its scales instead of keeping the old ones.
        ((AutoCompleteTextView) wizard.findViewById(R.id.govPI)).setText("وزارة المالية");
        // The name is typed without picking it from the list, so its scales never load. next then
        // refuses with data_load rather than keeping the old scale.
        assertRefused(wizard, R.id.next, wizard.getString(R.string.data_load));
        // The original organisation, scale and grade are picked again so that next goes through.
        choose(wizard, R.id.govPI, "وزارة الصحة");
        select(wizard, R.id.slmPI, "سلم رواتب الوظائف الصحية");
        select(wizard, R.id.mrtbahPI, "أخصائي");
        wizard.findViewById(R.id.next).performClick();

        // No job record for this person: the job data is entered by hand.
        step(wizard, JopInfo.class);
        StubServer.waitFor(() -> wizard.findViewById(R.id.PBJI).getVisibility() == View.GONE);
        // Without a job record, JopInfo shows this hint, and every job field below must be filled
        // by hand.
        assertEquals("بياناتك تتطلب تحديث نأمل ادخال البيانات الوظيفية الحالية", text(wizard, R.id.hintMsgJI));
        assertRefused(wizard, R.id.dot_qual_info, "الرجاء إكمال البيانات الوظيفية ");
        assertRefused(wizard, R.id.next, "الرجاء إدخال مقر عمل الإدارة");
        choose(wizard, R.id.workPlaceJI, "مستشفى الملك فهد بالرياض");
        select(wizard, R.id.degreeJI, "2");
        choose(wizard, R.id.jobTitleJI, "طبيب عام");
        pickDate(wizard, R.id.startDate, 1440, 3, 7);
        pickDate(wizard, R.id.hireDate, 1444, 1, 1);
        select(wizard, R.id.workingJI, "على رأس العمل");
        // Every job field is filled but the previous-services question is unanswered, so next
        // still refuses.
        assertRefused(wizard, R.id.next, "الرجاء تحديد إذا كان هناك خدمات السابقة");
        wizard.findViewById(R.id.noRaidoButton).performClick();
        wizard.findViewById(R.id.next).performClick();

        step(wizard, QualificationInfo.class);
        StubServer.waitFor(() -> wizard.findViewById(R.id.QIPB).getVisibility() == View.GONE);
        assertRefused(wizard, R.id.dot_summary, "الرجاء إكمال بيانات المؤهل ");
        assertRefused(wizard, R.id.next, "الرجاء اختيار المؤهل");
        choose(wizard, R.id.qualiTypeACT, "ماجستير");
        // A country other than Saudi Arabia asks for an institution name instead of city and
        // university, so next refuses until institutionET is filled.
        choose(wizard, R.id.countryACT, "مصر");
        choose(wizard, R.id.majorACT, "التمريض");
        choose(wizard, R.id.ratingACT, "جيد جداً");
        assertRefused(wizard, R.id.next, "الرجاء إدخال اسم المؤسسة التعليمية");
        ((EditText) wizard.findViewById(R.id.institutionET)).setText("جامعة القاهرة");
        pickDate(wizard, R.id.gradDate, 1435, 7, 1);
        wizard.findViewById(R.id.next).performClick();
        step(wizard, Summary.class);
        // Summary titles the field as an educational institution, fills it with the institution
        // name and leaves the city empty.
        assertEquals("المؤسسة التعليمية", text(wizard, R.id.universityTitleS));
        assertEquals("جامعة القاهرة", text(wizard, R.id.universityS));
        assertEquals("", text(wizard, R.id.cityS));
        assertEquals("مستشفى الملك فهد بالرياض", text(wizard, R.id.admin_work_place_value));

        // A step left by another dot before its lookups answer drops their replies.
        wizard.findViewById(R.id.dot_personal_info).performClick();
        wizard.getSupportFragmentManager().executePendingTransactions();
        wizard.findViewById(R.id.dot_job_info).performClick();
        wizard.getSupportFragmentManager().executePendingTransactions();
        step(wizard, JopInfo.class);
        StubServer.waitFor(() -> wizard.findViewById(R.id.PBJI).getVisibility() == View.GONE);

        // Once every step is complete, each dot opens its step with what was entered.
        wizard.findViewById(R.id.dot_personal_info).performClick();
        step(wizard, PersonalInfo.class);
        // The grade spinner holding a position past 0 shows the saved personal data was restored.
        StubServer.waitFor(() -> ((Spinner) wizard.findViewById(R.id.mrtbahPI)).getSelectedItemPosition() > 0);
        wizard.findViewById(R.id.dot_job_info).performClick();
        step(wizard, JopInfo.class);
        StubServer.waitFor(() -> wizard.findViewById(R.id.PBJI).getVisibility() == View.GONE);
        assertEquals("طبيب عام", text(wizard, R.id.jobTitleJI));
        assertEquals("2", ((Spinner) wizard.findViewById(R.id.degreeJI)).getSelectedItem().toString());
        wizard.findViewById(R.id.dot_qual_info).performClick();
        step(wizard, QualificationInfo.class);
        StubServer.waitFor(() -> wizard.findViewById(R.id.QIPB).getVisibility() == View.GONE);
        // Picking the same type again keeps what was entered; another type of 1 or 2 clears it all.
        choose(wizard, R.id.qualiTypeACT, "ماجستير");
        assertEquals("جامعة القاهرة", text(wizard, R.id.institutionET));
        // The new type disables the graduation date. Summary then shows an empty date and
        // university and the no-attachment text.
        choose(wizard, R.id.qualiTypeACT, "أمي");
        assertTrue(!wizard.findViewById(R.id.gradDate).isEnabled());
        wizard.findViewById(R.id.next).performClick();
        step(wizard, Summary.class);
        assertEquals("", text(wizard, R.id.gradDateS));
        assertEquals("", text(wizard, R.id.universityS));
        assertEquals("لا يوجد مرفقات", text(wizard, R.id.attachmentS));

        // Sending needs a reason and the undertaking.
        assertRefused(wizard, R.id.next, "الرجاء اختيار سبب إنشاء الطلب");
        ((Spinner) wizard.findViewById(R.id.reqReasonS)).setSelection(1);
        StubServer.waitFor(() -> true);
        // The reason dialog is closed, but the undertaking box is still unticked, so next refuses
        // with its message.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertRefused(wizard, R.id.next, "يرجى الموافقه على التعهد أولاً");
        ((CheckBox) wizard.findViewById(R.id.summaryCB)).setChecked(true);

        // Sending, then another step's dot: the reply finds no summary and is dropped.
        Summary summary = step(wizard, Summary.class);
        wizard.findViewById(R.id.next).performClick();
        wizard.findViewById(R.id.dot_personal_info).performClick();
        wizard.getSupportFragmentManager().executePendingTransactions();
        try {
            // The task's reply lands with no summary shown. Either normal completion or a
            // CancellationException is accepted.
            summary.getTask.get();
        } catch (CancellationException dropped) {
        }
        // The wizard must still be on personal info after that reply.
        step(wizard, PersonalInfo.class);
        // The summary dot opens the summary again, where it is sent.
        wizard.findViewById(R.id.dot_summary).performClick();
        step(wizard, Summary.class);
        ((Spinner) wizard.findViewById(R.id.reqReasonS)).setSelection(1);
        StubServer.waitFor(() -> true);
        ((CheckBox) wizard.findViewById(R.id.summaryCB)).setChecked(true);
        ShadowToast.reset();
        wizard.findViewById(R.id.next).performClick();
        String toast = StubServer.waitForToast();
        String number = toast.substring(toast.indexOf("BYN-"));
        MainWindow home = StubServer.follow(wizard, MainWindow.class);
        // The resent request's number must be the newest one on home.
        StubServer.waitFor(() -> text(home, R.id.reqNoRM).equals(number));
    }

    /** Clicks a view and expects the step to refuse with the message. */
    static void assertRefused(NewReqMain wizard, int id, String message) {
        // The toast is reset first, so a message left from an earlier step cannot satisfy the
        // check.
        ShadowToast.reset();
        Fragment before = wizard.getSupportFragmentManager().findFragmentById(R.id.container);
        wizard.findViewById(id).performClick();
        StubServer.waitFor(() -> true);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // The same fragment instance must still be in the container, which shows the refusal did
        // not change the step.
        assertTrue(before == wizard.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Waits until the wizard shows the given step and returns it. */
    static <T extends Fragment> T step(NewReqMain wizard, Class<T> type) {
        StubServer.waitFor(() -> true);
        assertTrue("not on " + type.getSimpleName() + ": " + ShadowToast.getTextOfLatestToast(),
                type.isInstance(wizard.getSupportFragmentManager().findFragmentById(R.id.container)));
        return type.cast(wizard.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types an entry's full name into an auto-complete box, as offered by its loaded lookup. */
    static void choose(Activity activity, int id, String name) {
        AutoCompleteTextView box = activity.findViewById(id);
        // The box must have an adapter and be enabled, the sign its lookup has loaded, before text
        // is typed.
        StubServer.waitFor(() -> box.getAdapter() != null && box.isEnabled());
        box.setText(name);
        // Then waits until an entry with exactly that text is offered, so a name missing from the
        // lookup never passes.
        StubServer.waitFor(() -> {
            for (int i = 0; i < box.getAdapter().getCount(); i++)
                if (box.getAdapter().getItem(i).toString().equals(name)) return true;
            return false;
        });
    }

    /** Selects the named entry of a spinner once its lookup has loaded. */
    static void select(Activity activity, int id, String name) {
        Spinner spinner = activity.findViewById(id);
        StubServer.waitFor(() -> spinner.getAdapter() != null && spinner.isEnabled());
        // Selects the first entry whose text matches exactly, and fails the test if none does.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(name)) {
                spinner.setSelection(i);
                StubServer.waitFor(() -> true);
                return;
            }
        }
        fail(name + " is not offered");
    }

    /** Opens a date field's Hijri picker and confirms the date. */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        StubServer.pickHijriDate(year, month, day);
    }

    /** Taps attach, grants storage access, and returns a picked PDF from the app's files. */
    static void attach(Activity activity, String content) throws Exception {
        // Registers pdf as application/pdf in Robolectric's MIME map, so the picked file's type
        // can be resolved from its extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        activity.findViewById(R.id.attachFileQI).performClick();
        // The attach click asks for storage permission. Its request code is reused so the granted
        // result goes to that same request.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once access is granted the screen starts a file chooser, which is answered below with
        // the file's URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        File file = new File(activity.getFilesDir(), "certificate.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        // The file is written to the app's files dir and shared through the app's FileProvider
        // authority, giving a content URI like a real picker returns.
        Uri uri = FileProvider.getUriForFile(activity, "sa.gov.dratefen.bayanati.provider", file);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
