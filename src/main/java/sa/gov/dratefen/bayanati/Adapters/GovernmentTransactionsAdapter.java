/*
 * Turns a list of GovTranObj records into list-view rows. Each row is inflated anew and filled
 * with the transaction's number, date, department, subject, status and last-update text exactly as
 * stored. getCount and getView both read the list passed to the constructor, which is kept by
 * reference.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.GovTranObj;
import sa.gov.dratefen.bayanati.R;

public class GovernmentTransactionsAdapter extends BaseAdapter {

    ArrayList<GovTranObj> data;
    public Activity activity;

    public GovernmentTransactionsAdapter(Activity context,ArrayList<GovTranObj> Data){
        activity = context;
        data = Data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers must take records from the list directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated with a null parent, so layout parameters on the row's root are not
        // resolved against the list.
        View view = activity.getLayoutInflater().inflate(R.layout.government_transactions_item,null);

        TextView tNum = (TextView) view.findViewById(R.id.transaction_number);
        tNum.setText(data.get(position).getTransaction_number());

        TextView tDate = (TextView) view.findViewById(R.id.transaction_date);
        // The date is shown unformatted, unlike the eight-character split used in
        // EmployeeActionsAdapter.
        tDate.setText(data.get(position).getTransaction_date());

        TextView tDept = (TextView) view.findViewById(R.id.transaction_department);
        tDept.setText(data.get(position).getTransaction_department());

        TextView tSubject = (TextView) view.findViewById(R.id.transaction_subject);
        tSubject.setText(data.get(position).getTransaction_subject());

        TextView tStatus = (TextView) view.findViewById(R.id.transaction_status);
        tStatus.setText(data.get(position).getTransaction_status());

        TextView tLastUpdate = (TextView) view.findViewById(R.id.transaction_last_update);
        tLastUpdate.setText(data.get(position).getTransaction_last_update());



        return view;
    }
}
