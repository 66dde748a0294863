/*
 * Shows the static questions layout inside MainWindow, and on each start sets the title, forces
 * right-to-left direction and passes View.GONE to initBack.
 */
package sa.gov.dratefen.bayanati.SideMenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;

public class Questions extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_questions, container, false);
    }

    @Override
    public void onStart() {
        // Runs on every start, so the title and layout direction are applied again whenever the
        // fragment returns.
        super.onStart();

        ((MainWindow)getActivity()).setTitle("الاسئلة الشائعة");
        ((MainWindow)getActivity()).forceRTLIfSupported();
        ((MainWindow)getActivity()).initBack(View.GONE);
    }
}
