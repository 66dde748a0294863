/*
 * Shows the user's list of requests fetched from a web service, inside MainWindow. Each onStart
 * resets the views through init and then, if a connection is available, starts a CustomTask whose
 * reply comes back through onTaskCompleted. onStop cancels that task while checkTask says it is
 * still pending. The reply is parsed into TwasolObj rows for a TwasolAdapter, switches to an
 * empty-state area, sends the user to login, or shows an error toast. Tapping a row hands that row
 * to TwasolDetails through Hawk.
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

import sa.gov.dratefen.bayanati.Adapters.TwasolAdapter;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.TwasolObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class TwasolList extends Fragment implements onTaskComplete {
    ListView twasolLV;
    ProgressBar PB;
    CustomTask getTask;
    /**
     * True from execute until onTaskCompleted runs; onStop reads it to decide whether getTask must
     * be cancelled.
     */
    boolean checkTask = false;
    ArrayList<TwasolObj> data;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    MyPreferences preferences;
    /**
     * These two areas swap: the list area is visible by default, and the message area replaces it
     * only on a 204 reply.
     */
    RelativeLayout no_twasol_msg_area,twasol_list_area;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_twasol, container, false);
    }

    @Override
    public void onStart() {
        // The host is cast to MainWindow, so this fragment works only inside that activity; title,
        // layout direction and back button are set before the request starts.
        super.onStart();
        ((MainWindow) getActivity()).setTitle(getString(R.string.twasol));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.VISIBLE);
        init();

        if (connectionCheck.CheckConnectionStatus(getActivity())) {
            // Set before execute so that onStop knows a request is in flight and cancels it.
            checkTask = true;
            // Type 1 tags this request, and onTaskCompleted parses only when type is 1. The
            // stored "Token", or an empty string if absent, goes with the call.
            getTask = new CustomTask(this, bayanatiWs.getDomain5() + bayanatiWs.getGetTawasol(), "", 1, preferences.getString("Token", ""));
            getTask.execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Views are looked up on the activity rather than on the fragment's own view, so this runs
     * from onStart, when the inflated layout is already part of the activity. It also restores the
     * list area and shows the progress bar, so each restart begins in the loading state.
     */
    void init() {
        twasol_list_area = (RelativeLayout) getActivity().findViewById(R.id.twasol_list_area);
        no_twasol_msg_area = (RelativeLayout) getActivity().findViewById(R.id.no_twasol_msg_area);
        twasol_list_area.setVisibility(View.VISIBLE);
        no_twasol_msg_area.setVisibility(View.GONE);
        twasolLV = (ListView) getActivity().findViewById(R.id.twasolLV);
        PB = (ProgressBar) getActivity().findViewById(R.id.twasolPB);
        PB.setVisibility(View.VISIBLE);
        data = new ArrayList<>();
        data = new ArrayList<>();
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // Hawk must be initialised before a row click stores the chosen item.
        Hawk.init(getActivity()).build();
    }

    @Override
    public void onTaskCompleted(String Result, int code, int type) {
        // Runs for every outcome, so the progress bar hides and checkTask clears before the status
        // is examined.
        PB.setVisibility(View.GONE);
        checkTask = false;
        // code carries the HTTP status: 200 means a list, 204 means no requests, and 401 sends
        // the user to login.
        if (code == 200) {
            if (Result != null) {
                if (type == 1) {
                    try {
                        JSONArray dataArray = new JSONArray(Result);
                        for (int i = 0; i < dataArray.length(); i++) {
                            // RequestNumber is read as an int and turned into text, so 1024
                            // becomes "1024". A missing key or a non-number throws JSONException
                            // and lands in the catch with a general-error toast; rows parsed
                            // before it stay in data, but no adapter is set.
                            data.add(new TwasolObj(dataArray.getJSONObject(i).getString("ID"), dataArray.getJSONObject(i).getInt("RequestNumber") + "",
                                    dataArray.getJSONObject(i).getString("CreatedHijriDate"), dataArray.getJSONObject(i).getString("RequestType"), dataArray.getJSONObject(i).getString("RequestSubject")
                                    , dataArray.getJSONObject(i).getString("RequestStatus"), dataArray.getJSONObject(i).getString("RequestDetails")));
                        }
                        // A 200 reply holding an empty array "[]" still reaches here, so the list
                        // area stays visible with no rows; only a 204 shows the empty-state
                        // message.
                        no_twasol_msg_area.setVisibility(View.GONE);
                        twasol_list_area.setVisibility(View.VISIBLE);

                        TwasolAdapter adapter = new TwasolAdapter(getActivity(), data);
                        twasolLV.setAdapter(adapter);
                        // init replaces data on the next start, while these rows stay shown.
                        final ArrayList<TwasolObj> shown = data;
                        twasolLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The chosen row goes to TwasolDetails through Hawk under
                                // "TwasolObj", and a fresh TwasolList is pushed on MainWindow's
                                // back stack before the container is replaced.
                                Hawk.put("TwasolObj", shown.get(position));
                                ((MainWindow) getActivity()).add_to_back_stack(new TwasolList());
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new TwasolDetails()).commit();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (code == 204) {
            no_twasol_msg_area.setVisibility(View.VISIBLE);
            twasol_list_area.setVisibility(View.GONE);
        }else if (code==401){
            // A 401 opens Login_UI and shows a fixed message; the host activity is not finished
            // here.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(),"انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى",Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a request still in flight is cancelled. If the reply already arrived, or no request
        // was started because the connection check failed, checkTask is false and getTask is left
        // alone.
        if (checkTask) {
            getTask.cancel(true);
        }
    }

}
