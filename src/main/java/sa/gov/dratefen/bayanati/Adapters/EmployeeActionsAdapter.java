/*
 * Feeds a list of EmpActionsObj records to a list view, building one freshly inflated row per
 * record. Each row shows the request number, decision number and date, action name and date, and
 * request status. A date of exactly eight characters is split into groups of four, two and two
 * with slashes between them; any other length is shown as is.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.EmpActionsObj;
import sa.gov.dratefen.bayanati.R;

public class EmployeeActionsAdapter extends BaseAdapter {

    public Activity activity;
    ArrayList<EmpActionsObj> data;

    public EmployeeActionsAdapter(Activity context, ArrayList<EmpActionsObj> Data) {
        activity = context;
        data = Data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers must read records from the list itself.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.employee_actions_item2,null);

        TextView req = (TextView)view.findViewById(R.id.request_number);
        req.setText(data.get(position).getRequest_number());

        TextView decision_num = (TextView)view.findViewById(R.id.decision_number);
        decision_num.setText(data.get(position).getDecision_number());

        TextView decision_date = (TextView)view.findViewById(R.id.decision_date);
        // Example: "12345678" becomes "1234 / 56 / 78", while a seven-character or empty value
        // passes through unchanged. The value must be non-null, because length() is called on it
        // directly.
        if(data.get(position).getDecision_date().length() == 8) {
            decision_date.setText(data.get(position).getDecision_date().substring(0, 4) + " / " + data.get(position).getDecision_date().substring(4, 6) + " / " + data.get(position).getDecision_date().substring(6, 8));
        }else{
            decision_date.setText(data.get(position).getDecision_date());

        }


        TextView action_name = (TextView)view.findViewById(R.id.action_name);
        action_name.setText(data.get(position).getAction_name());

        TextView action_date = (TextView)view.findViewById(R.id.action_date);
        // Applies the same eight-character split to the action date.
        if(data.get(position).getAction_date().length() == 8) {
            action_date.setText(data.get(position).getAction_date().substring(0, 4) + " / " + data.get(position).getAction_date().substring(4, 6) + " / " + data.get(position).getAction_date().substring(6, 8));
        }else{
            action_date.setText(data.get(position).getAction_date());

        }

        TextView request_status = (TextView)view.findViewById(R.id.request_status);
        // The status is shown as plain text; unlike the request adapters, no icon or color is
        // chosen from it.
        request_status.setText(data.get(position).getRequest_status());


        return view;
    }
}
