/*
 * Renders the user's MyRequest entries as list rows with request number, date and status text. It
 * also picks a status icon and text color from the status id. Status id "4" gets the complete icon
 * in green, "5" the canceled icon in red, and any other id the processing icon in yellow.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.MyRequest;
import sa.gov.dratefen.bayanati.R;

public class MyReqAdapter extends BaseAdapter {

    ArrayList<MyRequest> data;
    Activity activity;
    boolean showButton;


    /**
     * The argument order is the list first, then the activity, which is the reverse of the other
     * adapters here.
     */
    public MyReqAdapter(ArrayList<MyRequest> Data, Activity activity1) {
        data = Data;
        activity=activity1;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns null for every position, so click handlers must index into the list themselves.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = activity.getLayoutInflater().inflate(R.layout.my_req_item,null);
        TextView reqNo = (TextView)view.findViewById(R.id.reqNoMyReq);
        TextView reqDate = (TextView)view.findViewById(R.id.reqDateMyReq);
        TextView reqStatus = (TextView)view.findViewById(R.id.reqStatusMyReq);
        ImageView req_status_image = (ImageView) view.findViewById(R.id.request_status_image);

        Typeface.createFromAsset(activity.getAssets(),"fonts/GE SS Two Light.otf");

        reqNo.setText(data.get(position).getReqNo());
        reqDate.setText(data.get(position).getReqDate());
        reqStatus.setText(data.get(position).getReqStatus());

        // The id is compared as a string with equals, so it must be non-null and exactly "4" or
        // "5" to match. Example: an id of "2" or " 4" falls through to the yellow processing
        // branch.
        if (data.get(position).getReqStatusId().equals("4")){
            req_status_image.setImageResource(R.drawable.complete_req);
            // The color is resolved through the view's context with ContextCompat, which works
            // across API levels.
            reqStatus.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorGreen));
        }else if (data.get(position).getReqStatusId().equals("5")){
            req_status_image.setImageResource(R.drawable.canceled_req);
            reqStatus.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorRed));


        }else{
            req_status_image.setImageResource(R.drawable.proccessing_req);
            reqStatus.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorYellow));
        }


        return view;
    }
}
