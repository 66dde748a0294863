/*
 * A menu of the user's services, where each RelativeLayout opens its own fragment. onStart sets
 * the title and layout direction and hides the back button. It then calls init, which finds the
 * entries, uses two stored flags to decide whether the service-duration entry is shown, and
 * attaches the click listeners. Each listener records a new MyServicesMain through the host's
 * add_to_back_stack, then replaces the container's fragment with its target screen.
 */
package sa.gov.dratefen.bayanati.MyServices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class MyServicesMain extends Fragment
{
    /**
     * Six tappable entries, each leading to a different service fragment.
     */
    RelativeLayout medical_report_button,
            tawtheeq_button,
            administrative_communications_button,
            training_scholarship_button,
            twasol_button,
            service_duration_button;
    MyPreferences preferences;
    /**
     * The message shown in place of the service-duration entry when neither flag is set.
     */
    LinearLayout no_SD_msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_myservices_main, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((MainWindow) getActivity()).setTitle(this.getString(R.string.my_services));
        ((MainWindow) getActivity()).forceRTLIfSupported();
        ((MainWindow) getActivity()).initBack(View.GONE);

        // init runs on every start, so the two flags are read again each time this screen returns.
        init();
    }

    void init()
    {
        medical_report_button = (RelativeLayout) getActivity().findViewById(R.id.medical_reportRL);
        tawtheeq_button = (RelativeLayout) getActivity().findViewById(R.id.tawtheqRL);
        administrative_communications_button = (RelativeLayout) getActivity().findViewById(R.id.management_connectionsRL);
        training_scholarship_button = (RelativeLayout) getActivity().findViewById(R.id.training_scholarshipRL);
        twasol_button = (RelativeLayout) getActivity().findViewById(R.id.twasolRL);
        service_duration_button = (RelativeLayout) getActivity().findViewById(R.id.service_duration_button);
        no_SD_msg = (LinearLayout) getActivity().findViewById(R.id.no_SD_msg);

        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));

        // Either flag being true shows the entry. When both are false or were never stored (the
        // default is false), no_SD_msg is shown instead. INVISIBLE, not GONE, keeps the hidden
        // view's space in the layout.
        if (preferences.getBoolean("HasIntegratedRequests", false) || preferences.getBoolean("empLocked", false))
        {
            service_duration_button.setVisibility(RelativeLayout.VISIBLE);
            no_SD_msg.setVisibility(LinearLayout.INVISIBLE);
        } else
        {
            service_duration_button.setVisibility(RelativeLayout.INVISIBLE);
            no_SD_msg.setVisibility(LinearLayout.VISIBLE);
        }

        // Every listener below follows the same two steps. First it gives the host a fresh
        // MyServicesMain to return to. Then it replaces R.id.container with the target fragment,
        // without using the FragmentManager back stack.
        medical_report_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainWindow) getActivity()).add_to_back_stack(new MyServicesMain());
                // commit schedules the replacement; the target fragment's onStart, and with it any
                // request it starts, runs after this click handler returns.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new MedicalReportList()).commit();
            }
        });

        tawtheeq_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainWindow) getActivity()).add_to_back_stack(new MyServicesMain());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new Tawtheeq()).commit();
            }
        });

        administrative_communications_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainWindow) getActivity()).add_to_back_stack(new MyServicesMain());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new AdministrativeCommunications()).commit();
            }
        });

        training_scholarship_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainWindow) getActivity()).add_to_back_stack(new MyServicesMain());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new TrainingAndScholarship()).commit();
            }
        });

        twasol_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainWindow) getActivity()).add_to_back_stack(new MyServicesMain());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new TwasolList()).commit();
            }
        });

        // This listener is attached even when the entry was made invisible above.
        service_duration_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainWindow) getActivity()).add_to_back_stack(new MyServicesMain());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ServiceDuration()).commit();
            }
        });
    }
}
