/*
 * Fragment that shows the signed-in employee's record in four collapsible sections: personal data,
 * job data, qualifications and job history. Setup starts in onStart: init binds the views, then
 * one request fetches the employee record (method type 6). When its reply arrives in
 * onTaskCompleted, the reply becomes a MyRequest, and setViewValue fills the views and starts the
 * qualification (type 1) and history (type 5) requests. Three load flags record which replies have
 * been handled; once all three are set, the loading state ends and the tabs are enabled again.
 * expandOrCollapse keeps at most one section open, using the preSelected fields as shared state.
 */
package sa.gov.dratefen.bayanati.BayanatiMain;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Adapters.HistoryRecordAdapter;
import sa.gov.dratefen.bayanati.Adapters.QualificationAdapter;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.HistoryObj;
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
 * Receives every reply through onTaskCompleted, because each CustomTask is built with this
 * fragment as its listener; the method type number passed to the task tells the replies apart.
 */
public class EmployeeInformationDetails extends Fragment implements onTaskComplete {
    ProgressBar PB;
    /**
     * One task per request: getTask1 fetches the employee record (type 6), getTask2 the
     * qualifications (type 1) and getTask3 the job history (type 5).
     */
    CustomTask getTask1, getTask2, getTask3;
    BayanatiWS bayanatiWs;
    ConnectionCheck connectionCheck;
    MyPreferences preferences;
    /**
     * preSelectedButton holds the content area of the section that is open now, not its tab, and
     * preSelectedTitle holds that section's tab; both are null when every section is closed.
     */
    LinearLayout personalInfoButton,
            jobInfoButton,
            qualificationButton,
            historyButton,
            preSelectedButton = null,
            preSelectedTitle = null,
            personalInfoArea,
            jobInfoArea, qualificationArea, historyArea, preArea, toHideData, extraData;
    /**
     * Arrow of the open section, kept so it can be turned back down when another section opens.
     */
    ImageView personalArrow, jobInfoArrow, qualificationArrow, historyArrow, preSelectedArrow = null;
    TextView civilId,
            name, dob, dobPlace, gov, scale, grade,
            jobTitle, isWorking, previousGovs, workPlace, startDate, gender, nationality,
            hireDate, incNo, incDate, decNo, decDate, step, gov_job, scale_job, grade_job,
            saveNo, saveDate, savePlace, jobNo, noQualificationInfo;
    ListView qualificationList, historyRecordList;
    ArrayList<QualificationObj> data_qualification;
    ArrayList<HistoryObj> data_history;
    RelativeLayout no_HR_ms, no_history_record_msg_area, history_record_list_area;
    /**
     * Built from the type 6 reply; setViewValue reads its personal and job parts.
     */
    MyRequest myRequestObj;
    RelativeLayout topImage;
    /**
     * True from the moment a request is launched until all three load flags are set; onStop reads
     * it to decide whether to cancel.
     */
    boolean checkTask = false;
    final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 88;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks views up through the activity rather than through this returned view, which
        // works because the fragment's view is attached to the activity's hierarchy by the time
        // onStart runs.
        View v = inflater.inflate(R.layout.my_request_details, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The full setup runs only while at least one load is unfinished, so returning to a fully
        // loaded screen keeps its views and data without fetching again. If any reply failed, for
        // example a JSON error on the history, its flag stays false and the next onStart rebuilds
        // the lists and repeats all three requests.
        if (!load_emp_info || !load_history || !load_qualification) {
            ((MainWindow) getActivity()).setTitle("بيانات الموظف");
            ((MainWindow) getActivity()).forceRTLIfSupported();
            ((MainWindow) getActivity()).initBack(View.VISIBLE);
            init();

            // Only the employee request starts here; the other two start from setViewValue after
            // its reply, so they never run unless the type 6 reply parsed.
            if (connectionCheck.CheckConnectionStatus(getActivity())) {
                PB.setVisibility(View.VISIBLE);
                checkTask = true;
                // Passes the endpoint URL, an empty body, the method type 6 that onTaskCompleted
                // switches on, and the stored Token, which is empty if none was saved.
                getTask1 = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetEmployee(), "", 6, preferences.getString("Token", ""));
                getTask1.execute();
            } else {
                Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    Uri path = null;
    File file;
    String fileType;
    boolean click = false;

    /**
     * Binds every view field, creates fresh data lists and helpers, sets up the tab listeners and
     * shows the notice dialog when needed. It must run before any other method here touches a view
     * field, which is why onStart calls it before launching a request.
     */
    void init() {
        //Top
        personalInfoButton = (LinearLayout) getActivity().findViewById(R.id.personalInfoTab);
        personalArrow = (ImageView) getActivity().findViewById(R.id.personalInfoArrow);
        personalInfoArea = (LinearLayout) getActivity().findViewById(R.id.personalInfoArea);

        jobInfoButton = (LinearLayout) getActivity().findViewById(R.id.jobInfoTab);
        jobInfoArrow = (ImageView) getActivity().findViewById(R.id.jobInfoArrow);
        jobInfoArea = (LinearLayout) getActivity().findViewById(R.id.jobInfoArea);

        qualificationButton = (LinearLayout) getActivity().findViewById(R.id.qualificationInfoBayanatiTab);
        qualificationButton.setVisibility(View.VISIBLE);
        qualificationArrow = (ImageView) getActivity().findViewById(R.id.qualificationBayanatiArrow);
        qualificationArea = (LinearLayout) getActivity().findViewById(R.id.qualificationInfoBayanatiArea);

        historyButton = (LinearLayout) getActivity().findViewById(R.id.HistoryRecordTab);
        historyButton.setVisibility(View.VISIBLE);
        historyArrow = (ImageView) getActivity().findViewById(R.id.HistoryArrow);
        historyArea = (LinearLayout) getActivity().findViewById(R.id.historyRecordArea);

        PB = (ProgressBar) getActivity().findViewById(R.id.PBRD);
        topImage = (RelativeLayout) getActivity().findViewById(R.id.top_image);
        topImage.setVisibility(View.VISIBLE);
        //Personal Info Area
        civilId = (TextView) getActivity().findViewById(R.id.civilIdMyRPI);
        name = (TextView) getActivity().findViewById(R.id.nameMyRPI);
        dob = (TextView) getActivity().findViewById(R.id.DOBMyRPI);
        dobPlace = (TextView) getActivity().findViewById(R.id.DOBPlaceMyRPI);
        gov = (TextView) getActivity().findViewById(R.id.govMyRPI);
        scale = (TextView) getActivity().findViewById(R.id.slmMyRPI);
        grade = (TextView) getActivity().findViewById(R.id.mrtbahMyRPI);
        gender = (TextView) getActivity().findViewById(R.id.genderMyRPI);
        nationality = (TextView) getActivity().findViewById(R.id.nationalityMyRPI);
        saveDate = (TextView) getActivity().findViewById(R.id.saveDateMyRPI);
        saveNo = (TextView) getActivity().findViewById(R.id.saveNoMyRPI);
        savePlace = (TextView) getActivity().findViewById(R.id.savePlaceMyRPI);
        //Job Info Area
        jobTitle = (TextView) getActivity().findViewById(R.id.jobTitileRJI2);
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
        jobNo = (TextView) getActivity().findViewById(R.id.jobNoRJI);
        //Qualification Area
        qualificationList = (ListView) getActivity().findViewById(R.id.qualificationLV);
        noQualificationInfo = (TextView) getActivity().findViewById(R.id.noQualificationInfo);
        // A new list on each init, so a repeated setup does not append qualifications onto those
        // from an earlier attempt.
        data_qualification = new ArrayList<>();
        //History Area
        no_history_record_msg_area = (RelativeLayout) getActivity().findViewById(R.id.no_history_recordR);
        history_record_list_area = (RelativeLayout) getActivity().findViewById(R.id.history_recordR_list_area);
        no_HR_ms = (RelativeLayout) getActivity().findViewById(R.id.no_HR_msg_BI);
        // Initial history state: the list area is shown and both messages are hidden until the
        // type 5 reply picks between them.
        no_HR_ms.setVisibility(View.INVISIBLE);
        history_record_list_area.setVisibility(View.VISIBLE);
        no_history_record_msg_area.setVisibility(View.GONE);
        historyRecordList = (ListView) getActivity().findViewById(R.id.historyRecordRLV);
        data_history = new ArrayList<>();
        //Other
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        // Preferences store that supplies the Token for requests and the civilID used in the
        // dialog key.
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // Placeholder tasks so onStop can call cancel on all three even before a real request has
        // been assigned to each.
        getTask1 = new CustomTask();
        getTask2 = new CustomTask();
        getTask3 = new CustomTask();
        //Actions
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
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(historyArea, historyArrow, historyButton);
            }
        });

        // The notice is shown once per civil ID: the key is the prefix joined with the stored
        // civilID, and only the OK button writes it. The dialog cannot be cancelled, so OK is the
        // only way to close it; a user whose session ends before tapping OK sees it again.
        if (!preferences.containsKey("emp_info_alert_msg" + preferences.getString("civilID", ""))) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog);
            TextView text = (TextView) dialog.findViewById(R.id.msg);
            text.setTextSize(12);
            text.setText(R.string.emp_info_msg);

            RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.ok);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.putBoolean("emp_info_alert_msg" + preferences.getString("civilID", ""), true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Fills the personal and job views from myRequestObj, so it may only run after the type 6
     * reply has set that object; it then starts the two remaining requests.
     */
    void setViewValue() {
        //Init personal data
        PersonalObj personalObj;
        personalObj = myRequestObj.getPersonalObj();
        civilId.setText(personalObj.getCivilID());
        name.setText(personalObj.getName());
        // A value of exactly eight characters is split 4, 2 and 2 with slashes, so "14300512"
        // shows as "1430 / 05 / 12". Any other length, including the empty string checkNull
        // returns for a null field, is shown unchanged.
        if (personalObj.getDOB().length() == 8) {
            dob.setText(personalObj.getDOB().substring(0, 4) + " / " + personalObj.getDOB().substring(4, 6) + " / " + personalObj.getDOB().substring(6, 8));
        } else {
            dob.setText(personalObj.getDOB());
        }
        dobPlace.setText(personalObj.getDOBPlace());
        gov.setText(personalObj.getGov());
        scale.setText(personalObj.getScale());
        grade.setText(personalObj.getGrade());
        // "1" shows the male label; every other value, including an empty string from a missing
        // GenderID, shows the female label.
        if (personalObj.getGeneder().equals("1")) {
            gender.setText("ذكر");
        } else {
            gender.setText("أنثى");
        }
        nationality.setText(personalObj.getNationality());
        savePlace.setText(personalObj.getSavePlace());
        saveNo.setText(personalObj.getSaveNo());
        if (personalObj.getSaveDate().length() == 8) {
            saveDate.setText(personalObj.getSaveDate().substring(0, 4) + " / " + personalObj.getSaveDate().substring(4, 6) + " / " + personalObj.getSaveDate().substring(6, 8));
        } else {
            saveDate.setText(personalObj.getSaveDate());
        }
        // Opens the personal section once its data is filled in, using the same toggle as a tap on
        // its tab, unless a reload finds it open already.
        if (preSelectedButton != personalInfoArea)
            expandOrCollapse(personalInfoArea, personalArrow, personalInfoButton);
        //Init job info data
        JobObj jobObj = myRequestObj.getJopInfo();
        jobTitle.setText(jobObj.getJobTitle());
        if (jobObj.getHireDate().length() == 8) {
            hireDate.setText(jobObj.getHireDate().substring(0, 4) + " / " + jobObj.getHireDate().substring(4, 6) + " / " + jobObj.getHireDate().substring(6, 8));
        } else {
            hireDate.setText(jobObj.getHireDate());
        }
        if (jobObj.getStartDate().length() == 8) {
            startDate.setText(jobObj.getStartDate().substring(0, 4) + " / " + jobObj.getStartDate().substring(4, 6) + " / " + jobObj.getStartDate().substring(6, 8));
        } else {
            startDate.setText(jobObj.getStartDate());
        }
        // The status code is turned into a label by isWorkingLookup, which shows nothing for an
        // unknown code.
        isWorking.setText(isWorkingLookup(jobObj.getIsWorking()));
        decNo.setText(jobObj.getDesNo());
        // Decision and incident dates are shown as received, without the eight-character
        // reformatting used for the other dates.
        decDate.setText(jobObj.getDesDate());
        incNo.setText(jobObj.getIncidentName());
        incDate.setText(jobObj.getIncidentDate());
        workPlace.setText(jobObj.getWorkPlace());
        jobNo.setText(jobObj.getJobTitleId());
        // The previous-organisation block and the extra block are hidden on every load.
        preArea.setVisibility(View.GONE);
        toHideData.setVisibility(View.GONE);
        // The job section's organisation, scale and grade come from personalObj, because the
        // JobObj built from the reply does not read those fields.
        gov_job.setText(personalObj.getGov());
        scale_job.setText(personalObj.getScale());
        grade_job.setText(personalObj.getGrade());
        step.setText(jobObj.getDegree());
        myRequestObj.getQualificationObj();
        //Load qualifications and job history
        if (connectionCheck.CheckConnectionStatus(getActivity())) {
            PB.setVisibility(View.VISIBLE);
            disable_enable(false);
            checkTask = true;
            // Type 1 marks the qualifications reply and type 5 the history reply; both arrive
            // through onTaskCompleted in whatever order the server answers.
            getTask2 = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetQuaForReview(), "", 1, preferences.getString("Token", ""));
            getTask2.execute();
            getTask3 = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetHistoryJobs(), "", 5, preferences.getString("Token", ""));
            getTask3.execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles all four tabs together so no section can be opened or closed while the follow-up
     * requests are loading.
     */
    public void disable_enable(boolean stat) {
        personalInfoButton.setEnabled(stat);
        jobInfoButton.setEnabled(stat);
        qualificationButton.setEnabled(stat);
        historyButton.setEnabled(stat);
    }

    /**
     * Maps the status code "0", "1" or "2" to the labels for on duty, not on duty and barred from
     * service; any other value, including an empty one, gives an empty label.
     */
    String isWorkingLookup(String id) {
        if (id.equals("0")) {
            return "على رأس العمل";
        }
        if (id.equals("1")) {
            return "ليس على رأس العمل";
        }
        if (id.equals("2")) {
            return "محظور من الخدمة";
        }
        return "";
    }

    /**
     * Keeps at most one section open. With none open, the pressed one opens. Tapping the open one
     * closes it, and tapping another closes the open one and opens the new one. For example, with
     * personal open, a tap on job hides the personal area, shows the job area, points the personal
     * arrow down and the job arrow up, and swaps the two tab backgrounds.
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
     * Each flag is set once its reply has been handled, either parsed from a 200 or, for types 1
     * and 5, accepted as an empty 204. onStart and the end of onTaskCompleted both read them.
     */
    boolean load_emp_info = false, load_qualification = false, load_history = false;

    @Override
    public void onTaskCompleted(String response, int code, int methodType) {
        if (code == 200) {
            // A 200 with no body is treated like any other error: a toast, and no flag set.
            if (response != null) {
                try {
                    // The employee reply is a single JSON object; each field is read through
                    // checkNull, with 1 for text and 2 for whole numbers, so a missing or null
                    // field becomes an empty string.
                    if (methodType == 6) {
                        JSONObject jsonObject = new JSONObject(response);
                        PersonalObj personalObj =
                                new PersonalObj(
                                        checkNull(jsonObject, "CivilID", 1),
                                        checkNull(jsonObject, "EmployeeName", 1),
                                        checkNull(jsonObject, "BirthDate", 1),
                                        checkNull(jsonObject, "BirthPlace", 1),
                                        checkNull(jsonObject, "GenderID", 2),
                                        checkNull(jsonObject, "OrgName", 1),
                                        checkNull(jsonObject, "OrgID", 2),
                                        checkNull(jsonObject, "ScaleName", 1),
                                        checkNull(jsonObject, "GradeName", 1),
                                        checkNull(jsonObject, "IDIssueCityName", 1),
                                        checkNull(jsonObject, "ScaleID", 2),
                                        checkNull(jsonObject, "GradeID", 1),
                                        checkNull(jsonObject, "IDIssueCityID", 1),
                                        checkNull(jsonObject, "IDIssueDateFormatted", 1),
                                        checkNull(jsonObject, "IDNumber", 1),
                                        checkNull(jsonObject, "NationalityName", 1),
                                        checkNull(jsonObject, "NationalityID", 1)
                                );
                        JobObj jobObj =
                                new JobObj(
                                        checkNull(jsonObject, "EmpStep", 2),
                                        checkNull(jsonObject, "JobName", 1),
                                        checkNull(jsonObject, "JobPcn", 2),
                                        checkNull(jsonObject, "EmpStatus", 2),
                                        checkNull(jsonObject, "EmpGradeDate", 2),
                                        checkNull(jsonObject, "EmpFirstHireDate", 1),
                                        checkNull(jsonObject, "IncidentDate", 1),
                                        checkNull(jsonObject, "IncidentName", 1),
                                        checkNull(jsonObject, "DecisionNo", 1),
                                        checkNull(jsonObject, "DecisionDate", 1),
                                        checkNull(jsonObject, "LocationName", 1)
                                );
                        // Only the main qualification from the employee record goes here, with
                        // blanks for the other arguments; the qualifications section itself is
                        // filled from the type 1 list.
                        QualificationObj qualificationObj =
                                new QualificationObj(
                                        checkNull(jsonObject, "QualificationName", 1),
                                        checkNull(jsonObject, "QualificationID", 2),
                                        checkNull(jsonObject, "MajorName", 1),
                                        checkNull(jsonObject, "MajorID", 2),
                                        checkNull(jsonObject, "UniversityName", 1),
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        checkNull(jsonObject, "QualificationYear", 2),
                                        "",
                                        ""
                                );

                        // Stays empty: the employee reply has no rejection reason, and the four
                        // leading MyRequest arguments are blank as well.
                        String rejectedReason = "";


                        myRequestObj =
                                new MyRequest(
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        rejectedReason,
                                        personalObj,
                                        jobObj,
                                        qualificationObj
                                );
                        // setViewValue runs before the flag is set and launches types 1 and 5. If
                        // parsing throws earlier, neither happens and the flag stays false.
                        setViewValue();
                        load_emp_info = true;
                    }
                    if (methodType == 1) {
                        // The qualifications reply is a JSON array; each element becomes one
                        // QualificationObj built with the seven-argument constructor, with
                        // CountryID read as a number.
                        JSONArray dataArray = new JSONArray(response);
                        for (int i = 0; i < dataArray.length(); i++) {
                            data_qualification.add(new QualificationObj(
                                            checkNull(dataArray.getJSONObject(i), "QualificationName", 1),
                                            checkNull(dataArray.getJSONObject(i), "QualificationMajorName", 1),
                                            checkNull(dataArray.getJSONObject(i), "CountryID", 2),
                                            checkNull(dataArray.getJSONObject(i), "CountryName", 1),
                                            checkNull(dataArray.getJSONObject(i), "QualificationGradeName", 1),
                                            checkNull(dataArray.getJSONObject(i), "UniversityName", 1),
                                            checkNull(dataArray.getJSONObject(i), "GraduationYear", 1))
                            );
                        }
                        QualificationAdapter adapter = new QualificationAdapter(getActivity(), data_qualification);
                        qualificationList.setAdapter(adapter);
                        // Resizes the list only when it has two or more items; a single item keeps
                        // the height from the layout.
                        if (data_qualification.size() > 1) {
                            updateListViewHeight(qualificationList);
                        }
                        load_qualification = true;
                    }
                    if (methodType == 5) {
                        // The history reply is a JSON array; JobPcn is read as text here, while
                        // the type 6 parse reads it as a number.
                        JSONArray dataArray = new JSONArray(response);
                        for (int i = 0; i < dataArray.length(); i++) {
                            data_history.add(new HistoryObj(
                                    checkNull(dataArray.getJSONObject(i), "IncidentName", 1),
                                    checkNull(dataArray.getJSONObject(i), "IncidentDate", 1),
                                    checkNull(dataArray.getJSONObject(i), "OrgName", 1),
                                    checkNull(dataArray.getJSONObject(i), "JobPcn", 1),
                                    checkNull(dataArray.getJSONObject(i), "JobName", 1),
                                    checkNull(dataArray.getJSONObject(i), "GradeName", 1)
                            ));
                        }
                        // An empty array hides the list area and shows the no-records area; a
                        // non-empty one shows the list area together with no_HR_ms.
                        if (dataArray.length() == 0) {
                            history_record_list_area.setVisibility(View.GONE);
                            no_HR_ms.setVisibility(View.GONE);
                            no_history_record_msg_area.setVisibility(View.VISIBLE);
                        } else {
                            history_record_list_area.setVisibility(View.VISIBLE);
                            no_HR_ms.setVisibility(View.VISIBLE);
                            no_history_record_msg_area.setVisibility(View.GONE);
                        }
                        HistoryRecordAdapter adapter = new HistoryRecordAdapter(getActivity(), data_history);
                        historyRecordList.setAdapter(adapter);
                        if (data_history.size() > 1) {
                            updateListViewHeight(historyRecordList);
                        }
                        load_history = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (code == 204) {
            if (methodType == 1) {
                noQualificationInfo.setVisibility(View.VISIBLE);
                load_qualification = true;
            }
            if (methodType == 5) {
                load_history = true;
            }
        } else if (code == 401) {
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }

        // Checked after every reply, whatever its status, so the loading state ends with whichever
        // of the three replies is handled last. Clearing checkTask here also stops onStop from
        // cancelling anything.
        if (load_emp_info && load_qualification && load_history) {
            topImage.setVisibility(View.GONE);
            checkTask = false;
            disable_enable(true);
            PB.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes a list to show all its rows by measuring each one. Each row is built by the adapter
     * without a recycled view, measured at most 500 dp wide and with free height, and the heights
     * are summed. Dividers between rows, top and bottom padding and a fixed 70 px are added. With
     * three rows of 100 px, 2 px dividers and no padding, the height becomes 300 + 4 + 70 = 374
     * px.
     */
    public static void updateListViewHeight(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //measure each item to get the total height
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            float d = myListView.getResources().getDisplayMetrics().density;
            // 500 dp turned into pixels; at density 2 this is 1000 px, used as the AT_MOST width
            // bound.
            float width = 500 * d;
            int widthInt = (int) width;
            listItem.measure(View.MeasureSpec.makeMeasureSpec(widthInt, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        int h = 70;
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // There are count minus one dividers, since none is drawn after the last row.
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1)) + myListView.getPaddingTop() + myListView.getPaddingBottom() + h;
        myListView.setLayoutParams(params);
        myListView.requestLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        // checkTask is cleared only once all three requests have arrived, so one still running
        // is cancelled even after the others' replies. Cancelling a finished task does nothing.
        if (checkTask) {
            getTask1.cancel(true);
            getTask2.cancel(true);
            getTask3.cancel(true);
        }
    }

    /**
     * Reads one field as a string and never throws. A missing key or a JSON null gives "". Type 1
     * reads text, type 2 reads an int and appends "" (so 1 becomes "1"), and any other type reads
     * a boolean. A value that cannot be read as the requested type is caught and also gives "".
     */
    public String checkNull(JSONObject jsonObject, String key, int type) {
        String data = "";
        try {
            if (jsonObject.isNull(key)) {
                data = "";
            } else {
                if (type == 1) {
                    data = jsonObject.getString(key);
                } else if (type == 2) {
                    data = jsonObject.getInt(key) + "";
                } else {
                    data = jsonObject.getBoolean(key) + "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            data = "";
        }

        return data;
    }
}
