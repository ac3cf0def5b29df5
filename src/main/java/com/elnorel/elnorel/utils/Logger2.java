package com.elnorel.elnorel.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's static log under the names its screens call: each message goes through
 * {@link app.support.Logger2} (the application log and the session recorder). Every argument is
 * written, in order, after a space; a Throwable's stack trace follows it.
 */
public final class Logger2 extends app.support.Logger2 {

    private Logger2() {
    }

    public static void log(Object... args) {
        debug(args);
    }

    public static void d(Object... args) {
        debug(args);
    }

    public static void g(Object... args) {
        debug(args);
    }

    public static void i(Object... args) {
        info(args);
    }

    public static void logInfo(Object... args) {
        info(args);
    }

    public static void logMessage(Object... args) {
        info(args);
    }

    public static void logError(Object... args) {
        error(args);
    }

    public static void logException(Object... args) {
        error(args);
    }

    public static void debug(Object... args) {
        app.support.Logger2.debug(withStackTraces(args));
    }

    public static void info(Object... args) {
        app.support.Logger2.info(withStackTraces(args));
    }

    public static void warn(Object... args) {
        app.support.Logger2.warn(withStackTraces(args));
    }

    public static void error(Object... args) {
        app.support.Logger2.error(withStackTraces(args));
    }

    public static File getLogDirectory(Context context) {
        return app.support.Logger2.getLogDirectory(context);
    }

    /** The log file that the app writes in {@link #getLogDirectory}. */
    public static File getLogFile(Context context) {
        return new File(getLogDirectory(context), "log.txt");
    }

    private static Object[] withStackTraces(Object[] args) {
        Object[] out = args.clone();
        for (int i = 0; i < out.length; i++) {
            if (out[i] instanceof Throwable) {
                out[i] = android.util.Log.getStackTraceString((Throwable) out[i]);
            }
        }
        return out;
    }
}
