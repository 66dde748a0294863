/*
 * Shows a summary of the first request returned by the web service on the main screen, and routes
 * taps to the details, employee, all-requests and new-request screens. onStart calls init to bind
 * views, click handlers, preferences and Hawk. It then either redraws from values cached in Hawk
 * or, when nothing is cached, starts a CustomTask whose result comes back through onTaskCompleted.
 * onTaskCompleted parses the JSON array into a MyRequest, draws it and caches it under the Hawk
 * keys that onStart reads, so later starts skip the network. The checkTask flag links the task
 * start, the click guards, onTaskCompleted and onStop.
 */
package sa.gov.dratefen.bayanati.BayanatiMain;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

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
import sa.gov.dratefen.bayanati.NewReq.NewReqMain;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * Implements onTaskComplete so the CustomTask started in onStart can hand its response, HTTP code
 * and task id back to onTaskCompleted.
 */
public class MainFragment extends Fragment implements onTaskComplete {
    MyPreferences preferences;
    RelativeLayout newReq, emp_info;
    TextView reqDate, reqNo, reqStatus,fullName;
    LinearLayout requests_area, no_requests_area, review_req, display_all_requests;
    ProgressBar PB;
    ImageView req_status_image;
    /**
     * Starts false, so when onStart takes the cached path no click is ever blocked.
     */
    boolean checkTask = false;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    CustomTask getTask;
    /**
     * The request currently on screen. It is read from Hawk's load_request on the cached path or
     * built in onTaskCompleted, and in both cases it is also stored under selectedReq.
     */
    MyRequest data;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onStart() {
        // The casts below assume the host activity is MainWindow; any other host throws
        // ClassCastException here.
        super.onStart();
        ((MainWindow) getActivity()).setTitle(getString(R.string.app_name));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.GONE);


        // init must run before the Hawk checks below because it calls Hawk.init and assigns
        // preferences, bayanatiWs and every view used in both branches.
        init();

        // Once onTaskCompleted has stored no_request, every later start takes this branch and
        // draws from the cache without contacting the service. The screen therefore shows what the
        // last successfully parsed fetch cached.
        if (Hawk.contains("no_request")) {
            boolean no_req = Hawk.get("no_request");
            if (no_req) {
                requests_area.setVisibility(View.GONE);
                no_requests_area.setVisibility(View.VISIBLE);

            } else {
                // These keys are only written in the onTaskCompleted branch that also stores
                // no_request as false.
                boolean more_than_one_request = Hawk.get("more_than_one_request");
                if (more_than_one_request) {
                    // Shown only when the fetch that filled the cache found more than one request.
                    display_all_requests.setVisibility(View.VISIBLE);
                }
                data = Hawk.get("load_request");
                reqStatus.setText(data.getReqStatus());
                // Status id "4" gets the complete icon in green and "5" the canceled icon in red.
                // Any other id, including an empty one, gets the processing icon in yellow.
                // onTaskCompleted repeats the same mapping, so change both together.
                if (data.getReqStatusId().equals("4")) {
                    req_status_image.setImageResource(R.drawable.complete_req);
                    reqStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));

                } else if (data.getReqStatusId().equals("5")) {
                    req_status_image.setImageResource(R.drawable.canceled_req);
                    reqStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));

                } else {
                    req_status_image.setImageResource(R.drawable.proccessing_req);
                    reqStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorYellow));
                }
                reqNo.setText(data.getReqNo());
                reqDate.setText(data.getReqDate());
                //save last request loaded
                Hawk.put("selectedReq", data);
            }


        } else {
            // Nothing is cached yet, so the request list is fetched, but only if ConnectionCheck
            // reports a connection. Otherwise a toast is shown, and no retry happens until the
            // next onStart.
            if (ConnectionCheck.CheckConnectionStatus(getActivity())) {
                // Set before the task starts and cleared only in onTaskCompleted. While true, the
                // four click handlers refuse with a toast and onStop cancels the task.
                checkTask = true;
                PB.setVisibility(View.VISIBLE);
                // The URL joins getDomain3 and getGetReq from BayanatiWS, and the saved Token
                // preference is passed along, empty if none is stored. The id 1 matches the only
                // case handled in onTaskCompleted's switch.
                getTask = new CustomTask(this, bayanatiWs.getDomain3() + bayanatiWs.getGetReq(), "", 1, preferences.getString("Token", ""));
                getTask.execute();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Looks views up through the activity rather than the fragment's own view, so fragment_main
     * must already be attached. Because onStart calls it every time, the listeners are rebound and
     * display_all_requests is reset to hidden on each start.
     */
    void init() {
        newReq = (RelativeLayout) getActivity().findViewById(R.id.newReqRV);
        emp_info = (RelativeLayout) getActivity().findViewById(R.id.emp_info);
        PB = (ProgressBar) getActivity().findViewById(R.id.PBRM);
        reqDate = (TextView) getActivity().findViewById(R.id.reqDateRM);
        reqNo = (TextView) getActivity().findViewById(R.id.reqNoRM);
        reqStatus = (TextView) getActivity().findViewById(R.id.reqStatusRM);
        review_req = (LinearLayout) getActivity().findViewById(R.id.review_reg);
        display_all_requests = (LinearLayout) getActivity().findViewById(R.id.display_all_requests);
        // Hidden until a cached or fetched result shows more than one request.
        display_all_requests.setVisibility(View.GONE);
        req_status_image = (ImageView) getActivity().findViewById(R.id.request_status_image);
        requests_area = (LinearLayout) getActivity().findViewById(R.id.requests_area);
        no_requests_area = (LinearLayout) getActivity().findViewById(R.id.no_requests_area);
        fullName=(TextView) getActivity().findViewById(R.id.fullName);


        newReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four handlers starts with this same guard and shows a fixed Arabic
                // wait message instead of navigating while the fetch is pending.
                if (checkTask) {
                    Toast.makeText(getActivity(), "الرجاء الانتظار جاري تحميل البيانات", Toast.LENGTH_LONG).show();
                } else {

                    // The checks run in order, so a locked employee gets the dialog even when
                    // canAddReq is true. Otherwise canAddReq opens NewReqMain, and if neither flag
                    // is set a have_request toast is shown. Both flags default to false when
                    // absent.
                    if (preferences.getBoolean("empLocked", false)) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Back presses and outside taps cannot close it, so the OK button wired
                        // below is the only way out.
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.custom_dialog);
                        TextView msg = (TextView) dialog.findViewById(R.id.msg);
                        msg.setText(R.string.mohaqaq_services);
                        TextView ok_text = (TextView) dialog.findViewById(R.id.ok_text);
                        ok_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));
                        RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.ok);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    } else if (preferences.getBoolean("canAddReq", false)) {
                        Intent intent = new Intent(getActivity(), NewReqMain.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.have_request, Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

        // Like the emp_info and display_all_requests handlers, this passes a new MainFragment to
        // the activity's add_to_back_stack and then replaces the container with the target
        // fragment. The replace itself is not added to the fragment manager's back stack.
        review_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTask) {
                    Toast.makeText(getActivity(), "الرجاء الانتظار جاري تحميل البيانات", Toast.LENGTH_LONG).show();
                } else {
                    ((MainWindow) getActivity()).add_to_back_stack(new MainFragment());
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(R.id.container, new MyRequestDetails()).commit();
                }
            }
        });

        // Opens EmployeeInformationDetails; the row is tappable only when the visibility rule at
        // the end of init shows it.
        emp_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTask) {
                    Toast.makeText(getActivity(), "الرجاء الانتظار جاري تحميل البيانات", Toast.LENGTH_LONG).show();
                } else {
                    ((MainWindow) getActivity()).add_to_back_stack(new MainFragment());
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(R.id.container, new EmployeeInformationDetails()).commit();
                }
            }
        });

        // Opens the full list in MyRequests; the link is visible only when more than one request
        // was found.
        display_all_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTask) {
                    Toast.makeText(getActivity(), "الرجاء الانتظار جاري تحميل البيانات", Toast.LENGTH_LONG).show();
                } else {
                    ((MainWindow) getActivity()).add_to_back_stack(new MainFragment());
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(R.id.container, new MyRequests()).commit();
                }
            }
        });

        // These are assigned after the listeners are set. That works because the handlers read
        // preferences only when tapped, and onStart uses these only after init returns.
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // Run on every start; onStart's cache checks and onTaskCompleted's puts both depend on it.
        Hawk.init(getActivity()).build();
        fullName.setText(preferences.getString("name",""));
        // The employee information row is shown when HasIntegratedRequests or empLocked is true.
        // Both default to false, so missing preferences hide it.
        if(preferences.getBoolean("HasIntegratedRequests",false) || preferences.getBoolean("empLocked",false)){
            emp_info.setVisibility(View.VISIBLE);
        }else{
            emp_info.setVisibility(View.GONE);
        }


    }


    /**
     * Handles the result of the fetch started in onStart. A 200 with a body is parsed as a JSON
     * array, and a 401 sends the user to Login_UI. Any other code, or a 200 with a null body,
     * shows the general error toast.
     */
    @Override
    public void onTaskCompleted(String response, int responseCode, int taskId) {
        // Cleared first, whatever the outcome, so the click guards release even when the response
        // is an error.
        PB.setVisibility(View.GONE);
        checkTask = false;

        if (responseCode == 200) {
            if (response != null) {
                switch (taskId) {

                    case 1:
                        try {
                            /******* JSON Parse **************/
                            JSONArray dataArray = new JSONArray(response);
                            // An empty array means no requests. The empty-state area is shown and
                            // no_request=true is cached, so later starts show it without fetching.
                            if (dataArray.length() == 0) {
                                //show no requests area
                                requests_area.setVisibility(View.GONE);
                                no_requests_area.setVisibility(View.VISIBLE);
                                Hawk.put("no_request", true);

                            } else {
                                Hawk.put("no_request", false);

                                // only the first request is loaded
                                int i = 0;
                                if (i < dataArray.length()) {

                                    // Blank defaults let a request whose personal, job or
                                    // qualification arrays are empty still build a MyRequest, with
                                    // empty strings in those fields.
                                    PersonalObj personalObj = new PersonalObj("",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "");

                                    JobObj jobObj = new JobObj("",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "");

                                    QualificationObj qualificationObj = new QualificationObj("",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "");

                                    // Only the first entry of each sub-array is used. Job data is
                                    // read only inside this block, so when PersonalRequests is
                                    // empty the job fields stay blank even if JobRequests has
                                    // entries.
                                    if (dataArray.getJSONObject(i).getJSONArray("PersonalRequests").length() != 0) {
                                        JSONObject jsonPersonalObj = dataArray.getJSONObject(i).getJSONArray("PersonalRequests").getJSONObject(0);
                                        // Name parts are joined with single spaces, and a null or
                                        // missing part becomes an empty string. For example,
                                        // FirstName A, a null SecondName, ThirdName C and LastName
                                        // D give "A  C D" with two spaces.
                                        String fullName = checkNull(jsonPersonalObj, "FirstName", 1) + " " + checkNull(jsonPersonalObj, "SecondName", 1) + " " + checkNull(jsonPersonalObj, "ThirdName", 1) + " " + checkNull(jsonPersonalObj, "LastName", 1);
                                        String issueDate = checkNull(jsonPersonalObj, "IdIssueDate", 2);

                                        // With no job entry, the job-related PersonalObj fields
                                        // are left empty and jobObj keeps its blank default.
                                        if (dataArray.getJSONObject(i).getJSONArray("JobRequests").length() != 0) {
                                            JSONObject jsonJobObj = dataArray.getJSONObject(i).getJSONArray("JobRequests").getJSONObject(0);

                                            personalObj = new PersonalObj(checkNull(dataArray.getJSONObject(i), "CivilID", 1),
                                                    fullName,
                                                    checkNull(jsonPersonalObj, "BirthDate", 2),
                                                    checkNull(jsonPersonalObj, "BirthPlace", 1),
                                                    checkNull(jsonPersonalObj, "Gender", 2),
                                                    checkNull(jsonJobObj, "OrgName", 1),
                                                    checkNull(jsonJobObj, "OrgID", 2),
                                                    checkNull(jsonJobObj, "ScaleName", 1),
                                                    checkNull(jsonJobObj, "GradeName", 1),
                                                    checkNull(jsonPersonalObj, "IdCityDesc", 1),
                                                    checkNull(jsonJobObj, "ScaleID", 1),
                                                    checkNull(jsonJobObj, "GradeID", 1),
                                                    checkNull(jsonPersonalObj, "IdCityCode", 1),
                                                    issueDate,
                                                    checkNull(jsonPersonalObj, "IdNumber", 1),
                                                    checkNull(jsonPersonalObj, "NationalityName", 1),
                                                    checkNull(jsonPersonalObj, "NationalityID", 1),
                                                    checkNull(jsonPersonalObj, "IsHandicapped", 3));


                                            jobObj = new JobObj(checkNull(jsonJobObj, "StepID", 2),
                                                    checkNull(jsonJobObj, "JobTitleName", 1),
                                                    checkNull(jsonJobObj, "JobTitleID", 1),
                                                    checkNull(jsonJobObj, "EmployeeStatus", 2),
                                                    checkNull(jsonJobObj, "GradeDate", 2),
                                                    checkNull(jsonJobObj, "HireDate", 2),
                                                    checkNull(jsonJobObj, "PreviousServices", 1));
                                        } else {
                                            personalObj = new PersonalObj(checkNull(dataArray.getJSONObject(i), "CivilID", 1),
                                                    fullName,
                                                    checkNull(jsonPersonalObj, "BirthDate", 2),
                                                    checkNull(jsonPersonalObj, "BirthPlace", 1),
                                                    checkNull(jsonPersonalObj, "Gender", 2) + "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    checkNull(jsonPersonalObj, "IdCityDesc", 1),
                                                    "",
                                                    "",
                                                    checkNull(jsonPersonalObj, "IdCityCode", 1),
                                                    issueDate,
                                                    checkNull(jsonPersonalObj, "IdNumber", 1),
                                                    checkNull(jsonPersonalObj, "NationalityName", 1),
                                                    checkNull(jsonPersonalObj, "NationalityID", 1),
                                                    checkNull(jsonPersonalObj, "IsHandicapped", 3));
                                        }

                                    }

                                    if (dataArray.getJSONObject(i).getJSONArray("QualificationRequests").length() != 0) {
                                        JSONObject jsonQualificationObj = dataArray.getJSONObject(i).getJSONArray("QualificationRequests").getJSONObject(0);
                                        String university = "";
                                        // CountryID is read as a number and compared as text. A
                                        // value of 1 takes UniversityName; anything else takes
                                        // InstitutionName, including a missing CountryID, which
                                        // reads as an empty string.
                                        if (checkNull(jsonQualificationObj, "CountryID", 2).equals("1")) {
                                            university = checkNull(jsonQualificationObj, "UniversityName", 1);
                                        } else {
                                            university = checkNull(jsonQualificationObj, "InstitutionName", 1);
                                        }

                                        // Built only when QualificationRequests has an entry. The
                                        // attachment field is read from the request object itself,
                                        // not from the qualification entry.
                                        qualificationObj = new QualificationObj(checkNull(jsonQualificationObj, "EducationTypeName", 1),
                                                checkNull(jsonQualificationObj, "EducationTypeID", 2),
                                                checkNull(jsonQualificationObj, "MajorName", 1),
                                                checkNull(jsonQualificationObj, "MajorID", 2),
                                                university,
                                                checkNull(jsonQualificationObj, "UniversityID", 1),
                                                checkNull(jsonQualificationObj, "CountryName", 1),
                                                checkNull(jsonQualificationObj, "CountryID", 2),
                                                checkNull(jsonQualificationObj, "CityName", 1),
                                                checkNull(jsonQualificationObj, "CityName", 1),
                                                checkNull(jsonQualificationObj, "GradeName", 1),
                                                checkNull(jsonQualificationObj, "GradeCode", 1),
                                                checkNull(jsonQualificationObj, "GraduationDate", 2),
                                                checkNull(dataArray.getJSONObject(i), "QualificationAttachment", 1),
                                                checkNull(jsonQualificationObj, "CountryName", 1));
                                    }


                                    // A fixed Arabic default, kept unless the request status is 5.
                                    String rejectedReason = "لا يوجد";
                                    if (checkNull(dataArray.getJSONObject(i), "RequestStatus", 2).equals("5")) {
                                        // CancellationReason 5 means the reason is the free text
                                        // in CancellationReasonText; other codes are looked up in
                                        // getRejectedReason.
                                        if (checkNull(dataArray.getJSONObject(i), "CancellationReason", 2).equals("5")) {
                                            rejectedReason = checkNull(dataArray.getJSONObject(i), "CancellationReasonText", 1);
                                        } else {
                                            rejectedReason = getRejectedReason(dataArray.getJSONObject(i).getInt("CancellationReason"));
                                        }

                                    }

                                    // The status text comes from getReqStatus on the raw integer,
                                    // while the status id is the same value as a string. The
                                    // colour mapping below compares that string against "4" and
                                    // "5".
                                    data = new MyRequest(
                                            checkNull(dataArray.getJSONObject(i), "ID", 1),
                                            checkNull(dataArray.getJSONObject(i), "RequestNumber", 1),
                                            checkNull(dataArray.getJSONObject(i), "CreatedOnStrUmAlQura", 1),
                                            getReqStatus(dataArray.getJSONObject(i).getInt("RequestStatus")),
                                            checkNull(dataArray.getJSONObject(i), "RequestStatus", 2),
                                            rejectedReason,
                                            personalObj,
                                            jobObj,
                                            qualificationObj);

                                }

                                // Controls the all-requests link now and, through the cached flag,
                                // on later cached starts.
                                if (dataArray.length() > 1) {
                                    display_all_requests.setVisibility(View.VISIBLE);
                                    Hawk.put("more_than_one_request", true);

                                } else {
                                    Hawk.put("more_than_one_request", false);
                                }

                                // Must stay in step with the identical mapping in onStart, which
                                // draws the cached copy stored just below.
                                reqStatus.setText(data.getReqStatus());
                                if (data.getReqStatusId().equals("4")) {
                                    req_status_image.setImageResource(R.drawable.complete_req);
                                    reqStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));

                                } else if (data.getReqStatusId().equals("5")) {
                                    req_status_image.setImageResource(R.drawable.canceled_req);
                                    reqStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));

                                } else {
                                    req_status_image.setImageResource(R.drawable.proccessing_req);
                                    reqStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorYellow));
                                }
                                reqNo.setText(data.getReqNo());
                                reqDate.setText(data.getReqDate());

                                //save last request loaded
                                Hawk.put("selectedReq", data);

                                // cache the loaded request for the next start
                                Hawk.put("load_request", data);
                            }


                        } catch (JSONException e) {

                            // Parse failures end here with a general error toast, and the summary
                            // views keep the state init left them in.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                        }


                        break;
                }

            } else {
                // A 200 without a body is treated as an error, and nothing is cached.
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (responseCode == 401) {
            // The token was not accepted, so Login_UI is started and a fixed Arabic message is
            // toasted; this fragment does not finish its activity itself.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps cancellation codes 0 to 4 to fixed Arabic texts; code 0 gives the same text as the
     * default in onTaskCompleted. Any other code returns an empty string, although code 5 is
     * handled before this is called.
     */
    String getRejectedReason(int id) {
        String text = "";
        if (id == 0) {
            text = "لا يوجد";
        } else if (id == 1) {
            text = "الموظف لا يتبع نفس الجهة";
        } else if (id == 2) {
            text = "يوجد ملاحظة على الوظيفة";
        } else if (id == 3) {
            text = "يوجد ملاحظة على الموظف";
        } else if (id == 4) {
            text = "ليس موظف حكومي";
        }

        return text;
    }

    /**
     * Reads a key as text whatever its JSON type: type 1 via getString, type 2 via getInt, and any
     * other type via getBoolean, each turned into a string. A missing or JSON null key gives an
     * empty string. So does a value that getInt or getBoolean cannot convert, because the
     * exception is caught. For example, {"RequestStatus":5} with type 2 gives "5", and
     * {"RequestStatus":null} gives "".
     */
    public String checkNull(JSONObject jsonObject, String key, int type) {

        String returnTxt = "";
        try {
            if (jsonObject.isNull(key)) {
                returnTxt = "";
            } else {
                if (type == 1) {
                    returnTxt = jsonObject.getString(key);
                } else if (type == 2) {
                    returnTxt = jsonObject.getInt(key) + "";
                } else {
                    returnTxt = jsonObject.getBoolean(key) + "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnTxt;
    }

    /**
     * Turns a status code into its Arabic label. Codes 2 and 3 share one label, and any code
     * outside 1 to 5 gets a fallback label.
     */
    public String getReqStatus(int id) {

        String text = "";
        if (id == 1) {
            text = "غير مكتمل";
        } else if (id == 2) {
            text = "تحت الاجراء";
        } else if (id == 3) {
            text = "تحت الاجراء";
        } else if (id == 4) {
            text = "مكتمل";
        } else if (id == 5) {
            text = "ملغى";
        } else {
            text = "لايوجد حالة";
        }

        return text;
    }

    /**
     * If the fetch is still pending when the fragment stops, it is cancelled. Since nothing was
     * cached, the next onStart fetches again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (checkTask) {
            getTask.cancel(true);
        }
    }
}
