package us.zenmelia.ketiteacher.activity;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import us.zenmelia.ketiteacher.constant.FinalConstant;

/**
 * Writes the stack trace of an uncaught exception to a file under FinalConstant.PATH_SD, then
 * passes the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * One handler per process, so init can tell whether it is already installed.
     */
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // A second init must not make this handler its own predecessor.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // Kept so the platform's own handling still runs after the trace is written.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(FinalConstant.PATH_SD);
            dir.mkdirs();
            // The millisecond timestamp gives each crash its own file.
            PrintWriter pw = new PrintWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt"));
            ex.printStackTrace(pw);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no earlier handler the trace only goes to standard error.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
