/*
 * Shows every field of one medical report picked in MedicalReportList. The report is passed
 * through Hawk under the key medicalReportObj: the list stores it before replacing itself with
 * this fragment, and setViewsValues reads it back. onStart sets up the host's title, layout
 * direction and back button. It then calls init, which finds the text views and builds Hawk,
 * before setViewsValues reads the stored report.
 */
package sa.gov.dratefen.bayanati.MyServices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import sa.gov.dratefen.bayanati.DataModel.MedicalReportObj;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class MedicalReportDetails extends Fragment
{
    /**
     * One text view for each displayed field of the report; each one is filled on every start from
     * the stored object.
     */
    TextView MRN_MRD,
            mr_fnMRD,
            mr_dateMRD,
            mr_in_dateMRD,
            mr_out_dateMRD,
            mr_consulation_dateMRD,
            mr_org_typeMRD,
            mr_org_nameMRD,
            mr_slXdaysMRD,
            mr_from_dateMRD,
            mr_to_dateMRD,
            mr_refer_to_medical_committeMRD,
            mr_doctor_nameMRD,
            mr_doctor_positionMRD,
            mr_alternate_doctor_nameMRD,
            mr_alternate_doctor_positionMRD,
            request_numberMRD;
    /**
     * The report read from Hawk on each start. setViewsValues requires that a report was stored
     * under medicalReportObj first, because every view is filled from its getters.
     */
    MedicalReportObj data;
    MyPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.medical_report_details, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((MainWindow) getActivity()).setTitle(this.getString(R.string.mr_details));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.VISIBLE);

        // The order matters: setViewsValues uses the views found by init and the Hawk instance
        // that init builds.
        init();
        setViewsValues();
    }

    void init()
    {
        request_numberMRD = (TextView) getActivity().findViewById(R.id.request_numberMRD);
        MRN_MRD = (TextView) getActivity().findViewById(R.id.MRN_MRD);
        mr_fnMRD = (TextView) getActivity().findViewById(R.id.mr_fnMRD);
        mr_dateMRD = (TextView) getActivity().findViewById(R.id.mr_dateMRD);
        mr_in_dateMRD = (TextView) getActivity().findViewById(R.id.mr_in_dateMRD);
        mr_out_dateMRD = (TextView) getActivity().findViewById(R.id.mr_out_dateMRD);
        mr_consulation_dateMRD = (TextView) getActivity().findViewById(R.id.mr_consulation_dateMRD);
        mr_org_typeMRD = (TextView) getActivity().findViewById(R.id.mr_org_typeMRD);
        mr_org_nameMRD = (TextView) getActivity().findViewById(R.id.mr_org_nameMRD);
        mr_slXdaysMRD = (TextView) getActivity().findViewById(R.id.mr_slXdaysMRD);
        mr_from_dateMRD = (TextView) getActivity().findViewById(R.id.mr_from_dateMRD);
        mr_to_dateMRD = (TextView) getActivity().findViewById(R.id.mr_to_dateMRD);
        mr_refer_to_medical_committeMRD = (TextView) getActivity().findViewById(R.id.mr_refer_to_medical_committeMRD);
        mr_doctor_nameMRD = (TextView) getActivity().findViewById(R.id.mr_doctor_nameMRD);
        mr_doctor_positionMRD = (TextView) getActivity().findViewById(R.id.mr_doctor_positionMRD);
        mr_alternate_doctor_nameMRD = (TextView) getActivity().findViewById(R.id.mr_alternate_doctor_nameMRD);
        mr_alternate_doctor_positionMRD = (TextView) getActivity().findViewById(R.id.mr_alternate_doctor_positionMRD);
        // Builds Hawk with this activity as context, so the Hawk.get call in setViewsValues can
        // read the stored report.
        Hawk.init(getActivity()).build();
    }

    void setViewsValues()
    {
        // The key must match the one used by the click listener in MedicalReportList.
        data = Hawk.get("medicalReportObj");
        request_numberMRD.setText(data.getRequestNo());
        MRN_MRD.setText(data.getModicalReportNo());
        mr_fnMRD.setText(data.getPatientName());
        mr_dateMRD.setText(data.getSickLeaveDateStr());
        mr_in_dateMRD.setText(data.getVisitDateStr());
        mr_out_dateMRD.setText(data.getDischargeDateStr());
        mr_consulation_dateMRD.setText(data.getConsultationDateStr());
        mr_org_typeMRD.setText(data.getOrganizationType());
        mr_org_nameMRD.setText(data.getOrganizationName());
        // The day count is joined with a fixed Arabic suffix. The list fragment builds this value
        // through checkNull, so a JSON null gives an empty count and only the suffix is shown.
        mr_slXdaysMRD.setText(data.getSickLeaveDays() + " أيام");
        mr_from_dateMRD.setText(data.getFromDateStr());
        mr_to_dateMRD.setText(data.getToDateStr());
        mr_refer_to_medical_committeMRD.setText(data.getMedicalCommitteeReason());
        mr_doctor_nameMRD.setText(data.getAttendingPhysicianName());
        mr_doctor_positionMRD.setText(data.getAttendingPhysicianPosition());
        mr_alternate_doctor_nameMRD.setText(data.getAlternatePhysicianName());
        mr_alternate_doctor_positionMRD.setText(data.getAlternatePhysicianPosition());
    }
}
