/*
 * Shows ScholarshipObj records as list rows, each freshly inflated and filled with the department,
 * request type, request date and request status as stored. The record list comes from the
 * constructor by reference and sets the row count. getItem returns null and every id is 0, so list
 * click handlers must index into the list themselves.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.ScholarshipObj;
import sa.gov.dratefen.bayanati.R;

public class TrainingAndScholarshipAdapter extends BaseAdapter {

    ArrayList<ScholarshipObj> data;
    public Activity activity;

    public TrainingAndScholarshipAdapter(Activity context, ArrayList<ScholarshipObj> Data) {
        activity = context;
        data = Data;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = activity.getLayoutInflater().inflate(R.layout.training_scholarship_item,null);

        TextView dep = (TextView)view.findViewById(R.id.department);
        dep.setText(data.get(position).getDepartment());

        TextView reqType = (TextView)view.findViewById(R.id.request_type);
        reqType.setText(data.get(position).getRequest_type());

        TextView reqDate = (TextView)view.findViewById(R.id.request_date);
        // The date is shown as stored, without the eight-character split.
        reqDate.setText(data.get(position).getRequest_date());

        TextView reqStatus = (TextView)view.findViewById(R.id.request_status);
        // The status is plain text here; no icon or color is derived from it.
        reqStatus.setText(data.get(position).getRequest_status());

        return view;
    }
}
