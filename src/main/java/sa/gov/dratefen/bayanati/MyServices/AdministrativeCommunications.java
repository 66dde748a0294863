/*
 * Fetches the user's government transactions from a web service and shows them as a list. onStart
 * sets the host's title, layout direction and back button, then calls init to find the views and
 * create the helpers. If a connection is present, it starts a CustomTask with the stored token.
 * onTaskCompleted turns each JSON object in the reply into a GovTranObj and hands the list to
 * GovernmentTransactionsAdapter. The checkTask flag is set when the request starts and cleared in
 * the callback, so onStop cancels only a running request.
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

import sa.gov.dratefen.bayanati.Adapters.GovernmentTransactionsAdapter;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.GovTranObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class AdministrativeCommunications extends Fragment implements onTaskComplete
{
    /**
     * These two areas take turns: a 200 reply that parses shows the list area, and a 204 reply
     * shows only the message area.
     */
    RelativeLayout government_transactions_list_area,
            no_government_transactions_msg_area;
    ProgressBar PB;
    ListView governmentTransactionsList;
    CustomTask getTask;
    /**
     * Rows for the current reply. init replaces it with an empty list on each start, so rows from
     * an earlier start never pile up.
     */
    ArrayList<GovTranObj> data;
    MyPreferences preferences;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    /**
     * True only while a request is in flight. onStop cancels only then, so a finished task is
     * never touched, and neither is a null getTask when offline.
     */
    boolean checkTask = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_government_transactions, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((MainWindow) getActivity()).setTitle(this.getString(R.string.government_transactions));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.VISIBLE);

        // This must come before the connection check, because init creates connectionCheck,
        // bayanatiWs and preferences. It runs in onStart, when the inflated layout is already part
        // of the activity, so getActivity().findViewById can find this fragment's views.
        init();

        if (connectionCheck.CheckConnectionStatus(getActivity()))
        {
            checkTask = true;
            // The URL is the service domain joined with the endpoint path. The 1 is the Which
            // value onTaskCompleted checks before parsing. The token is read from preferences and
            // is an empty string if none is stored.
            getTask = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetGovTran(), "", 1, preferences.getString("Token", ""));
            getTask.execute();
        } else
        {
            // With no connection, no task is created and the list area stays visible but empty.
            Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    void init()
    {
        no_government_transactions_msg_area = (RelativeLayout) getActivity().findViewById(R.id.no_government_transactions_msg_area);
        government_transactions_list_area = (RelativeLayout) getActivity().findViewById(R.id.government_transactions_list_area);
        government_transactions_list_area.setVisibility(View.VISIBLE);
        no_government_transactions_msg_area.setVisibility(View.GONE);
        governmentTransactionsList = (ListView) getActivity().findViewById(R.id.governmentTransactionsLV);
        PB = (ProgressBar) getActivity().findViewById(R.id.governmentTransactionsPB);
        data = new ArrayList<>();
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
    }

    @Override
    public void onTaskCompleted(String response, int code, int Which)
    {
        // The progress bar is hidden for every code, including errors.
        PB.setVisibility(View.GONE);
        checkTask = false;
        if (code == 200)
        {
            if (response != null)
            {
                // Only replies tagged 1, the number passed to CustomTask in onStart, are parsed;
                // any other tag on a 200 reply leaves the screen unchanged.
                if (Which == 1)
                {
                    try
                    {
                        JSONArray dataArray = new JSONArray(response);
                        // Each element must be an object holding all of these keys. A missing key
                        // makes getString throw JSONException, which ends the loop before the
                        // adapter is set, so no rows are shown.
                        for (int i = 0; i < dataArray.length(); i++)
                        {
                            // The last argument joins LastUpdateH and LastUpdateG into one display
                            // string, each behind a fixed Arabic label, separated by " - ".
                            data.add(new GovTranObj(
                                    dataArray.getJSONObject(i).getString("IncomingNo"),
                                    dataArray.getJSONObject(i).getString("IncomingDate"),
                                    dataArray.getJSONObject(i).getString("OrgName"),
                                    dataArray.getJSONObject(i).getString("Subject"),
                                    dataArray.getJSONObject(i).getString("CorrStatus"),
                                    "هجري " + dataArray.getJSONObject(i).getString("LastUpdateH") + " - ميلادي " + dataArray.getJSONObject(i).getString("LastUpdateG"))
                            );
                        }
                        no_government_transactions_msg_area.setVisibility(View.GONE);
                        government_transactions_list_area.setVisibility(View.VISIBLE);

                        // A new adapter is bound on every successful reply, over the fresh list
                        // that init created.
                        GovernmentTransactionsAdapter adapter = new GovernmentTransactionsAdapter(getActivity(), data);
                        governmentTransactionsList.setAdapter(adapter);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                }
            } else
            {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (code == 204)
        {
            no_government_transactions_msg_area.setVisibility(View.VISIBLE);
            government_transactions_list_area.setVisibility(View.GONE);
        } else if (code == 401)
        {
            // An expired token opens Login_UI on top of this screen.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        } else
        {
            // Any other code, such as 500, only shows the general error and leaves the views as
            // init set them.
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (checkTask)
        {
            getTask.cancel(true);
        }
    }
}
