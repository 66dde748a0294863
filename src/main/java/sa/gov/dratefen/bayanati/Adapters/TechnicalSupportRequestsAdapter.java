/*
 * Lists technical support requests as rows with number, subject, status, date and a status icon.
 * The status id picks the icon and text color: "5" gives the complete icon in green, "4" the
 * canceled icon in red, and any other id the processing icon in yellow. These ids map the opposite
 * way from those in MyReqAdapter, so the two status schemes should be kept apart when editing
 * either one.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.TechnicalSupportObj;
import sa.gov.dratefen.bayanati.R;

public class TechnicalSupportRequestsAdapter extends BaseAdapter {

    public Activity activity;
    ArrayList<TechnicalSupportObj> Data;

    public TechnicalSupportRequestsAdapter(Activity context, ArrayList<TechnicalSupportObj> data){
        activity = context;
        Data = data;
    }

    @Override
    public int getCount() {
        return Data.size();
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

        View view = activity.getLayoutInflater().inflate(R.layout.technical_support_request_item,null);

        TextView reqNum = (TextView)view.findViewById(R.id.technical_support_request_number);
        reqNum.setText(Data.get(position).getNumber());

        TextView reqSubject = (TextView)view.findViewById(R.id.technical_support_request_subject);
        reqSubject.setText(Data.get(position).getSupject());

        TextView reqStatus = (TextView)view.findViewById(R.id.technical_support_request_status);
        reqStatus.setText(Data.get(position).getStatus());

        ImageView req_status_image = (ImageView) view.findViewById(R.id.request_status_image);
        // The id is compared with string equals, so it must be non-null. Example: "5" gives green
        // complete, "4" gives red canceled, and "1" gives yellow processing.
        if (Data.get(position).getStatusID().equals("5")){
            req_status_image.setImageResource(R.drawable.complete_req);
            reqStatus.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorGreen));
        }else if (Data.get(position).getStatusID().equals("4")){
            req_status_image.setImageResource(R.drawable.canceled_req);
            reqStatus.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorRed));
        }else{
            req_status_image.setImageResource(R.drawable.proccessing_req);
            reqStatus.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorYellow));
        }


        // The date is shown as stored, with no eight-character split.
        TextView date = (TextView)view.findViewById(R.id.technical_support_request_date);
        date.setText(Data.get(position).getDate());





        return view;
    }
}
