/*
 * Builds one row per QualificationObj showing type, major, country, institution, grade and
 * graduation date. When the country id is anything other than "1", the institution label is
 * replaced with a fixed Arabic caption; otherwise the label keeps the layout's own text. A
 * graduation date of exactly eight characters is split into groups of four, two and two with
 * slashes.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.DataModel.QualificationObj;
import sa.gov.dratefen.bayanati.R;

public class QualificationAdapter extends BaseAdapter {

    ArrayList<QualificationObj> data;
    public Activity activity;

    public QualificationAdapter(Activity context, ArrayList<QualificationObj> Data) {
        activity = context;
        data = Data;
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
        View view = activity.getLayoutInflater().inflate(R.layout.qualification_item,null);

        TextView type = (TextView)view.findViewById(R.id.qualificationTypeQI);
        type.setText(data.get(position).getQualificationType());

        TextView major = (TextView)view.findViewById(R.id.qualificationMajorQI);
        major.setText(data.get(position).getMajor());

        TextView country = (TextView)view.findViewById(R.id.qualificationCountryQI);
        country.setText(data.get(position).getCountry());

        TextView universityTV = (TextView)view.findViewById(R.id.universityTVQI);
        // A fresh row is inflated on each call, so the label starts from the layout default every
        // time and no else branch is needed to restore it. The country id must be non-null for
        // equals to be called on it.
        if(!data.get(position).getCountryId().equals("1"))
            universityTV.setText("المؤسسة التعليمية");

        TextView university = (TextView)view.findViewById(R.id.qualificationUniversityQI);
        university.setText(data.get(position).getUniversity());

        TextView grade = (TextView)view.findViewById(R.id.qualificationGradeQI);
        grade.setText(data.get(position).getGrade());

        TextView date = (TextView)view.findViewById(R.id.qualificationDateQI);


        // Example: "12345678" shows as "1234 / 56 / 78", and other lengths, including empty, are
        // shown unchanged.
        if(data.get(position).getGraduationDate().length() == 8) {
            date.setText(data.get(position).getGraduationDate().substring(0, 4) + " / " + data.get(position).getGraduationDate().substring(4, 6) + " / " + data.get(position).getGraduationDate().substring(6, 8));
        }else {
            date.setText(data.get(position).getGraduationDate());

        }

        return view;
    }
}
