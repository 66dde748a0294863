/*
 * Turns a spinner into a multi-select list of SpinnerItem entries whose selected flags live in the
 * list passed in. The closed view and the drop-down share one row builder, which reuses recycled
 * rows through a view holder and puts a mark showing each row's state before its label. Tapping a
 * row reopens the spinner, flips that item's flag, and redraws. Rows 0, 1 and 2 act as a blank
 * entry, a clear-all control and a select-all control, so the first three list entries serve those
 * roles.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import sa.gov.dratefen.bayanati.DataModel.SpinnerItem;
import sa.gov.dratefen.bayanati.R;

public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {
    private List<SpinnerItem> listState;
    private LayoutInflater mInflater;

    /**
     * The spinner this adapter serves; clicks call performClick on it, so it must be non-null
     * before any row is tapped.
     */
    public Spinner mySpinner =null;


    public static  String oneSpace = " ";

    /**
     * Code points drawn as single characters in the row labels; each fits in one char, so the
     * (char) cast keeps the value.
     */
    public static  int tikMark = 0x2714;//'\u2714'
    public static  int crossMark = 0x2715;//'\u2715'
    public static  int tikMarkAroundBox = 0x2611;//'\u2611'
    public static  int crossMarkAroundBox = 0x274e;//'\u274e'


    public static  String dash = "-";

    public SpinnerAdapter(Context context, int textViewResourceId,
                          List<SpinnerItem> objects, Spinner mySpinner) {
        super(context, textViewResourceId, objects);
        listState = objects ;
        this.mySpinner = mySpinner;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Caches a row's text view in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView mTextView;

    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // The inflater is fetched again from the context's system service, replacing the one
            // built in the constructor.
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.spinner_item, null, false);

            holder.mTextView = (TextView) convertView.findViewById(R.id.spinnerItemTV);
            // The else branch reads this holder back from the tag when the row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        String title ;

        // row 0 is blank, row 1 clears all, row 2 selects all, the rest show their own state
        if(position == 0)
        {
            // Row 0 always shows a single space, whatever its data or flag, which gives the closed
            // spinner a blank label.
            title = oneSpace;
        }
        else if(position == 1)
        {
            // Rows 1 and 2 always show their fixed boxed marks, so their own selected flag never
            // changes their label.
            title = "  "+ String.valueOf((char) crossMarkAroundBox)+" "+listState.get(position).getDataText();
        }
        else if(position == 2)
        {
            title = "  "+ String.valueOf((char) tikMarkAroundBox)+" "+listState.get(position).getDataText();
        }
        else if (listState.get(position).isSelected() )
        {
            // From row 3 on, the label reflects the flag: a tick when selected, a dash when not.
            title = "  "+ String.valueOf((char) tikMark)+" "+listState.get(position).getDataText();
        }
        else
        {
            title = "  "+ dash+" "+listState.get(position).getDataText();
        }

        holder.mTextView.setText( title );
        // The click handler reads the row from this tag, so a recycled view reports the position
        // it was last bound to.
        holder.mTextView.setTag(position);

        holder.mTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mySpinner.performClick();

                int getPosition = (Integer) v.getTag();
                // The tapped row's flag is toggled even for rows 0 to 2; for rows 1 and 2, the
                // clear or fill below then overrides it. Example: tapping row 5 while its flag is
                // false sets it to true, and on redraw its label gets the tick mark.
                listState.get(getPosition).setSelected(!listState.get(getPosition).isSelected());
                notifyDataSetChanged();


                if(getPosition == 1)
                {
                    // Row 1 sets every flag to false, rows 0 to 2 included.
                    clearList();
                }
                else if(getPosition == 2)
                {
                    // Row 2 sets every flag to true, rows 0 to 2 included.
                    fillList();
                }
            }
        });

        return convertView;
    }

    /**
     * Clears every item's flag and redraws. It does not depend on any position, so it can also be
     * called from outside the adapter.
     */
    public void clearList()
    {
        for( SpinnerItem item :  listState)
        {
            item.setSelected(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Does the same as clearList but sets every flag to true.
     */
    public void fillList()
    {
        for( SpinnerItem item :  listState)
        {
            item.setSelected(true);
        }

        notifyDataSetChanged();
    }

}
