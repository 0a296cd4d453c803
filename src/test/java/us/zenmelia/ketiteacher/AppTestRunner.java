package us.zenmelia.ketiteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.function.BooleanSupplier;

import backend.Backend;
import us.zenmelia.ketiteacher.activity.LandingActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's tests in Robolectric with the backend stand-in started once in this JVM; the
 * stand-in's classes stay outside the sandboxes, so every test class sees the same state.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws Exception {
        super(testClass);
        // Runs once for each test class that uses this runner. The backend's state lives outside
        // the per-test class loaders, so records put by one test class are still there for the
        // next.
        Backend.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The backend and Gson classes come from the ordinary class loader. Without this, each
        // sandbox would load its own copies, and a JsonObject the tests read would not be the same
        // class as the one the backend holds.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.").doNotAcquirePackage("com.google.gson.").build();
    }

    /** Starts the activity that an intent names as the phone does: created, resumed, its window focused. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component. setup() creates, starts and resumes the screen; the
        // focus change then lets screens that act on window focus do so.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
    }

    /** Logs the seed's ready teacher in through the login screen. */
    public static void signIn() throws Exception {
        signIn("13800000001", "123456");
    }

    /** Logs an account in through the login screen, which caches the user and opens the main screen. */
    public static void signIn(String phone, String password) throws Exception {
        final Activity a = launch(new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class));
        ((EditText) a.findViewById(R.id.landing_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.landing_psw)).setText(password);
        a.findViewById(R.id.bt_landing).performClick();
        // The landing screen finishes only after the login reply is handled, so the user is cached
        // before the caller goes on.
        waitFor(() -> a.isFinishing());
    }

    /** The text a TextView (or EditText, Button) shows. */
    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Lets the main looper run the work that comes back from ThreadPoolManager until done holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Replies come back on other threads and are posted to the main looper, so each pass
            // runs whatever has arrived before checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so it still passes if it comes true on
            // the last pass.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
