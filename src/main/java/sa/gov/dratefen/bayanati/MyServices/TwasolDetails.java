/*
 * Shows one communication request's details and the first note returned for it. The request itself
 * is not fetched: setViewsValues reads a TwasolObj saved with Hawk under "TwasolObj" and fills the
 * text views, and only the notes are loaded, by a CustomTask whose URL ends in the request's id.
 * onStart must therefore call init, which builds Hawk and binds views, before setViewsValues, and
 * setViewsValues before the request. A 204 response hides the reply sections, and any unexpected
 * status closes the screen.
 */
package sa.gov.dratefen.bayanati.MyServices;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.json.JSONException;

import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.TwasolObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class TwasolDetails extends Fragment implements onTaskComplete {

    TextView request_number,request_date,request_type,request_subject,request_status,request_details,request_reply,request_reply_date;
    ProgressBar PB;
    /**
     * Filled from Hawk storage in setViewsValues; its id also completes the notes URL.
     */
    TwasolObj data;
    CustomTask getTask;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    boolean checkTask=false;
    MyPreferences preferences;

    LinearLayout reply_area_details,reply_area_date,reply_area;
    RelativeLayout reply_area_title;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.twasol_details, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainWindow) getActivity()).setTitle(getString(R.string.request_details));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.VISIBLE);

        init();
        setViewsValues();

        if (ConnectionCheck.CheckConnectionStatus(getActivity())) {
            checkTask = true;
            // The suffix appends the request id as a path segment, so id 57 gives the notes path
            // followed by "/57". Type 2 is passed, but onTaskCompleted does not check the type.
            getTask = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetTawasolNotes(), "/" + data.getId(), 2, preferences.getString("Token", ""));
            getTask.execute();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    void init(){
        PB = (ProgressBar) getActivity().findViewById(R.id.twasol_detailsPB);
        connectionCheck = new ConnectionCheck();
        request_number = (TextView) getActivity().findViewById(R.id.request_number);
        request_date = (TextView) getActivity().findViewById(R.id.request_date);
        request_type = (TextView) getActivity().findViewById(R.id.request_type);
        request_subject = (TextView) getActivity().findViewById(R.id.request_subject);
        request_status = (TextView) getActivity().findViewById(R.id.request_status);
        request_details = (TextView) getActivity().findViewById(R.id.request_details);
        request_reply = (TextView) getActivity().findViewById(R.id.request_reply);

        reply_area_title = (RelativeLayout) getActivity().findViewById(R.id.reply_area_title);
        reply_area_details = (LinearLayout) getActivity().findViewById(R.id.reply_area_details);
        reply_area_date = (LinearLayout) getActivity().findViewById(R.id.reply_date_area);
        request_reply_date = (TextView) getActivity().findViewById(R.id.reply_date_twasol);
        reply_area = (LinearLayout) getActivity().findViewById(R.id.reply_area);

        // Hawk has to be built here, before Hawk.get in setViewsValues can read the stored object.
        Hawk.init(getActivity()).build();
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
    }

    void setViewsValues(){
        // A TwasolObj must have been saved under this key beforehand, because its getters are
        // called immediately.
        data = Hawk.get("TwasolObj");
        request_number.setText(data.getNumber());
        request_date.setText(data.getDate());
        request_type.setText(data.getType());
        request_subject.setText(data.getSubject());
        request_status.setText(data.getStatus());
        request_details.setText(data.getDetails());
    }

    @Override
    public void onTaskCompleted(String result, int status, int type) {
        // Hidden and checkTask cleared on every outcome, so onStop will not cancel a task that has
        // already reported.
        PB.setVisibility(View.GONE);
        checkTask=false;
        if (status == 200) {
            if (result != null) {
                try {
                    // Only element 0 is shown. An empty array makes getJSONObject(0) throw
                    // JSONException, which ends in the generic error toast.
                    JSONArray array = new JSONArray(result);
                    reply_area_title.setVisibility(View.VISIBLE);
                    reply_area_details.setVisibility(View.VISIBLE);
                    request_reply.setText(array.getJSONObject(0).getString("RequestNoteDetails"));
                    request_reply_date.setText(array.getJSONObject(0).getString("CreatedDateTimeStr"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        }
        else if (status == 204) {
            reply_area_title.setVisibility(View.GONE);
            reply_area_details.setVisibility(View.GONE);
            reply_area_date.setVisibility(View.GONE);
            reply_area.setVisibility(View.GONE);
        }
        else if (status == 401){
            Intent intent = new Intent(getActivity(),Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            // Unlike the list screens, an unexpected status also leaves this screen by triggering
            // the activity's back action.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only a request that was started and is still pending.
        if (checkTask) {
            getTask.cancel(true);
        }
    }
}
