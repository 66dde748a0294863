/*
 * Shows the details of one saved request inside a MainWindow. onStart calls init once to bind
 * views and read the selected request from Hawk storage, then starts a CustomTask that fetches
 * that request by id. onTaskCompleted parses the JSON reply into PersonalObj, JobObj and
 * QualificationObj, and setViewValue copies them into the views and wires the collapsible
 * sections. If the reply carries an attachment, set_file decodes its Base64 content to a file and
 * enables tapping to open it, sometimes only after a storage permission request. The load flag is
 * set only after a full successful parse and keeps later onStart calls from repeating the work.
 */
package sa.gov.dratefen.bayanati.BayanatiMain;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.JobObj;
import sa.gov.dratefen.bayanati.DataModel.MyRequest;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.DataModel.QualificationObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * Implements onTaskComplete so the CustomTask started in onStart reports back through
 * onTaskCompleted, with type 2 marking this request-details fetch.
 */
public class MyRequestDetails extends Fragment implements onTaskComplete {
    TextView civilId, name, dob, dobPlace, gov, scale, grade, geneder, nationality;
    TextView saveNo, saveDate, savePlace, workPlace, incNo, incDate, decNo, decDate, gradationDate;
    TextView specialNeedsTitle, specialNeeds;
    TextView isWorking, hireDate, startDate, jobTitle, previousGovs;
    TextView jobNo, jobAdminWorkPlace;
    TextView attachment;
    TextView gov_job, scale_job, grade_job;
    TextView qualificationType, major, university, country, city, grade_qualification, step;
    TextView universityTitle;
    LinearLayout cityArea, jobInfoArea, personalInfoArea, preArea,rejectionReasonArea;
    LinearLayout extraData, qualificationArea, toHideData;
    LinearLayout personalInfoButton, jobInfoButton, qualificationButton,rejectionReasonButton;
    /**
     * preSelectedButton, preSelectedTitle and preSelectedArrow hold the content area, header and
     * arrow of the one expanded section, and are all null when none is open; only expandOrCollapse
     * changes them.
     */
    LinearLayout preSelectedButton = null;
    LinearLayout preSelectedTitle = null;
    ImageView personalArrow, jobInfoArrow, qualificationArrow,rejectionReasonArrow,attachImage, preSelectedArrow = null;
    RelativeLayout PB, openAttachment;
    TextView rejectedReasonTV;
    MyRequest myRequestObj;
    JobObj jobObj;
    PersonalObj personalObj;
    QualificationObj qualificationObj;
    BayanatiWS bayanatiWs;
    MyPreferences preferences;
    ConnectionCheck connectionCheck;
    CustomTask getTask;
    /**
     * True only between starting getTask in onStart and the callback in onTaskCompleted, so onStop
     * never touches a null or finished task through this flag.
     */
    boolean checkTask = false;
    /**
     * The same code is matched in onRequestPermissionsResult to tie the permission answer back to
     * the pending attachment write.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 88;
    /**
     * fileName, fileContent and fileExtension are filled from the QualificationAttachment object;
     * fileType is copied from fileExtension only after set_file has written the file.
     */
    String fileType, fileName, fileContent, fileExtension;
    File file;
    /**
     * Stays null until set_file succeeds; it is then a content URI on API 24 and above, or a file
     * URI below.
     */
    Uri path = null;
    /**
     * click turns true only at the end of a successful set_file, so the open-attachment tap does
     * nothing before that; load turns true only after a complete parse in onTaskCompleted.
     */
    boolean click = false, load = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are not looked up here; init finds them later through getActivity().findViewById,
        // which works because onStart runs after this layout is attached to the activity.
        View layout = inflater.inflate(R.layout.my_request_details, container, false);

        return layout;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the setup and fetch only until one load has succeeded; returning to this fragment
        // after that keeps the filled views.
        if (!load) {
            ((MainWindow) getActivity()).setTitle("استعراض البيانات");
            ((MainWindow) getActivity()).forceRTLIfSupported();
            ((MainWindow) getActivity()).initBack(View.VISIBLE);
            init();

            // When offline only a toast is shown; load stays false, so the next onStart tries
            // again.
            if (ConnectionCheck.CheckConnectionStatus(getActivity())) {
                PB.setVisibility(View.VISIBLE);
                // Disables the section headers so nothing can be expanded before the data arrives;
                // they are re-enabled only on a 200 reply.
                disable_enable(false);
                // Marks a fetch as in flight so onStop knows getTask exists and can be cancelled.
                checkTask = true;
                // The URL is the third domain plus the get-request path, the request id is passed
                // as "/" plus the id, type 2 tags the reply, and the saved token is sent, or ""
                // when none is stored.
                getTask = new CustomTask(this, bayanatiWs.getDomain3() + bayanatiWs.getGetReq(), "/" + myRequestObj.getId(), 2, preferences.getString("Token", ""));
                getTask.execute();
            } else {
                Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds all views from the host activity, loads the selected request, shows the rejection
     * section only for rejected requests, creates the helpers the fetch needs, and shows a
     * one-time info dialog per civil ID.
     */
    void init() {
        personalInfoButton = (LinearLayout) getActivity().findViewById(R.id.personalInfoTab);
        personalArrow = (ImageView) getActivity().findViewById(R.id.personalInfoArrow);
        personalInfoArea = (LinearLayout) getActivity().findViewById(R.id.personalInfoArea);


        jobInfoButton = (LinearLayout) getActivity().findViewById(R.id.jobInfoTab);
        jobInfoArrow = (ImageView) getActivity().findViewById(R.id.jobInfoArrow);
        jobInfoArea = (LinearLayout) getActivity().findViewById(R.id.jobInfoArea);

        qualificationButton = (LinearLayout) getActivity().findViewById(R.id.qualificationInfoTab);
        qualificationButton.setVisibility(View.VISIBLE);
        qualificationArrow = (ImageView) getActivity().findViewById(R.id.qualificationArrow);
        qualificationArea = (LinearLayout) getActivity().findViewById(R.id.qualificationInfoArea);

        rejectionReasonButton=(LinearLayout)getActivity().findViewById(R.id.RejectionReasonTab);
        rejectionReasonArrow=(ImageView)getActivity().findViewById(R.id.RejectionReasonArrow);
        rejectionReasonArea=(LinearLayout)getActivity().findViewById(R.id.RejectionReasonArea);

        PB = (RelativeLayout) getActivity().findViewById(R.id.top_image);
        openAttachment = (RelativeLayout) getActivity().findViewById(R.id.openAttachment);
        civilId = (TextView) getActivity().findViewById(R.id.civilIdMyRPI);
        name = (TextView) getActivity().findViewById(R.id.nameMyRPI);
        dob = (TextView) getActivity().findViewById(R.id.DOBMyRPI);
        dobPlace = (TextView) getActivity().findViewById(R.id.DOBPlaceMyRPI);
        gov = (TextView) getActivity().findViewById(R.id.govMyRPI);
        scale = (TextView) getActivity().findViewById(R.id.slmMyRPI);
        grade = (TextView) getActivity().findViewById(R.id.mrtbahMyRPI);
        geneder = (TextView) getActivity().findViewById(R.id.genderMyRPI);
        nationality = (TextView) getActivity().findViewById(R.id.nationalityMyRPI);
        saveDate = (TextView) getActivity().findViewById(R.id.saveDateMyRPI);
        saveNo = (TextView) getActivity().findViewById(R.id.saveNoMyRPI);
        savePlace = (TextView) getActivity().findViewById(R.id.savePlaceMyRPI);
        specialNeeds = (TextView) getActivity().findViewById(R.id.specialNeedsRPI);
        specialNeedsTitle = (TextView) getActivity().findViewById(R.id.specialNeedsTitle);
        specialNeedsTitle.setVisibility(View.VISIBLE);
        specialNeeds.setVisibility(View.VISIBLE);

        jobTitle = (TextView) getActivity().findViewById(R.id.jobTitileRJI);
        hireDate = (TextView) getActivity().findViewById(R.id.hireDateRJI);
        startDate = (TextView) getActivity().findViewById(R.id.startDateRJI);
        isWorking = (TextView) getActivity().findViewById(R.id.statusRJI);
        previousGovs = (TextView) getActivity().findViewById(R.id.prevouisGovRJI);


        gov_job = (TextView) getActivity().findViewById(R.id.govRJI);
        scale_job = (TextView) getActivity().findViewById(R.id.slmRJI);
        grade_job = (TextView) getActivity().findViewById(R.id.mrtbahRJI);
        step = (TextView) getActivity().findViewById(R.id.degreeRJI);
        incDate = (TextView) getActivity().findViewById(R.id.IncidentDateRJI);
        incNo = (TextView) getActivity().findViewById(R.id.IncidentRJI);
        decDate = (TextView) getActivity().findViewById(R.id.desDateRJI);
        decNo = (TextView) getActivity().findViewById(R.id.desNoRJI);
        workPlace = (TextView) getActivity().findViewById(R.id.workPlaceRJI);
        preArea = (LinearLayout) getActivity().findViewById(R.id.prevouisAreaAndWorkPlaceRJI);
        extraData = (LinearLayout) getActivity().findViewById(R.id.extraDataArea);
        toHideData = (LinearLayout) getActivity().findViewById(R.id.toHideData);
        jobNo=(TextView)getActivity().findViewById(R.id.jobNoRJI);
        jobAdminWorkPlace=(TextView)getActivity().findViewById(R.id.jobAdminWorkPlaceRJI);



        qualificationType = (TextView) getActivity().findViewById(R.id.qTypeMyRQI);
        major = (TextView) getActivity().findViewById(R.id.majorMyRQI);
        university = (TextView) getActivity().findViewById(R.id.universityMyRQI);
        country = (TextView) getActivity().findViewById(R.id.countryMyRQI);
        city = (TextView) getActivity().findViewById(R.id.cityMyRQI);
        grade_qualification = (TextView) getActivity().findViewById(R.id.ratingMyQRI);
        gradationDate = (TextView) getActivity().findViewById(R.id.gradDateMyRQI);
        attachment = (TextView) getActivity().findViewById(R.id.attachmentMyRQI);
        universityTitle=(TextView)getActivity().findViewById(R.id.universityTitleMyReqQI);
        attachImage = (ImageView) getActivity().findViewById(R.id.attachIVMyRQI);
        cityArea=(LinearLayout)getActivity().findViewById(R.id.cityMyRQIArea);


        rejectedReasonTV=(TextView)getActivity().findViewById(R.id.rejectedReasonTV);

//-----------My Request Object from local storage-----------
        Hawk.init(getActivity()).build();
        // Must already hold a MyRequest under "selectedReq"; its id drives the fetch in onStart
        // and its status picks whether the rejection section is shown.
        myRequestObj = Hawk.get("selectedReq");
        // Status "5" shows the rejection header and puts the stored reason in its text; any other
        // status hides that header.
        if(myRequestObj.getReqStatusId().equals("5")) {
            rejectionReasonButton.setVisibility(View.VISIBLE);
            rejectedReasonTV.setText(myRequestObj.getRejectedReason());
        }
        else
            rejectionReasonButton.setVisibility(View.GONE);
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        // preferences and bayanatiWs are created here, which is why onStart calls init before it
        // builds the CustomTask that reads both.
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // The key is a fixed prefix plus the stored civil ID, so each user sees the dialog once;
        // for civil ID "123" the key is "bayanati_info_alert_msg123".
        if (!preferences.containsKey("bayanati_info_alert_msg" + preferences.getString("civilID", ""))) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the OK button closes it, and that button is also the only
            // place the shown flag is saved.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog);
            TextView msg = (TextView) dialog.findViewById(R.id.msg);
            msg.setText(R.string.my_requests_msg);
            RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.ok);
            // if the OK button is clicked, remember the alert was shown and close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.putBoolean("bayanati_info_alert_msg" + preferences.getString("civilID", ""), true);
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Called from onTaskCompleted once the three data objects exist; copies them into the views,
     * formats dates, opens the personal section and attaches every click listener.
     */
    void setViewValue() {
        civilId.setText(personalObj.getCivilID());
        name.setText(personalObj.getName());
        // An 8-character date is split into year, month and day; "12345678" becomes "1234 / 56 /
        // 78". Any other length, including empty, is shown as it is.
        if (personalObj.getDOB().length() == 8)
            dob.setText(personalObj.getDOB().substring(0, 4) + " / " + personalObj.getDOB().substring(4, 6) + " / " + personalObj.getDOB().substring(6, 8));
        else
            dob.setText(personalObj.getDOB());
        dobPlace.setText(personalObj.getDOBPlace());
        gov.setText(personalObj.getGov());
        scale.setText(personalObj.getScale());
        grade.setText(personalObj.getGrade());
        // Gender "1" gets one fixed label; any other value, including the empty default, gets the
        // other.
        if (personalObj.getGeneder().equals("1"))
            geneder.setText("ذكر");
        else
            geneder.setText("أنثى");
        nationality.setText(personalObj.getNationality());
        savePlace.setText(personalObj.getSavePlace());
        saveNo.setText(personalObj.getSaveNo());
        if (personalObj.getSaveDate().length() == 8)
            saveDate.setText(personalObj.getSaveDate().substring(0, 4) + " / " + personalObj.getSaveDate().substring(4, 6) + " / " + personalObj.getSaveDate().substring(6, 8));
        else
            saveDate.setText(personalObj.getSaveDate());
        // An empty value leaves the layout text in place; otherwise "true" in any letter case
        // shows the yes label and anything else the no label, matching the "true"/"false" strings
        // checkNull makes for booleans.
        if (!personalObj.isSpecialNeeded().isEmpty())
            if (personalObj.isSpecialNeeded().toLowerCase().equals("true"))
                specialNeeds.setText("نعم");
            else
                specialNeeds.setText("لا");

        // On the first load no section is open yet, so this expands the personal section as the
        // starting one.
        expandOrCollapse(personalInfoArea, personalArrow, personalInfoButton);
        jobTitle.setText(jobObj.getJobTitle());
        if (jobObj.getHireDate().length() == 8)
            hireDate.setText(jobObj.getHireDate().substring(0, 4) + " / " + jobObj.getHireDate().substring(4, 6) + " / " + jobObj.getHireDate().substring(6, 8));
        else
            hireDate.setText(jobObj.getHireDate());
        if (jobObj.getStartDate().length() == 8)
            startDate.setText(jobObj.getStartDate().substring(0, 4) + " / " + jobObj.getStartDate().substring(4, 6) + " / " + jobObj.getStartDate().substring(6, 8));
        else
            startDate.setText(jobObj.getStartDate());
        isWorking.setText(isWorkingLookup(jobObj.getIsWorking()));

        // The extra data area is always hidden here, whatever the reply contains.
        extraData.setVisibility(View.GONE);
        // PreviousServices holds a JSON array as text; the OrgName values are joined with "- ", so
        // [{"OrgName":"A"},{"OrgName":"B"}] gives "A- B". If the text does not parse, the view
        // keeps its old text.
        if (jobObj.getPrevouisServices().isEmpty()) {
            previousGovs.setText("لا يوجد");
        } else {
            try {
                JSONArray jsonArray = new JSONArray(jobObj.getPrevouisServices());
                String govs = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == 0)
                        govs = checkNull(jsonArray.getJSONObject(i), "OrgName", 1);
                    else
                        govs += "- " + checkNull(jsonArray.getJSONObject(i), "OrgName", 1);
                }
                previousGovs.setText(govs);
            } catch (JSONException jx) {
            }
        }

        // The job section repeats gov, scale and grade from personalObj because the parse stores
        // those job-request fields in PersonalObj.
        gov_job.setText(personalObj.getGov());
        scale_job.setText(personalObj.getScale());
        grade_job.setText(personalObj.getGrade());
        step.setText(jobObj.getDegree());
        jobAdminWorkPlace.setText(jobObj.getJobAdminWorkPlace());

        qualificationType.setText(qualificationObj.getQualificationType());
        major.setText(qualificationObj.getMajor());
        country.setText(qualificationObj.getCountry());
        city.setText(qualificationObj.getCity());
        university.setText(qualificationObj.getUniversity());
        grade_qualification.setText(qualificationObj.getGrade());
        if (qualificationObj.getGraduationDate().length() == 8)
            gradationDate.setText(qualificationObj.getGraduationDate().substring(0, 4) + " / " + qualificationObj.getGraduationDate().substring(4, 6) + " / " + qualificationObj.getGraduationDate().substring(6, 8));
        else
            gradationDate.setText(qualificationObj.getGraduationDate());

        // Only a non-empty country id other than "1" switches the title; "1" or a missing country
        // keeps the layout title, matching the parse picking UniversityName for country "1" and
        // InstitutionName otherwise.
        if (!qualificationObj.getCountryId().equals("1"))
            if (!qualificationObj.getCountryId().equals(""))
                universityTitle.setText("المؤسسة التعليمية");

        // Each header toggles its own area through expandOrCollapse, which keeps at most one
        // section open.
        personalInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(personalInfoArea, personalArrow, personalInfoButton);
            }
        });
        jobInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(jobInfoArea, jobInfoArrow, jobInfoButton);
            }
        });
        qualificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(qualificationArea, qualificationArrow, qualificationButton);
            }
        });
        rejectionReasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(rejectionReasonArea, rejectionReasonArrow, rejectionReasonButton);
            }
        });
        openAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before set_file has finished are ignored, since fileType and path are not
                // ready until then.
                if (click) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Only the exact extension "pdf" opens as a PDF; every other extension,
                    // including "PDF", is sent as an image type.
                    if (fileType.equals("pdf")) {
                        intent.setDataAndType(path, "application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    } else {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(path, "image/*");
                    }
                    // If no installed app handles the type, a short toast is shown instead of a
                    // crash.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "حصل خطأ اثناء استعراض المرفق",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Changes only the four section headers; the open-attachment area keeps its own state through
     * the click flag.
     */
    public void disable_enable(boolean stat) {
        personalInfoButton.setEnabled(stat);
        jobInfoButton.setEnabled(stat);
        qualificationButton.setEnabled(stat);
        rejectionReasonButton.setEnabled(stat);
    }

    /**
     * Maps EmployeeStatus "0", "1" and "2" to fixed labels; any other value, including "", gives
     * an empty text.
     */
    String isWorkingLookup(String id) {
        if (id.equals("0"))
            return "على رأس العمل";
        else if (id.equals("1"))
            return "ليس على رأس العمل";
        else if (id.equals("2"))
            return "محظور من الخدمة";
        else
            return "";
    }

    /**
     * Accordion toggle with three cases: nothing open expands the pressed area; pressing the open
     * one collapses it and clears the state; pressing another closes the old one and opens the
     * new. For example, with personal open, tapping job hides personal, turns its arrow down and
     * header grey, then shows job with an up arrow and green header.
     */
    void expandOrCollapse(LinearLayout pressed, ImageView arrow, LinearLayout title) {
        if (preSelectedButton == null) {
            pressed.setVisibility(View.VISIBLE);
            preSelectedButton = pressed;
            arrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
            preSelectedArrow = arrow;
            title.setBackgroundResource(R.drawable.green_box_green_boarder);
            preSelectedTitle = title;
        } else if (preSelectedButton == pressed) {
            // In this branch the arrow passed in is the one stored in preSelectedArrow, so turning
            // it down resets the open section's arrow.
            preSelectedButton.setVisibility(View.GONE);
            preSelectedButton = null;
            arrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
            preSelectedArrow = null;
            preSelectedTitle.setBackgroundResource(R.drawable.white_box_grey_boarder);
            preSelectedTitle = null;
        } else {
            preSelectedButton.setVisibility(View.GONE);
            pressed.setVisibility(View.VISIBLE);
            preSelectedButton = pressed;
            arrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
            preSelectedArrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
            preSelectedArrow = arrow;
            preSelectedTitle.setBackgroundResource(R.drawable.white_box_grey_boarder);
            title.setBackgroundResource(R.drawable.green_box_green_boarder);
            preSelectedTitle = title;
        }
    }

    /**
     * Hides the progress view and clears checkTask for every result code; 200 parses the reply,
     * 401 sends the user to login and anything else shows a general error.
     */
    @Override
    public void onTaskCompleted(String response, int code, int type) {
        PB.setVisibility(View.GONE);
        checkTask = false;
        if (code == 200) {
            // Headers are enabled as soon as the code is 200, before the body is checked or
            // parsed.
            disable_enable(true);
            if (response != null) {
                // Only type 2 is handled; a 200 reply of any other type changes nothing beyond the
                // progress view and headers.
                if (type == 2) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonPersonalObj, jsonJobObj, jsonQualificationObj;
                        // Empty defaults let setViewValue run even when a request array is empty;
                        // with no QualificationRequests every qualification field shows "".
                        personalObj = new PersonalObj("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","");
                        jobObj = new JobObj("", "", "", "", "", "", "","","");
                        qualificationObj = new QualificationObj("", "", "", "", "", "", "", "", "", "", "", "", "","","");
                        // Only the first entry of each request array is read; any further entries
                        // are ignored.
                        if (jsonObject.getJSONArray("PersonalRequests").length() != 0) {
                            jsonPersonalObj = jsonObject.getJSONArray("PersonalRequests").getJSONObject(0);

                            String fullName = checkNull(jsonPersonalObj, "FirstName", 1) + " " + checkNull(jsonPersonalObj, "SecondName", 1) + " " + checkNull(jsonPersonalObj, "ThirdName", 1) + " " + checkNull(jsonPersonalObj, "LastName", 1);
                            String issueDate = checkNull(jsonPersonalObj, "IdIssueDate", 2);
                            // With a job request, the organization, scale and grade slots come
                            // from it; without one those slots stay "" while the personal fields
                            // are still filled.
                            if (jsonObject.getJSONArray("JobRequests").length() != 0) {
                                jsonJobObj = jsonObject.getJSONArray("JobRequests").getJSONObject(0);
                                // CivilID is read from the top-level object, not from the personal
                                // entry.
                                personalObj = new PersonalObj(checkNull(jsonObject, "CivilID", 1), fullName, checkNull(jsonPersonalObj, "BirthDate", 2),
                                        checkNull(jsonPersonalObj, "BirthPlace", 1), checkNull(jsonPersonalObj, "Gender", 2),
                                        checkNull(jsonJobObj, "OrgName", 1), checkNull(jsonJobObj, "OrgID", 2), checkNull(jsonJobObj, "ScaleName", 1),
                                        checkNull(jsonJobObj, "GradeName", 1), checkNull(jsonPersonalObj, "IdCityDesc", 1), checkNull(jsonJobObj, "ScaleID", 1),
                                        checkNull(jsonJobObj, "GradeID", 1), checkNull(jsonPersonalObj, "IdCityCode", 1), issueDate, checkNull(jsonPersonalObj, "IdNumber", 1),
                                        checkNull(jsonPersonalObj, "NationalityName", 1), checkNull(jsonPersonalObj, "NationalityID", 1), checkNull(jsonPersonalObj, "IsHandicapped", 3));
                                String work_place="", work_place_id="";
                                // OrgJobLocation is optional; when it is missing or null, work
                                // place name and id stay "".
                                if(!jsonJobObj.isNull("OrgJobLocation")) {
                                    work_place =checkNull(jsonJobObj.getJSONObject("OrgJobLocation"),"JobLocationName", 1);
                                    work_place_id=checkNull(jsonJobObj.getJSONObject("OrgJobLocation"),"ID", 1);
                                }
                                jobObj = new JobObj(checkNull(jsonJobObj, "StepID", 2), checkNull(jsonJobObj, "JobTitleName", 1),
                                        checkNull(jsonJobObj, "JobTitleID", 1), checkNull(jsonJobObj, "EmployeeStatus", 2),
                                        checkNull(jsonJobObj, "GradeDate", 2), checkNull(jsonJobObj, "HireDate", 2), checkNull(jsonJobObj, "PreviousServices", 1),
                                        work_place,work_place_id);

                            } else {
                                personalObj = new PersonalObj(checkNull(jsonObject, "CivilID", 1), fullName, checkNull(jsonPersonalObj, "BirthDate", 2),
                                        checkNull(jsonPersonalObj, "BirthPlace", 1), checkNull(jsonPersonalObj, "Gender", 2) + "",
                                        "", "", "", "", checkNull(jsonPersonalObj, "IdCityDesc", 1), "", "", checkNull(jsonPersonalObj, "IdCityCode", 1), issueDate, checkNull(jsonPersonalObj, "IdNumber", 1),
                                        checkNull(jsonPersonalObj, "NationalityName", 1), checkNull(jsonPersonalObj, "NationalityID", 1), checkNull(jsonPersonalObj, "IsHandicapped", 3));

                            }
                        }
                        // The institution name depends on CountryID: "1" takes UniversityName, any
                        // other value takes InstitutionName.
                        if (jsonObject.getJSONArray("QualificationRequests").length() != 0) {
                            jsonQualificationObj = jsonObject.getJSONArray("QualificationRequests").getJSONObject(0);
                            String university;
                            if (checkNull(jsonQualificationObj, "CountryID", 2).equals("1"))
                                university = checkNull(jsonQualificationObj, "UniversityName", 1);
                            else
                                university = checkNull(jsonQualificationObj, "InstitutionName", 1);
                            qualificationObj = new QualificationObj(checkNull(jsonQualificationObj, "EducationTypeName", 1), checkNull(jsonQualificationObj, "EducationTypeID", 2),
                                    checkNull(jsonQualificationObj, "MajorName", 1),
                                   checkNull(jsonQualificationObj, "MajorID", 2), university, checkNull(jsonQualificationObj, "UniversityID", 1), checkNull(jsonQualificationObj, "CountryName", 1),
                                    checkNull(jsonQualificationObj, "CountryID", 2), checkNull(jsonQualificationObj, "CityName", 1), checkNull(jsonQualificationObj, "CityName", 1),
                                    checkNull(jsonQualificationObj, "GradeName", 1), checkNull(jsonQualificationObj, "GradeCode", 1), checkNull(jsonQualificationObj, "GraduationDate", 2), checkNull(jsonObject, "QualificationAttachment", 1),
                                    checkNull(jsonQualificationObj, "CountryName", 1));

                        }
                        // The views are filled before the attachment is read, so a missing
                        // FileName, FileContents or FileExtension throws into the catch after the
                        // data is shown, and load then stays false.
                        setViewValue();
                        // isNull is true both for a missing key and for a JSON null, and either
                        // case shows the no-attachment text and hides the icon.
                        if (jsonObject.isNull("QualificationAttachment")) {
                            attachment.setText("لايوجد مرفقات");
                            attachImage.setVisibility(View.GONE);
                        } else {
                            attachment.setText("للاطلاع على المرفقات");
                            JSONObject jsonAttachment = new JSONObject(response).getJSONObject("QualificationAttachment");
                            fileName = jsonAttachment.getString("FileName");
                            fileContent = jsonAttachment.getString("FileContents");
                            fileExtension = jsonAttachment.getString("FileExtension");

                            // From API 24 the file goes to internal storage, which needs no
                            // permission. Before that, if permission is not held yet, a request is
                            // made and set_file runs later from onRequestPermissionsResult once it
                            // is granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || checkPremssionWrite())
                                set_file();

                        }
                        // Set only after the parse and attachment handling succeed, so any
                        // JSONException leaves load false and the next onStart fetches again.
                        load = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (code == 401) {
            // A 401 opens Login_UI and shows a fixed message; this fragment stays in the back
            // stack with load still false.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the file location by API level, decodes the Base64 content, writes it, builds a URI,
     * sets the preview and enables the tap. A failed write returns early and leaves click false.
     */
    public void set_file() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above the fixed name "bayanati" in the app files directory is used, so
            // each new attachment overwrites the last and the server file name is not used.
            file = new File(getActivity().getFilesDir(), "bayanati");
        } else {
            File dir = Environment.getExternalStorageDirectory();
            // Below API 24 the server-sent name is used in the external storage root; if its
            // canonical path leaves that directory, for example "../x.pdf", nothing is written and
            // click stays false.
            file = new File(dir, fileName);
            if (!isInsideDir(dir, file))
                return;
        }
        try {
            byte[] decodedBytes = Base64.decode(fileContent, Base64.DEFAULT);
            try (OutputStream op = new FileOutputStream(file)) {
                op.write(decodedBytes);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // On API 24 and above a content URI from FileProvider is needed, since passing file URIs
        // to other apps is blocked there; the authority must match the app's provider setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            path = FileProvider.getUriForFile(getActivity(), "sa.gov.dratefen.bayanati.provider", file);
        else
            path = Uri.fromFile(file);

        fileType = fileExtension;
        // A PDF shows a fixed icon; any other type is previewed by loading the file itself into
        // the image view.
        if (fileType.equals("pdf"))
            attachImage.setImageResource(R.drawable.pdf);
        else
            attachImage.setImageURI(path);
        click = true;
    }

    /**
     * Appending the separator makes "/sdcard" not match a sibling such as "/sdcard2", and
     * canonical paths resolve ".." and links before the compare; an IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it starts the request
     * and returns false, and the result arrives in onRequestPermissionsResult. Only used below API
     * 24, where the file goes to external storage.
     */
    boolean checkPremssionWrite() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
        } else
            return true;
        return false;
    }

    /**
     * Only the write-storage code is handled; a denial or an empty result array leaves the
     * attachment unavailable with click false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    set_file();
                }
                return;
            }
        }
    }

    /**
     * Reads a key as text: type 1 as a string, type 2 as an int turned into text, any other type
     * as a boolean turned into text. A missing or null key gives "", and a type mismatch is logged
     * and also gives ""; for {"Gender":1} with type 2 the result is "1".
     */
    public String checkNull(JSONObject jsonObject, String key, int type) {
        String value = "";
        try {
            if (jsonObject.isNull(key))
                value = "";
            else if (type == 1)
                value = jsonObject.getString(key);
            else if (type == 2)
                value = jsonObject.getInt(key) + "";
            else
                value = jsonObject.getBoolean(key) + "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a fetch still running when the fragment stops. load is then still false, so
        // onStart fetches again.
        if (checkTask)
            getTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
