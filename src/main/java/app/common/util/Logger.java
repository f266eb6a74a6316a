/*
 * Routes the app's log calls into android.util.Log, each as a single call. String.valueOf turns a
 * null message into the text null. Exceptions are logged under the fixed TAG unless a tag is
 * passed to the three-argument logError.
 */
package app.common.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's log calls, one line each into android.util.Log.
 */
public final class Logger {
    private static final String TAG = "PhotoSuit";

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logException(Throwable t) {
        // String.valueOf(t) gives the exception's class and message, and passing t as well adds
        // its stack trace.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(Throwable t) {
        logException(t);
    }

    public static void logThrowable(Throwable t) {
        logException(t);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void logError(Context context, String tag, Throwable t) {
        // The context is not used; only the tag differs from logException.
        Log.e(tag, String.valueOf(t), t);
    }
}
