package sa.gov.dratefen.bayanati.SideMenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;

/**
 * Static "about the app" screen. Besides its layout it only sets the title, right-to-left layout
 * and back-button state on MainWindow.
 */
public class About extends Fragment {

    public About() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainWindow)getActivity()).setTitle("عن التطبيق");
        ((MainWindow)getActivity()).forceRTLIfSupported();
        ((MainWindow)getActivity()).initBack(View.GONE);

        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
