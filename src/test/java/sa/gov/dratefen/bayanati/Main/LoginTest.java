package sa.gov.dratefen.bayanati.Main;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.StubServer;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StubServer server = new StubServer();

    public static Login_UI login(String civilId, String password) {
        Login_UI login = Robolectric.buildActivity(Login_UI.class).setup().get();
        ((EditText) login.findViewById(R.id.civilIdLogin)).setText(civilId);
        ((EditText) login.findViewById(R.id.passwordLogin)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void rightPasswordOpensMainWindowAndStoresTheSession() {
        Login_UI login = login("1012345678", "Salem@2024");
        StubServer.follow(login, MainWindow.class);
        MyPreferences preferences = MyPreferences.getInstance(login, login.getString(R.string.data_ws));
        assertEquals("1012345678", preferences.getString("civilID", ""));
        assertEquals("سالم عبدالله محمد القحطاني", preferences.getString("name", ""));
        assertFalse(preferences.getBoolean("IAMLogin", true));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        Login_UI login = login("1012345678", "wrong");
        String message = StubServer.waitForToast();
        assertFalse(message.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
