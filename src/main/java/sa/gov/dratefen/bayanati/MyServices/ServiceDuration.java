/*
 * Shows the signed-in employee's length of service, fetched from a web service, as separate year,
 * month and day fields. onStart sets up the MainWindow toolbar and calls init to bind views and
 * create the helpers. When a connection exists, it then starts one CustomTask, whose response
 * arrives in onTaskCompleted. init also shows a notice dialog once, remembered per civil ID in
 * MyPreferences. The checkTask flag is shared by onStart, onTaskCompleted and onStop, so that
 * onStop cancels only a request that is still pending.
 */
package sa.gov.dratefen.bayanati.MyServices;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class ServiceDuration extends Fragment implements onTaskComplete {

    RelativeLayout service_durationPB_area;
    CustomTask getTask;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    /**
     * True only from the moment the request starts until onTaskCompleted runs; onStop reads it to
     * decide whether getTask needs cancelling.
     */
    boolean checkTask=false;
    MyPreferences preferences;
    TextView service_duration_day,service_duration_month,service_duration_year;
    String day,month,year;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_service_duration, container, false);
    }

    @Override
    public void onStart() {
        // The casts below assume the host activity is MainWindow; any other host throws
        // ClassCastException here.
        super.onStart();
        ((MainWindow) getActivity()).setTitle(getString(R.string.service_duration));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.VISIBLE);

        // Must run before the request because it creates bayanatiWs and preferences, which supply
        // the URL and token, and binds the progress area that onTaskCompleted hides.
        init();

        if (ConnectionCheck.CheckConnectionStatus(getActivity())) {
            checkTask = true;
            // The URL is the service domain plus the employee path, with an empty suffix, and the
            // saved Token goes with it; onTaskCompleted parses the result only when its type is 1,
            // the value passed here.
            getTask = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetEmployee(), "", 1, preferences.getString("Token", ""));
            getTask.execute();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    void init(){
        // Views are looked up through the activity, which works because onStart runs after the
        // layout from onCreateView is attached; the progress area stays visible until a response
        // arrives.
        service_durationPB_area = (RelativeLayout) getActivity().findViewById(R.id.service_durationPB_area);
        service_durationPB_area.setVisibility(View.VISIBLE);

        day = "0";
        month = "0";
        year = "0";

        service_duration_day = (TextView) getActivity().findViewById(R.id.service_duration_day);
        service_duration_month = (TextView) getActivity().findViewById(R.id.service_duration_month);
        service_duration_year = (TextView) getActivity().findViewById(R.id.service_duration_year);

        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));

        // The key joins a fixed prefix with the stored civil ID, so the notice appears once per
        // user on this device; for civil ID 1234 the key is service_duration_alert_msg1234.
        if (!preferences.containsKey("service_duration_alert_msg"+ preferences.getString("civilID",""))){
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be cancelled, so only the OK button closes it, and that button is
            // also what records that the notice was seen.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog);
            TextView msg = (TextView) dialog.findViewById(R.id.msg);
            msg.setTextSize(12);
            msg.setText(R.string.emp_info_msg);
            RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.ok);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.putBoolean("service_duration_alert_msg" + preferences.getString("civilID", ""), true);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onTaskCompleted(String result, int status, int type) {
        // The progress area is hidden and checkTask cleared for every outcome, before the status
        // is examined.
        service_durationPB_area.setVisibility(View.GONE);
        checkTask = false;
        if (status == 200) {
            if (result != null) {
                if(type==1){
                    try {
                        JSONObject employee = new JSONObject(result);
                        String serviceDuration = employee.getString("ServicePeriodTillToday");
                        // ServicePeriodTillToday is read as year-month-day separated by hyphens:
                        // "12-3-25" splits into ["12","3","25"], giving 12 years, 3 months and 25
                        // days. Any other number of parts leaves the text views unchanged and
                        // shows no message.
                        String[] list = serviceDuration.split("-");
                        if(list.length==3) {
                            service_duration_day.setText(list[2]);
                            service_duration_month.setText(list[1]);
                            service_duration_year.setText(list[0]);
                        }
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
        // Skipped when no request was started or it has already reported, so cancel is only called
        // on a task that exists and is still pending.
        if (checkTask) {
            getTask.cancel(true);
        }
    }
}
