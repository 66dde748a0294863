/*
 * Shows HistoryObj records in a list view, one freshly inflated row per record. Each row shows the
 * action, date, department, job number, job name and rank taken straight from the record. The list
 * passed to the constructor sets both the row count and each row's text, while getItem and
 * getItemId give no per-row data.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.HistoryObj;
import sa.gov.dratefen.bayanati.R;

public class HistoryRecordAdapter extends BaseAdapter {

    ArrayList<HistoryObj> data;
    public Activity activity;

    public HistoryRecordAdapter(Activity context, ArrayList<HistoryObj> Data) {
        activity = context;
        data = Data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = activity.getLayoutInflater().inflate(R.layout.history_record_item,null);

        TextView hr_action = (TextView)view.findViewById(R.id.actionID);
        // Values go into the views as returned, with no date or number formatting.
        hr_action.setText(data.get(position).getAction());

        TextView hr_date = (TextView) view.findViewById(R.id.hr_action_date);
        // The date is shown as stored, and no eight-character split is applied here.
        hr_date.setText(data.get(position).getDate());

        TextView hr_department = (TextView) view.findViewById(R.id.action_department);
        hr_department.setText(data.get(position).getDepartment());

        TextView hr_jobID = (TextView) view.findViewById(R.id.job_number);
        hr_jobID.setText(data.get(position).getJob_ID());

        TextView hr_jobName = (TextView) view.findViewById(R.id.job_name);
        hr_jobName.setText(data.get(position).getJob_name());

        TextView hr_rank = (TextView) view.findViewById(R.id.rank);
        hr_rank.setText(data.get(position).getRank());




        return view;
    }
}
