/*
 * Adapts a list of LookupObj items for a spinner and shows each item's name. The closed spinner
 * and the open drop-down use two different layouts, each with a single title text view. Both views
 * read the item at the given position from the list held in data.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.LookupObj;
import sa.gov.dratefen.bayanati.R;

public class CustomSpinner extends ArrayAdapter<LookupObj> {

    /**
     * The same list reference that is handed to the superclass; getCount, getItem and both view
     * methods read this field.
     */
    ArrayList<LookupObj> data;
    Activity activity;
    LayoutInflater inflater;

    public CustomSpinner(Activity context, int resource, int layout, ArrayList<LookupObj> Data) {
        super(context,resource,layout,Data);
        inflater = context.getLayoutInflater();
        activity = context;
    this.data = Data;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public LookupObj getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh drop-down row with no parent.
        View view = inflater.inflate(R.layout.custom_spin_item,null);
        TextView title = (TextView) view.findViewById(R.id.itemTitleTVCustomSpin);
        title.setText(data.get(pos).getName());
        return view;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // The closed spinner uses a separate title layout, so its look can differ from the
        // drop-down rows.
        View view = inflater.inflate(R.layout.custom_spinner_title,null);
        TextView title = (TextView) view.findViewById(R.id.dgreeRightTitle);
        title.setText(data.get(pos).getName());
        return view;
    }
}
