/*
 * Lists the signed-in employee's training and scholarship requests, fetched from a web service.
 * onStart sets up the MainWindow toolbar, calls init to bind the list, progress bar and message
 * areas and create the helpers, then starts one CustomTask when a connection exists.
 * onTaskCompleted builds ScholarshipObj items from the JSON array and hands them to
 * TrainingAndScholarshipAdapter, or shows the empty-state message on 204. checkTask ties the
 * request's lifetime to onStop, which cancels it if it is still pending.
 */
package sa.gov.dratefen.bayanati.MyServices;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sa.gov.dratefen.bayanati.Adapters.TrainingAndScholarshipAdapter;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.ScholarshipObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class TrainingAndScholarship extends Fragment implements onTaskComplete {

    ListView trainingAndScholarshipLV;
    RelativeLayout training_and_scholarship_area,no_trainingScholarship_msg_area;
    ProgressBar PB;
    CustomTask getTask;
    ConnectionCheck connectionCheck;
    /**
     * Recreated empty by init on each onStart, so rows from a previous response are never shown
     * twice.
     */
    ArrayList<ScholarshipObj> data;
    BayanatiWS bayanatiWs;
    boolean checkTask = false;
    MyPreferences preferences;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_training_and_scholarship, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainWindow) getActivity()).setTitle(getString(R.string.TrainingAndScholarshipRequests));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.VISIBLE);

        init();

        if (ConnectionCheck.CheckConnectionStatus(getActivity())) {
            checkTask = true;
            // Domain plus the scholarship path, empty suffix, type 1 and the saved Token;
            // onTaskCompleted parses the result only when the type is 1.
            getTask = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetScholarship(), "", 1, preferences.getString("Token", ""));
            getTask.execute();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    void init(){
        training_and_scholarship_area = (RelativeLayout) getActivity().findViewById(R.id.training_and_scholarship_area);
        no_trainingScholarship_msg_area = (RelativeLayout) getActivity().findViewById(R.id.no_training_and_scholarship);
        // The list area is visible and the empty message hidden until a response says otherwise.
        training_and_scholarship_area.setVisibility(View.VISIBLE);
        no_trainingScholarship_msg_area.setVisibility(View.GONE);
        trainingAndScholarshipLV = (ListView) getActivity().findViewById(R.id.trainingScholarshipLV);
        PB = (ProgressBar) getActivity().findViewById(R.id.trainingScholarshipPB);
        data = new ArrayList<>();
        data = new ArrayList<>();
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
    }

    @Override
    public void onTaskCompleted(String result, int status, int type) {
        // The progress bar is hidden and checkTask cleared on every outcome, so a later onStop
        // does not cancel a finished task.
        PB.setVisibility(View.GONE);
        checkTask=false;
        if (status == 200) {
            if (result != null) {
                if (type==1) {
                    try {
                        JSONArray dataArray = new JSONArray(result);
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each element must supply EmpOrgName, RequestSubType, RequestDateStr
                            // and RequestStatus, passed to ScholarshipObj in that order. A missing
                            // key throws JSONException, which ends the loop and shows the generic
                            // error toast.
                            data.add(new ScholarshipObj(dataArray.getJSONObject(i).getString("EmpOrgName"), dataArray.getJSONObject(i).getString("RequestSubType"), dataArray.getJSONObject(i).getString("RequestDateStr"), dataArray.getJSONObject(i).getString("RequestStatus")));
                        }
                        no_trainingScholarship_msg_area.setVisibility(View.GONE);
                        training_and_scholarship_area.setVisibility(View.VISIBLE);
                        // Attached only when every element parsed. An empty array leaves the list
                        // area visible with no rows and no empty-state message.
                        TrainingAndScholarshipAdapter adapter = new TrainingAndScholarshipAdapter(getActivity(),data);
                        trainingAndScholarshipLV.setAdapter(adapter);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        }
        else if (status == 204) {
            no_trainingScholarship_msg_area.setVisibility(View.VISIBLE);
            training_and_scholarship_area.setVisibility(View.GONE);
        }
        else if (status == 401){
            Intent intent = new Intent(getActivity(),Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only a request that was started and has not yet reported back.
        if (checkTask) {
            getTask.cancel(true);
        }
    }
}
