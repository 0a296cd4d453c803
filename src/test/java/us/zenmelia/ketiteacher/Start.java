package us.zenmelia.ketiteacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import us.zenmelia.ketiteacher.activity.SplashActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of a phone. Launches the launcher activity with the stand-in
 * running, lets its timers run, starts each activity that the app starts, and for each screen
 * prints its name and saves a picture of its window under target/screens/. The user's taps may
 * be given as -Dtaps=id,id (view id names, clicked in turn where no screen follows by itself).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // With no -Dtaps the split still gives one empty string, which the check below treats as
        // no taps left.
        String[] taps = System.getProperty("taps", "").split(",");
        int tap = 0;
        Activity a = AppTestRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        for (int n = 1; a != null; n++) {
            // Five seconds of looper time let delayed posts, such as a splash timer, fire before
            // the screen is drawn.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            show(a, n);
            Intent next = shadowOf(a).getNextStartedActivity();
            // Taps are used in order across all screens, and only while the current screen has
            // started nothing by itself.
            while (next == null && tap < taps.length && !taps[tap].isEmpty()) {
                int id = a.getResources().getIdentifier(taps[tap++], "id", a.getPackageName());
                a.findViewById(id).performClick();
                AppTestRunner.waitFor(() -> true);
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
                next = shadowOf(a).getNextStartedActivity();
            }
            // The run ends at the first screen that starts no activity.
            a = next == null ? null : AppTestRunner.launch(next);
        }
    }

    private static void show(Activity a, int n) throws Exception {
        View v = a.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window not yet laid out can have.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The running number keeps pictures in visit order and apart when one activity shows
        // twice.
        File f = new File("target/screens/" + n + "-" + a.getClass().getSimpleName() + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + n + ": " + a.getClass().getName() + " -> " + f);
    }
}
