/*
 * Lists the user's support requests. On start it shows the list cached in Hawk under "TSrequests"
 * or, with no cache, fetches it from the server (type 1) and caches what it parses. Tapping a row
 * stores that request under "TechObj" for TechnicalSupportRequestDetails and swaps the container
 * to that screen. The new-request button does the same for TechnicalSupportNewRequest; both first
 * give MainWindow a fresh list fragment through add_to_back_stack. Swipe-to-refresh deletes the
 * cache and reruns onStart, forcing a new fetch.
 */
package sa.gov.dratefen.bayanati.TechnicalSupport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sa.gov.dratefen.bayanati.Adapters.TechnicalSupportRequestsAdapter;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.TechnicalSupportObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class TechnicalSupportRequests extends Fragment implements onTaskComplete, SwipeRefreshLayout.OnRefreshListener {

    RelativeLayout newReq,no_technical_support_requests;
    ListView technicalSupportRequestsLV;
    ProgressBar PB;
    /**
     * True only while a fetch is running, so onStop and onRefresh know whether to cancel it.
     */
    boolean checkTask = false;
    CustomTask getTask;
    /**
     * Rows shown in the list; init replaces it with an empty list on every start.
     */
    ArrayList<TechnicalSupportObj> data;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    LinearLayout technical_support_requests_area;
    SwipeRefreshLayout refreshLayout;
    MyPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_technical_support_requests, container, false);
    }

    @Override
    public void onStart() {
        // init runs on every start, so views and data are looked up and reset each time the screen
        // appears.
        super.onStart();
        ((MainWindow) getActivity()).setTitle(getString(R.string.technical_support));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.GONE);
        init();
        refreshLayout.setOnRefreshListener(this);
        // The cache decides the path: with no cache, fetch from the server; with a cache, show the
        // stored rows with no network use.
        if (!Hawk.contains("TSrequests")) {
            if (connectionCheck.CheckConnectionStatus(getActivity())) {
                // The new-request button is hidden and disabled while loading; onTaskCompleted
                // brings it back.
                newReq.setVisibility(View.INVISIBLE);
                PB.setVisibility(View.VISIBLE);
                disable_enable(false);
                checkTask = true;
                // An empty suffix asks for the whole list; type 1 is the only type onTaskCompleted
                // parses.
                getTask = new CustomTask(this, bayanatiWs.getDomain4() + bayanatiWs.getGetReq(), "", 1, preferences.getString("Token", ""));
                getTask.execute();
            } else {
                Toast.makeText(getActivity(), "الرجاء التاكد من الاتصال بالانترنت", Toast.LENGTH_LONG).show();}
        }
        else {
            PB.setVisibility(View.GONE);
            // An empty cached list still counts as cached, so it shows the no-requests panel
            // without fetching again.
            data=Hawk.get("TSrequests");
            if(data.size()==0){
                no_technical_support_requests.setVisibility(View.VISIBLE);
                technical_support_requests_area.setVisibility(View.GONE);
            }
            else {
                no_technical_support_requests.setVisibility(View.GONE);
                technical_support_requests_area.setVisibility(View.VISIBLE);
                TechnicalSupportRequestsAdapter adapter = new TechnicalSupportRequestsAdapter(getActivity(),data);
                technicalSupportRequestsLV.setAdapter(adapter);
                // init replaces data on the next start or refresh, while these rows stay shown.
                final ArrayList<TechnicalSupportObj> shown = data;
                technicalSupportRequestsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The details screen reads "TechObj" in getViewsValues, so this must be
                        // stored before the replace.
                        Hawk.put("TechObj",shown.get(i));
                        ((MainWindow) getActivity()).add_to_back_stack(new TechnicalSupportRequests());
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new TechnicalSupportRequestDetails()).commit();
                    }  });}  }  }

    void init() {
        technical_support_requests_area = (LinearLayout) getActivity().findViewById(R.id.technical_support_requests_area);
        no_technical_support_requests = (RelativeLayout) getActivity().findViewById(R.id.no_technical_support_requests);
        // The area is set visible and then invisible below, so it ends hidden and the empty panel
        // gone until data decides which one shows.
        technical_support_requests_area.setVisibility(View.VISIBLE);
        no_technical_support_requests.setVisibility(View.GONE);
        newReq = (RelativeLayout) getActivity().findViewById(R.id.newReqRV);
        technicalSupportRequestsLV = (ListView) getActivity().findViewById(R.id.technicalSupportRequestsLV);
        PB = (ProgressBar) getActivity().findViewById(R.id.technicalSupportRequestsPB);
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        technical_support_requests_area.setVisibility(View.INVISIBLE);
        // A fresh list keeps a new fetch from adding rows to the ones already held.
        data = new ArrayList<>();
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // Hawk has to be built before onStart reads or writes "TSrequests".
        Hawk.init(getActivity()).build();
        newReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainWindow) getActivity()).add_to_back_stack(new TechnicalSupportRequests());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new TechnicalSupportNewRequest()).commit();
            }  });  }

    public void disable_enable(boolean stat) {
        newReq.setEnabled(stat);    }
    @Override
    public void onTaskCompleted(String response, int code, int type) {
        // The spinner and the button are restored first, whatever the outcome.
        PB.setVisibility(View.GONE);
        newReq.setVisibility(View.VISIBLE);
        disable_enable(true);
        checkTask = false;
        if (code == 200) {
            if (response != null) {
                // A 200 reply with any type other than 1 is ignored.
                if (type == 1) {
                    try {
                        JSONArray dataArray = new JSONArray(response);
                        for(int i=0;i< dataArray.length();i++) {
                            String createdDate = dataArray.getJSONObject(i).getString("CreatedDate");
                            // split("T") cuts CreatedDate at each "T", and parts[1] is the text
                            // between the first and second T. For example "aT10:15:00" gives the
                            // time "10:15:00".
                            String[] parts = createdDate.split("T");
                            // ID and StatusID become strings; the display date is the Umm al-Qura
                            // string and the time is the split part, passed in this order.
                            data.add(new TechnicalSupportObj( ""+ dataArray.getJSONObject(i).getInt("ID"),  dataArray.getJSONObject(i).getString("RequestSubject"), dataArray.getJSONObject(i).getString("RequestDetails"),  dataArray.getJSONObject(i).getString("Status"), dataArray.getJSONObject(i).getInt("StatusID")+"" , dataArray.getJSONObject(i).getString("CreatedDateStrUmAlQura"), parts[1])); }
                        if(data.size()==0){
                            no_technical_support_requests.setVisibility(View.VISIBLE);
                            technical_support_requests_area.setVisibility(View.GONE);
                        }
                        else {
                            no_technical_support_requests.setVisibility(View.GONE);
                            technical_support_requests_area.setVisibility(View.VISIBLE);
                            TechnicalSupportRequestsAdapter adapter = new TechnicalSupportRequestsAdapter(getActivity(),data);
                            technicalSupportRequestsLV.setAdapter(adapter);
                            final ArrayList<TechnicalSupportObj> shown = data;
                            technicalSupportRequestsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Hawk.put("TechObj",shown.get(i));
                                    ((MainWindow) getActivity()).add_to_back_stack(new TechnicalSupportRequests());
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new TechnicalSupportRequestDetails()).commit();}}); }
                        // Even an empty list is cached, so the next start shows the no-requests
                        // panel without a fetch.
                        Hawk.put("TSrequests",data); }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show(); } } }
            else
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        } else if (code == 401) {
            // 401 means the session token expired, so the login screen is opened.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
            } else {
            // Other statuses only show a toast and leave the screen as it is.
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        } }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the list fetch if the screen stops before it answers.
        if (checkTask)
            getTask.cancel(true);}

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; loading shows through PB instead.
        refreshLayout.setRefreshing(false);
        // A load still running is replaced by the new one, so its rows are not added twice.
        if (checkTask)
            getTask.cancel(true);
        // Deleting the cache makes the onStart below take the fetch path.
        Hawk.delete("TSrequests");
        onStart();    }
}
