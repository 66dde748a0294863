/*
 * Fetches the user's medical reports from a web service, lists them, and opens one in
 * MedicalReportDetails when tapped. onStart calls init, which finds the views, shows the progress
 * bar and builds the helpers and Hawk. If the device is online, it then starts a CustomTask with
 * the stored token. onTaskCompleted parses the JSON array through checkNull into MedicalReportObj
 * rows, binds them to MedicalReportAdapter, and installs a click listener. That listener stores
 * the tapped row in Hawk and replaces this fragment with the details screen.
 */
package sa.gov.dratefen.bayanati.MyServices;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Adapters.MedicalReportAdapter;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.MedicalReportObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class MedicalReportList extends Fragment implements onTaskComplete
{
    /**
     * These two areas take turns: a 200 reply that parses shows the list area, and a 204 reply
     * shows only the message area.
     */
    RelativeLayout mr_list_area,
            no_mr_msg_area;
    ProgressBar PB;
    ListView mrLV;
    ArrayList<MedicalReportObj> data;
    /**
     * Holds the row built in the current loop pass; each pass overwrites it after the previous row
     * was added to data.
     */
    MedicalReportObj medicalReportObj;
    CustomTask getTask;
    BayanatiWS bayanatiWs;
    ConnectionCheck connectionCheck;
    MyPreferences preferences;
    /**
     * True only between the execute call in onStart and the callback, so onStop cancels only a
     * running request.
     */
    boolean checkTask = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_medical_report, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((MainWindow) getActivity()).setTitle(this.getString(R.string.mr));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.VISIBLE);

        // This must come before the connection check, because init creates connectionCheck,
        // bayanatiWs, preferences and Hawk.
        init();

        if (connectionCheck.CheckConnectionStatus(getActivity()))
        {
            checkTask = true;
            // The 1 is the Which value onTaskCompleted checks before parsing. The token comes from
            // preferences and is an empty string if none is stored.
            getTask = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetMedicalReport(), "", 1, preferences.getString("Token", ""));
            getTask.execute();
        } else
        {
            Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    void init()
    {
        mr_list_area = (RelativeLayout) getActivity().findViewById(R.id.medical_report_area);
        no_mr_msg_area = (RelativeLayout) getActivity().findViewById(R.id.no_medical_report_msg_area);
        mr_list_area.setVisibility(View.VISIBLE);
        no_mr_msg_area.setVisibility(View.GONE);
        mrLV = (ListView) getActivity().findViewById(R.id.medical_reportLV);
        PB = (ProgressBar) getActivity().findViewById(R.id.medical_reportPB);
        // Shown on every start, before the request. Only onTaskCompleted hides it, so when offline
        // it stays visible.
        PB.setVisibility(View.VISIBLE);
        data = new ArrayList<>();
        data = new ArrayList<>();
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // Builds Hawk here because the click listener set in onTaskCompleted writes the chosen
        // report into it.
        Hawk.init(getActivity()).build();
    }

    @Override
    public void onTaskCompleted(String response, int code, int Which)
    {
        // Hidden for every reply code, before any branching.
        PB.setVisibility(View.GONE);
        checkTask = false;
        if (code == 200)
        {
            if (response != null)
            {
                if (Which == 1)
                {
                    try
                    {
                        JSONArray dataArray = new JSONArray(response);
                        for (int i = 0; i < dataArray.length(); i++)
                        {
                            // Every field goes through checkNull, so a missing key, a JSON null or
                            // a value of the wrong type becomes an empty string instead of
                            // stopping the parse. Only a reply that is not an array, or an element
                            // that is not an object, throws here. SickLeaveDays alone uses type 2,
                            // which reads it as an int and turns it into text.
                            medicalReportObj = new MedicalReportObj(
                                    checkNull(dataArray.getJSONObject(i), "RequestNo", 1),
                                    checkNull(dataArray.getJSONObject(i), "FromDateStr", 1),
                                    checkNull(dataArray.getJSONObject(i), "ToDateStr", 1),
                                    checkNull(dataArray.getJSONObject(i), "SickLeaveDays", 2),
                                    checkNull(dataArray.getJSONObject(i), "OrganizationType", 1),
                                    checkNull(dataArray.getJSONObject(i), "OrganizationName", 1),
                                    checkNull(dataArray.getJSONObject(i), "ModicalReportNo", 1),
                                    checkNull(dataArray.getJSONObject(i), "PatientName", 1),
                                    checkNull(dataArray.getJSONObject(i), "SickLeaveDateStr", 1),
                                    checkNull(dataArray.getJSONObject(i), "VisitDateStr", 1),
                                    checkNull(dataArray.getJSONObject(i), "DischargeDateStr", 1),
                                    checkNull(dataArray.getJSONObject(i), "ConsultationDateStr", 1),
                                    checkNull(dataArray.getJSONObject(i), "MedicalCommitteeReason", 1),
                                    checkNull(dataArray.getJSONObject(i), "AttendingPhysicianName", 1),
                                    checkNull(dataArray.getJSONObject(i), "AttendingPhysicianPosition", 1),
                                    checkNull(dataArray.getJSONObject(i), "AlternatePhysicianName", 1),
                                    checkNull(dataArray.getJSONObject(i), "AlternatePhysicianPosition", 1)
                            );
                            data.add(medicalReportObj);
                        }
                        no_mr_msg_area.setVisibility(View.GONE);
                        mr_list_area.setVisibility(View.VISIBLE);

                        MedicalReportAdapter adapter = new MedicalReportAdapter(getActivity(), data);
                        // The adapter is bound before the listener, and both use the same list.
                        mrLV.setAdapter(adapter);
                        // init replaces data on the next start, while these rows stay shown until
                        // the new reply, so the listener keeps the list it shows.
                        final ArrayList<MedicalReportObj> shown = data;

                        mrLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                            {
                                // Position i indexes shown, the same list handed to the adapter.
                                // The key must match the one MedicalReportDetails reads.
                                Hawk.put("medicalReportObj", shown.get(i));
                                ((MainWindow) getActivity()).add_to_back_stack(new MedicalReportList());
                                // This transaction is not added to the FragmentManager back stack;
                                // the fresh MedicalReportList given to the host's
                                // add_to_back_stack is the only record of this screen.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new MedicalReportDetails()).commit();
                            }
                        });
                    } catch (JSONException e)
                    {
                        // Rows parsed before the failing element stay in data, but no adapter is
                        // set, so the list shows nothing new.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                }
            } else
            {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                // A 200 reply with no body shows the error and then leaves this screen through the
                // activity's back handling.
                getActivity().onBackPressed();
            }
        } else if (code == 204)
        {
            no_mr_msg_area.setVisibility(View.VISIBLE);
            mr_list_area.setVisibility(View.GONE);
        } else if (code == 401)
        {
            // An expired token opens Login_UI on top of this screen.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        } else
        {
            // Any other code only shows the general error.
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads item as text. It returns an empty string for a missing key or a JSON null. Otherwise
     * type 1 reads a string, type 2 reads an int in decimal, and any other type reads a boolean as
     * "true" or "false". For example, {"SickLeaveDays": 3} with type 2 gives "3", and
     * {"SickLeaveDays": null} gives "".
     */
    public String checkNull(JSONObject object, String item, int type)
    {
        // Stays empty if the typed read throws, so a value that cannot be read as the requested
        // type also yields an empty string.
        String value = "";
        try
        {
            if (object.isNull(item))
            {
                value = "";
            } else
            {
                if (type == 1)
                    value = object.getString(item);
                else if (type == 2)
                    value = object.getInt(item) + "";
                else
                    value = object.getBoolean(item) + "";
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (checkTask)
        {
            // Passing true asks the task to interrupt its running work, not only to skip the
            // callback.
            getTask.cancel(true);
        }
    }
}
