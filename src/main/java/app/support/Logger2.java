/*
 * Logging facade that joins variadic arguments into one space-separated line and writes it to the
 * application's logger and to the FS log calls under the tag Entryway. Each public level method
 * checks isLoggable, then formatMessage both builds the text and forwards it to log, so one call
 * reaches both sinks. getLogDirectory separately supplies a directory under the app's files
 * storage.
 */
package app.support;

import android.content.Context;
import android.util.Log;

import com.elnorel.elnorel.ElnoRelApplication;
import com.fullstory.FS;

import java.io.File;

public abstract class Logger2 {

    public static void debug(Object... args) {
        if (isLoggable(Log.DEBUG)) {
            FS.log_d("Entryway", formatMessage(Log.DEBUG, args));
        }
    }

    public static void error(Object... args) {
        if (isLoggable(Log.ERROR)) {
            FS.log_e("Entryway", formatMessage(Log.ERROR, args));
        }
    }

    public static File getLogDirectory(Context context) {
        File logDirectory = new File(context.getFilesDir(), "EntrywayLogs");
        // Creates the directory and any missing parents on first use; later calls find it already
        // there and return it directly.
        if (!logDirectory.exists()) {
            logDirectory.mkdirs();
        }
        return logDirectory;
    }

    public static void info(Object... args) {
        if (isLoggable(Log.INFO)) {
            FS.log_i("Entryway", formatMessage(Log.INFO, args));
        }
    }

    private static boolean isLoggable(int level) {
        // Every level passes, so all four public level methods always log.
        return true;
    }

    private static String formatMessage(int level, Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            // Each argument is preceded by a space, so error("a", 5) yields " a 5"; a null
            // argument is appended as "null".
            builder.append(" ").append(arg);
        }

        String out = builder.toString();
        // Formatting also writes to the application logger, and the same text is then returned for
        // the FS call.
        log(level, out);
        return out;
    }

    /**
     * Any other priority, VERBOSE included, is logged as debug.
     */
    public static void log(int priority, String message) {
        switch (priority) {
            case Log.DEBUG:
                ElnoRelApplication.LOG.debug(message);
                break;
            case Log.INFO:
                ElnoRelApplication.LOG.info(message);
                break;
            case Log.WARN:
                ElnoRelApplication.LOG.warn(message);
                break;
            case Log.ERROR:
                ElnoRelApplication.LOG.error(message);
                break;
            default:
                ElnoRelApplication.LOG.debug(message);
        }
    }

    public static void warn(Object... args) {
        if (isLoggable(Log.WARN)) {
            FS.log_w("Entryway", formatMessage(Log.WARN, args));
        }
    }
}
