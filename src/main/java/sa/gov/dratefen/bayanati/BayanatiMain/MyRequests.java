/*
 * Shows the user's job-data requests. Each time it starts it sets up the host window, looks up its
 * views, shows a one-time notice and, when online, fetches the request list with a `CustomTask`
 * that calls back into `onTaskCompleted`. That callback turns the JSON array into `MyRequest`
 * rows, filling personal, job and qualification parts plus status and cancellation text, and binds
 * them to the list. Tapping a row stores it through Hawk for the details screen. `checkTask` is
 * shared between `onStart`, the callback and `onStop`, so only a request still pending is
 * cancelled when the fragment stops.
 */
package sa.gov.dratefen.bayanati.BayanatiMain;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Adapters.MyReqAdapter;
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

public class MyRequests extends Fragment implements onTaskComplete
{
    MyPreferences preferences;
    CustomTask getTask;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    ListView myReqList;
    RelativeLayout my_req_list_area , no_req_msg_area;
    ProgressBar PB;
    ArrayList<MyRequest> data;
    /**
     * True only between starting the fetch and its callback. `onStop` reads it to decide whether
     * there is a task to cancel.
     */
    boolean checkTask = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_my_reqs, container, false);
    }

    @Override
    public void onStart()
    {
        // The casts to `MainWindow` assume this fragment is only ever hosted by that activity; any
        // other host throws `ClassCastException` here.
        super.onStart();
        ((MainWindow) getActivity()).setTitle("طلبات بياناتي الوظيفية");
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.VISIBLE);
        // Must run before the connection check, because the spinner, web-service helper and
        // preferences used below are created in `init`.
        init();
        // Check Connection
        if (ConnectionCheck.CheckConnectionStatus(MyRequests.this.getActivity())) {
            PB.setVisibility(View.VISIBLE);
            // Marks a request in flight so onStop cancels it only while it is pending.
            checkTask = true;
            // Request number 1 is the only one this fragment issues, and `onTaskCompleted` parses
            // only when it gets back 1. The stored token is sent, or "" when none is saved.
            getTask = new CustomTask(this, bayanatiWs.getDomain3() + bayanatiWs.getGetReq(), "", 1, preferences.getString("Token", ""));
            getTask.execute();
        } else
            Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on every start, so views are looked up again and `data` becomes a new empty list each
     * time. Views are found through the activity, which works because this fragment's layout is
     * already attached by `onStart`.
     */
    void init()
    {
        // initialisations
        no_req_msg_area = (RelativeLayout) getActivity().findViewById(R.id.no_reqs);
        my_req_list_area = (RelativeLayout) getActivity().findViewById(R.id.myReq_list_area);
        data = new ArrayList<>();
        myReqList = (ListView) getActivity().findViewById(R.id.myReqLV);
        PB = (ProgressBar) getActivity().findViewById(R.id.myReqPB);
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        // Preferences must be ready before the dialog check, whose key depends on the stored
        // civilID.
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // show dialog requirments
        if (!preferences.containsKey("bayanati_info_alert_msg" + preferences.getString("civilID", "")))
        {
            // The notice shows once per civilID. The key is the prefix plus that ID, so each user
            // who signs in on the device sees it once, and it keeps appearing until OK is tapped.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the only way to close it is the OK button, which is what records
            // the flag.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog);

            // set msg
            TextView msg = (TextView) dialog.findViewById(R.id.msg);
            msg.setText(R.string.my_requests_msg);

            // set butons
            RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.ok);
            // ok
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing any value makes `containsKey` true on later starts, which is what
                    // suppresses the dialog.
                    preferences.putBoolean("bayanati_info_alert_msg" + preferences.getString("civilID", ""), true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onTaskCompleted(String response, int responseCode, int requestNB)
    {
        // Done first so the spinner goes away and onStop stops cancelling, whatever the outcome.
        PB.setVisibility(View.GONE);
        // Cleared before parsing so a later `onStop` does not try to cancel a finished task.
        checkTask = false;
        JSONArray ja;
        if (responseCode == 200)
        {
            if (response != null) {
                if (requestNB == 1) {
                    try {
                        // A `JSONException` anywhere in the loop aborts the whole parse. Rows
                        // already added stay in `data` but are never bound, and a general error
                        // toast is shown instead.
                        ja = new JSONArray(response);
                        for (int i = 0; i < ja.length(); i++) {
                            // Placeholders filled with empty strings, so a request lacking
                            // personal or qualification entries still yields a row with blank
                            // parts.
                            PersonalObj pObj = new PersonalObj("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                            JobObj jObj = new JobObj("", "", "", "", "", "", "");
                            QualificationObj qObj = new QualificationObj("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

                            // Only the first element of each nested request array is used. Job
                            // data is read only when personal data exists; with an empty
                            // `PersonalRequests`, any `JobRequests` entry is ignored.
                            if (ja.getJSONObject(i).getJSONArray("PersonalRequests").length() != 0) {
                                JSONObject jsonPersonalObj = ja.getJSONObject(i).getJSONArray("PersonalRequests").getJSONObject(0);
                                // Null name parts become "", so missing middle names leave doubled
                                // spaces, for example "Ali" + " " + "" + " " + "" + " " + "Saleh"
                                // gives "Ali   Saleh".
                                String fName = checkNull(jsonPersonalObj, "FirstName", 1) + " " + checkNull(jsonPersonalObj, "SecondName", 1) + " " + checkNull(jsonPersonalObj, "ThirdName", 1) + " " + checkNull(jsonPersonalObj, "LastName", 1);
                                String issueDate = "";
                                if (!jsonPersonalObj.isNull("IdIssueDate")) issueDate += checkNull(jsonPersonalObj, "IdIssueDate", 2);
                                if (ja.getJSONObject(i).getJSONArray("JobRequests").length() != 0) {
                                    JSONObject jsonJobObj = ja.getJSONObject(i).getJSONArray("JobRequests").getJSONObject(0);
                                    // Type 2 reads a field as an int and type 3 as a boolean, each
                                    // turned into text. So "Gender": 1 becomes "1" and
                                    // "IsHandicapped": false becomes "false".
                                    pObj = new PersonalObj(checkNull(ja.getJSONObject(i), "CivilID", 1), fName, checkNull(jsonPersonalObj, "BirthDate", 1), checkNull(jsonPersonalObj, "BirthPlace", 1), checkNull(jsonPersonalObj, "Gender", 2) + "", checkNull(jsonJobObj, "OrgName", 1), checkNull(jsonJobObj, "OrgID", 2) + "", checkNull(jsonJobObj, "ScaleName", 1), checkNull(jsonJobObj, "GradeName", 1), checkNull(jsonPersonalObj, "IdCityDesc", 1), checkNull(jsonJobObj, "ScaleID", 2) + "", checkNull(jsonJobObj, "GradeID", 1), checkNull(jsonPersonalObj, "IdCityCode", 1), issueDate, checkNull(jsonPersonalObj, "IdNumber", 1), checkNull(jsonPersonalObj, "NationalityName", 1), checkNull(jsonPersonalObj, "NationalityID", 1), checkNull(jsonPersonalObj, "IsHandicapped", 3));
                                    jObj = new JobObj(checkNull(jsonJobObj, "StepID", 1), checkNull(jsonJobObj, "JobTitleName", 1), checkNull(jsonJobObj, "JobTitleID", 1), checkNull(jsonJobObj, "EmployeeStatus", 2) + "", checkNull(jsonJobObj, "GradeDate", 2) + "", checkNull(jsonJobObj, "HireDate", 2) + "", checkNull(jsonJobObj, "PreviousServices", 1));
                                } else
                                    pObj = new PersonalObj(checkNull(ja.getJSONObject(i), "CivilID", 1), fName, checkNull(jsonPersonalObj, "BirthDate", 1), checkNull(jsonPersonalObj, "BirthPlace", 1), checkNull(jsonPersonalObj, "Gender", 2) + "", "", "", "", "", checkNull(jsonPersonalObj, "IdCityDesc", 1), "", "", checkNull(jsonPersonalObj, "IdCityCode", 1), issueDate, checkNull(jsonPersonalObj, "IdNumber", 1), checkNull(jsonPersonalObj, "NationalityName", 1), checkNull(jsonPersonalObj, "NationalityID", 1), checkNull(jsonPersonalObj, "IsHandicapped", 3));
                            }
                            if (ja.getJSONObject(i).getJSONArray("QualificationRequests").length() != 0) {
                                JSONObject jsonQualificationObj = ja.getJSONObject(i).getJSONArray("QualificationRequests").getJSONObject(0);
                                String university;
                                // `getString`, unlike `checkNull`, throws when "CountryID" is
                                // absent, which aborts the parse. A numeric 1 still compares equal
                                // because `getString` returns "1". Country 1 takes the university
                                // name; any other country takes the institution name.
                                if (jsonQualificationObj.getString("CountryID").equals("1"))
                                    university = checkNull(jsonQualificationObj, "UniversityName", 1);
                                else
                                    university = checkNull(jsonQualificationObj, "InstitutionName", 1);
                                qObj = new QualificationObj(checkNull(jsonQualificationObj, "EducationTypeName", 1), checkNull(jsonQualificationObj, "EducationTypeID", 2) + "", checkNull(jsonQualificationObj, "MajorName", 1), checkNull(jsonQualificationObj, "MajorID", 2) + "", university, checkNull(jsonQualificationObj, "UniversityID", 1), checkNull(jsonQualificationObj, "CountryName", 1), checkNull(jsonQualificationObj, "CountryID", 2) + "", checkNull(jsonQualificationObj, "CityName", 1), checkNull(jsonQualificationObj, "CityName", 1), checkNull(jsonQualificationObj, "GradeName", 1), checkNull(jsonQualificationObj, "GradeCode", 1), checkNull(jsonQualificationObj, "GraduationDate", 2) + "", checkNull(ja.getJSONObject(i), "QualificationAttachment", 1), checkNull(jsonQualificationObj, "CountryName", 1));
                            }

                            String rejectedReason = "";
                            // Cancellation text is only filled for status 5. Reason code 5 means
                            // free text from "CancellationReasonText"; other codes go through
                            // `getRejectedReason`, where codes outside 0 to 4 give "".
                            if (ja.getJSONObject(i).getInt("RequestStatus") == 5) {
                                if (ja.getJSONObject(i).getInt("CancellationReason") == 5)
                                    rejectedReason = checkNull(ja.getJSONObject(i), "CancellationReasonText", 1);
                                else
                                    rejectedReason = getRejectedReason(ja.getJSONObject(i).getInt("CancellationReason"));
                            }
                            // add obj to data array
                            data.add(new MyRequest(ja.getJSONObject(i).getString("ID"), ja.getJSONObject(i).getString("RequestNumber"), ja.getJSONObject(i).getString("CreatedOnStrUmAlQura"), getReqStatus(ja.getJSONObject(i).getInt("RequestStatus")), ja.getJSONObject(i).getInt("RequestStatus") + "", rejectedReason, pObj, jObj, qObj));
                        }
                        // The adapter is bound only after the whole array parsed without error.
                        MyReqAdapter adp = new MyReqAdapter(data, getActivity());
                        myReqList.setAdapter(adp);
                        // init replaces data on the next start, while these rows stay shown.
                        final ArrayList<MyRequest> shown = data;
                        // The tap handler stores the chosen row, pushes a fresh `MyRequests` onto
                        // the host's back stack and swaps in `MyRequestDetails`, which reads the
                        // row back from Hawk.
                        myReqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Hawk has to be built before `put`. It is rebuilt on each tap, so
                                // storage works even if nothing else initialised it.
                                Hawk.init(getActivity()).build();
                                Hawk.put("selectedReq", shown.get(position));
                                // save old fragment to back stack
                                ((MainWindow) getActivity()).add_to_back_stack(new MyRequests());
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyRequestDetails()).commit();

                            }
                        });

                        // check if response have data or not
                        if (ja.length() == 0)
                        {
                            // show empty msg
                            no_req_msg_area.setVisibility(View.VISIBLE);
                            // A 200 reply holding an empty array is shown the same way as a 204.
                            my_req_list_area.setVisibility(View.GONE);
                        } else
                        {
                            // hide empty msg
                            no_req_msg_area.setVisibility(View.GONE);
                            my_req_list_area.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // After a parse failure the visibility of the list and message areas is
                        // left as it was.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                }
            } else
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        } else if (responseCode == 204) // no data found
        {
            // show empty msg
            no_req_msg_area.setVisibility(View.VISIBLE);
            // 204 means no requests exist; the list area is hidden and the empty message shown.
            my_req_list_area.setVisibility(View.GONE);
        } else if (responseCode == 401) //401 error UnAuth
        {
            // redirect to login
            Intent i = new Intent(getActivity(), Login_UI.class);
            // A 401 opens the login screen and shows a session-expired message; the current
            // activity is not finished here.
            startActivity(i);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }


    /**
     * Maps a cancellation reason code to its Arabic label, which is used when a request's status
     * is 5. Codes 0 to 4 each have a label, and any other code returns "".
     */
    String getRejectedReason(int id)
    {
        // 0 : لايوجد
        // 1 : الموظف لايتبع نفس الجهة
        // 2 : يوجد ملاحظة على  الوظيفة
        // 3 : يوجد ملاحظة على  الموظف
        // 4 : ليس موظف حكومي
        String str = "";
        // The caller handles code 5 itself with the server's free text, so it never reaches this
        // chain.
        if (id == 0)
            str = "لا يوجد";
        else if (id == 1)
            str = "الموظف لا يتبع نفس الجهة";
        else if (id == 2)
            str = "يوجد ملاحظة على الوظيفة";
        else if (id == 3)
            str = "يوجد ملاحظة على الموظف";
        else if (id == 4)
            str = "ليس موظف حكومي";
        return str;
    }

    /**
     * Maps a status code to the Arabic label shown in the list. Codes 2 and 3 share one label, and
     * codes outside 1 to 5 get the "no status" text.
     */
    public String getReqStatus(int statusId)
    {
        String result = "";
        if (statusId == 1)
            result = "غير مكتمل";
        else if (statusId == 2)
            result = "تحت الاجراء";
        else if (statusId == 3)
            result = "تحت الاجراء";
        else if (statusId == 4)
            result = "مكتمل";
        else if (statusId == 5)
            result = "ملغى";
        else
            result = "لايوجد حالة";
        return result;
    }

    /**
     * Reads `key` from `obj` as text, or "" when the key is missing or null. Type 1 reads a
     * string, type 2 an int and any other value a boolean. If the value cannot be converted, the
     * exception is logged and "" is returned, so one bad field never aborts a row.
     */
    public String checkNull(JSONObject obj, String key, int type) {
        String result = "";
        try {
            // `isNull` is true for both an absent key and JSON null, so both give "".
            if (obj.isNull(key))
                result = "";
            else if (type == 1)
                result = obj.getString(key);
            else if (type == 2)
                result = obj.getInt(key) + "";
            else
                result = obj.getBoolean(key) + "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only a fetch still in flight, so its callback does not touch views after the
        // fragment has stopped. Because `checkTask` is false once the callback runs, a finished
        // task is left alone.
        if (checkTask)
            getTask.cancel(true);
    }
}
