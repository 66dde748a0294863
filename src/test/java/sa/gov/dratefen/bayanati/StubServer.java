package sa.gov.dratefen.bayanati;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.widget.NumberPicker;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in server (stubs/server.js) from its seed data for each test, points the app at
 * it, and offers the waits the tests need while the app's requests run in the background.
 */
public class StubServer extends ExternalResource {
    private Process process;
    public final List<String> log = new CopyOnWriteArrayList<>();
    public String address;
    private java.util.function.UnaryOperator<String> seedEdit;

    /** Starts the server from the seed data as changed by edit (applied to the JSON text). */
    public StubServer withSeed(java.util.function.UnaryOperator<String> edit) {
        seedEdit = edit;
        return this;
    }

    @Override
    public void before() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File state = File.createTempFile("stub-state", ".json");
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server.js", "--reset").redirectErrorStream(true);
        if (seedEdit != null) {
            String seed = new String(java.nio.file.Files.readAllBytes(new File("stubs/data.json").toPath()), StandardCharsets.UTF_8);
            java.nio.file.Files.write(state.toPath(), seedEdit.apply(seed).getBytes(StandardCharsets.UTF_8));
            builder.command("node", "stubs/server.js");
        }
        builder.environment().put("STUB_PORT", "" + port);
        builder.environment().put("STUB_STATE", state.getPath());
        process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening on")) {
            log.add(line);
        }
        assertNotNull("stand-in server did not start: " + log, line);
        Thread reader = new Thread(() -> {
            try {
                String next;
                while ((next = out.readLine()) != null) log.add(next);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        address = "http://127.0.0.1:" + port;
        // FileProvider keeps its roots in a static cache that outlives a test's own files directory.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                android.support.v4.content.FileProvider.class, "sCache").clear();
        System.setProperty("bayanati.server", address);
    }

    @Override
    public void after() {
        process.destroy();
    }

    /** Stops (true) or continues (false) the stand-in's process: meanwhile requests wait for their replies. */
    public void hold(boolean stop) throws Exception {
        new ProcessBuilder("kill", stop ? "-STOP" : "-CONT", "" + process.pid()).start().waitFor();
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one, and returns that Intent. */
    public static Intent waitForStart(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the activity starts another screen of the given class, then opens it. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = waitForStart(from);
        if (!screen.getName().equals(intent.getComponent().getClassName()))
            fail("expected " + screen.getSimpleName() + " but started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Signs in through Login_UI and returns the MainWindow it opens (after its first load). */
    public static sa.gov.dratefen.bayanati.Main.MainWindow signIn(String civilId, String password) {
        sa.gov.dratefen.bayanati.Main.Login_UI login = Robolectric.buildActivity(sa.gov.dratefen.bayanati.Main.Login_UI.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.civilIdLogin)).setText(civilId);
        ((android.widget.EditText) login.findViewById(R.id.passwordLogin)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        sa.gov.dratefen.bayanati.Main.MainWindow main = follow(login, sa.gov.dratefen.bayanati.Main.MainWindow.class);
        waitFor(() -> main.findViewById(R.id.mainWindowPB).getVisibility() != android.view.View.VISIBLE);
        return main;
    }

    /** The screen loses the foreground for a moment (paused, and also stopped if asked), then has it again. */
    public static void leaveAndReturn(Activity screen, boolean stop) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        if (stop) {
            instrumentation.callActivityOnStop(screen);
            instrumentation.callActivityOnRestart(screen);
            instrumentation.callActivityOnStart(screen);
        }
        instrumentation.callActivityOnResume(screen);
    }

    /** Waits for a toast and returns its text. */
    public static String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sets the open Hijri date picker (layout custom_picker) to the date and confirms it. */
    public static void pickHijriDate(int year, int month, int day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(month);
        ((NumberPicker) picker.findViewById(R.id.datePicker)).setValue(day);
        picker.findViewById(R.id.yes).performClick();
    }

    /** The SMS code the stand-in wrote to its log for a mobile number. */
    public String smsCode(String mobile) {
        waitFor(() -> log.stream().anyMatch(l -> l.startsWith("SMS to " + mobile + ": ")));
        String line = log.stream().filter(l -> l.startsWith("SMS to " + mobile + ": ")).reduce((a, b) -> b).get();
        return line.substring(line.lastIndexOf(' ') + 1);
    }
}
