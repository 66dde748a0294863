/*
 * Exercises MainWindow as reached after login. It covers the first load paused midway, switching
 * among the home, services and support tabs and how the chosen tab is marked, and an account with
 * no requests sent straight to NewReqMain. It also covers the drawer's pages, share and social
 * buttons and sign-out, and each path that must return to Login_UI once the stored token is
 * replaced. Each test signs in through StubServer, which answers the screen's requests, and then
 * reads the fragment in R.id.container, the started intents and the latest toast.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dratefen.bayanati.BayanatiMain.MainFragment;
import sa.gov.dratefen.bayanati.MyServices.MyServicesMain;
import sa.gov.dratefen.bayanati.NewReq.NewReqMain;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.SideMenu.About;
import sa.gov.dratefen.bayanati.SideMenu.Questions;
import sa.gov.dratefen.bayanati.StubServer;
import sa.gov.dratefen.bayanati.TechnicalSupport.TechnicalSupportRequests;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainWindow after a login, its bottom tabs and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * waitFor with an always-true condition is called before reading the container, so a tab
     * switch just clicked has taken effect and the previous tab's fragment is not returned.
     */
    private static Fragment shown(MainWindow main) {
        StubServer.waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * A tab counts as marked only when its button is disabled and its title's text colour equals
     * colorGreen; if either is false the result is false.
     */
    private static boolean marked(MainWindow main, int tab, int title) {
        return !main.findViewById(tab).isEnabled() && ((TextView) main.findViewById(title)).getCurrentTextColor()
                == ContextCompat.getColor(main, R.color.colorGreen);
    }

    @Test
    public void opensHomeAndTheTabsSwitchAndMarkTheChosenOne() throws Exception {
        // Left for a moment while the employee info loads: it is asked for again on return.
        Intent open = StubServer.waitForStart(LoginTest.login("1012345678", "Salem@2024"));
        // The server is held before the activity is built and released only after leaveAndReturn,
        // so the pause falls while the employee-info load is still unanswered.
        server.hold(true);
        MainWindow main = Robolectric.buildActivity(MainWindow.class, open).setup().get();
        StubServer.leaveAndReturn(main, false);
        server.hold(false);
        // Home is checked only once the mainWindowPB progress bar is no longer visible, that is,
        // after the load has finished.
        StubServer.waitFor(() -> main.findViewById(R.id.mainWindowPB).getVisibility() != View.VISIBLE);
        assertTrue(shown(main) instanceof MainFragment);
        assertTrue(marked(main, R.id.nav_main, R.id.navigation_home_title));

        main.findViewById(R.id.nav_services).performClick();
        assertTrue(shown(main) instanceof MyServicesMain);
        assertTrue(marked(main, R.id.nav_services, R.id.navigation_services_title));
        // The mark must move: the home tab loses it as soon as another tab is chosen.
        assertFalse(marked(main, R.id.nav_main, R.id.navigation_home_title));

        main.findViewById(R.id.nav_ts).performClick();
        assertTrue(shown(main) instanceof TechnicalSupportRequests);
        assertTrue(marked(main, R.id.nav_ts, R.id.navigation_technical_support_title));

        main.findViewById(R.id.nav_main).performClick();
        assertTrue(shown(main) instanceof MainFragment);
        assertTrue(marked(main, R.id.nav_main, R.id.navigation_home_title));
    }

    @Test
    public void anEmployeeWithoutRequestsGoesStraightToTheWizard() {
        MainWindow main = StubServer.signIn("1034567890", "Fahad@2024");
        Intent next = shadowOf(main).getNextStartedActivity();
        // For this account the first activity MainWindow starts is NewReqMain, and it stores
        // freshUser as true in the data_ws preferences.
        assertEquals(NewReqMain.class.getName(), next.getComponent().getClassName());
        assertTrue(MyPreferences.getInstance(main, main.getString(R.string.data_ws)).getBoolean("freshUser", false));
    }

    @Test
    public void drawerPagesShareTheSocialLinkAndSignOut() {
        MainWindow main = StubServer.signIn("1012345678", "Salem@2024");
        main.findViewById(R.id.about).performClick();
        assertTrue(shown(main) instanceof About);
        // Opening a drawer page also sets the shared screen_title to that page's title.
        assertEquals("عن التطبيق", ((TextView) main.findViewById(R.id.screen_title)).getText().toString());
        main.findViewById(R.id.questions).performClick();
        assertTrue(shown(main) instanceof Questions);

        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT. Its text must start with the
        // app's title and contain the app's package id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("تطبيق بياناتي - وزارة الخدمة المدنية"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=sa.gov.dratefen.bayanati"));

        assertEquals(View.VISIBLE, main.findViewById(R.id.twitter).getVisibility());
        // With this data only the Twitter button is shown; the YouTube one is gone.
        assertEquals(View.GONE, main.findViewById(R.id.youtube).getVisibility());

        main.findViewById(R.id.twitter).performClick();
        assertEquals("https://twitter.com/SaudiMOCS", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.signout).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(Login_UI.class.getName(), login.getComponent().getClassName());
        // Sign-out starts Login_UI and finishes MainWindow. Building Login_UI from that intent
        // checks that the screen can start from it.
        assertTrue(main.isFinishing());
        Robolectric.buildActivity(Login_UI.class, login).setup();
    }

    /**
     * Shared by each expired-token path. The toast is reset after the check, so the next path's
     * assertion cannot pass on this toast.
     */
    private static void expectLogin(MainWindow main) {
        Intent login = StubServer.waitForStart(main);
        assertEquals(Login_UI.class.getName(), login.getComponent().getClassName());
        assertEquals("انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void anExpiredSessionGoesBackToLogin() {
        MainWindow main = StubServer.signIn("1012345678", "Salem@2024");
        // The token is replaced only after home has loaded, which reqNoRM having text shows, so
        // the first load still succeeds.
        StubServer.waitFor(() -> ((TextView) main.findViewById(R.id.reqNoRM)).length() > 0);
        // Every later request carries the value expired, and each button below must then redirect
        // to Login_UI.
        MyPreferences.getInstance(main, main.getString(R.string.data_ws)).putString("Token", "expired");

        main.findViewById(R.id.display_all_requests).performClick();
        expectLogin(main);
        // After each redirect the home tab is reopened, so the next button is on screen again.
        main.findViewById(R.id.nav_main).performClick();
        StubServer.waitFor(() -> true);
        main.findViewById(R.id.review_reg).performClick();
        expectLogin(main);
        main.findViewById(R.id.nav_main).performClick();
        StubServer.waitFor(() -> true);
        main.findViewById(R.id.emp_info).performClick();
        expectLogin(main);

        // For change password and change contact info it is the save button, not opening the form,
        // that must hit the expired session.
        main.findViewById(R.id.changePW).performClick();
        StubServer.waitFor(() -> true);
        ((EditText) main.findViewById(R.id.oldPassCP)).setText("Salem@2024");
        ((EditText) main.findViewById(R.id.newPassCP)).setText("Salem#2025");
        ((EditText) main.findViewById(R.id.confirmNewPassCP)).setText("Salem#2025");
        main.findViewById(R.id.saveCP).performClick();
        expectLogin(main);

        main.findViewById(R.id.changeContactInfo).performClick();
        StubServer.waitFor(() -> true);
        ((EditText) main.findViewById(R.id.mobileCCI)).setText("0559998877");
        main.findViewById(R.id.saveCCI).performClick();
        expectLogin(main);

        // A MainWindow built with no intent must also go to Login_UI with FLAG_ACTIVITY_CLEAR_TOP
        // set, and must finish itself.
        MainWindow again = Robolectric.buildActivity(MainWindow.class).setup().get();
        Intent login = StubServer.waitForStart(again);
        assertEquals(Login_UI.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(again.isFinishing());
    }
}
