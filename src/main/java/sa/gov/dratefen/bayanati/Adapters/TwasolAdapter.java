/*
 * Feeds a list of TwasolObj entries to a list view. getCount reports the list's size, and getView
 * fills a twasol_item row with the number, subject, status and date of the entry at that position.
 * The constructor keeps the caller's list itself rather than a copy.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.TwasolObj;
import sa.gov.dratefen.bayanati.R;

public class TwasolAdapter extends BaseAdapter {
    public Activity activity;
    ArrayList<TwasolObj> data;

    public TwasolAdapter(Activity context, ArrayList<TwasolObj> data) {
        activity = context;
        this.data = data;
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

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and convertView is ignored. The row is inflated with
        // no parent, so the layout attributes on the XML root are not applied.
        final View listViewItem = inflater.inflate(R.layout.twasol_item, null);

        TextView reqNum = (TextView) listViewItem.findViewById(R.id.request_number);
        reqNum.setText(data.get(position).getNumber());


        TextView reqSubject = (TextView) listViewItem.findViewById(R.id.request_subject);
        reqSubject.setText(data.get(position).getSubject());

        TextView reqStatus = (TextView) listViewItem.findViewById(R.id.request_status);
        reqStatus.setText(data.get(position).getStatus());

        TextView regDate = (TextView) listViewItem.findViewById(R.id.request_dateTI);
        regDate.setText(data.get(position).getDate());

        return listViewItem;

    }



}
