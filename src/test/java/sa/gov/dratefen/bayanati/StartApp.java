/*
 * Launches the app once under Robolectric against the StubServer rule and prints what it reaches.
 * The launcher activity is found through the package manager and built with the launch intent. The
 * activity it starts next is built in turn. print then walks that screen's decor view and writes
 * out each visible TextView that has text or a hint.
 */
package sa.gov.dratefen.bayanati;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -B test -Dtest=StartApp` brings up the stand-in server, launches the manifest's
 * launcher activity against it and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Limiting the launcher intent to this app's package means only the app's own launcher
        // entry is matched.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        System.out.println("stand-in server: " + server.address);
        System.out.println("launcher: " + launcher.activityInfo.name);
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // The launcher itself is not printed. The test waits for the activity it starts and fails
        // after waitFor's timeout if none is started.
        Intent next = StubServer.waitForStart(first);
        Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("reached: " + reached.getClass().getSimpleName() + " \"" + reached.getTitle() + "\"");
        print(reached.getWindow().getDecorView(), "  ");
    }

    private void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields extend TextView, so they are printed too. A hint is added in
        // brackets, so an empty field with a hint still appears.
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null))
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (((TextView) view).getHint() != null ? " [" + ((TextView) view).getHint() + "]" : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
