package de.ralsalia.android.common;

import android.util.Log;

/**
 * Logcat wrapper: every logger writes under the tag given to initialize, prefixed with the simple
 * name of its class. Debug lines are only written when logging was initialized as verbose.
 */
public final class Logger {

    private static String tag = "App";
    private static boolean verbose = false;

    private final String prefix;

    private Logger(Class<?> owner) {
        this.prefix = owner.getSimpleName() + ": ";
    }

    public static void initialize(String tag, boolean verbose) {
        Logger.tag = tag;
        Logger.verbose = verbose;
    }

    public static Logger get(Class<?> owner) {
        return new Logger(owner);
    }

    public void debug(String message) {
        if (verbose) Log.d(tag, prefix + message);
    }

    public void debug(String format, Object... args) {
        if (verbose) Log.d(tag, prefix + String.format(format, args));
    }

    public void info(String message) {
        Log.i(tag, prefix + message);
    }

    public void warn(String message) {
        Log.w(tag, prefix + message);
    }

    public void warn(String message, Throwable throwable) {
        Log.w(tag, prefix + message, throwable);
    }

    public void error(String message) {
        Log.e(tag, prefix + message);
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, prefix + message, throwable);
    }
}
