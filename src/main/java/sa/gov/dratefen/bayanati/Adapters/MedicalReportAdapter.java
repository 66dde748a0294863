/*
 * Lists MedicalReportObj records, filling a new row for each one with its request number, start
 * date, leave length and organization name.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.MedicalReportObj;
import sa.gov.dratefen.bayanati.R;

public class MedicalReportAdapter extends BaseAdapter {

    ArrayList<MedicalReportObj> data;
    public Activity activity;

    public MedicalReportAdapter(Activity context,ArrayList<MedicalReportObj> data){
        activity = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.medical_report_item,null);

        TextView MR_number = (TextView) view.findViewById(R.id.MR_number);
        MR_number.setText(data.get(position).getRequestNo());

        TextView mr_date = (TextView) view.findViewById(R.id.mr_date);
        // Only the from-date is shown, passed through unformatted.
        mr_date.setText(data.get(position).getFromDateStr());

        TextView mr_days = (TextView) view.findViewById(R.id.mr_days);
        // Concatenating with a string makes setText receive text whatever the type of the day
        // count. It appends a fixed Arabic suffix after a space, so 3 becomes "3 أيام", and the
        // same suffix is used for any count.
        mr_days.setText(data.get(position).getSickLeaveDays() +" أيام");

        TextView mr_org_name = (TextView) view.findViewById(R.id.mr_org_name);
        mr_org_name.setText(data.get(position).getOrganizationName());

        return view;
    }

}
