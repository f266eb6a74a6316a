package app.utils;

import android.content.Context;

import app.common.util.Logger;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        // The application context, because this handler outlives any single screen and must not
        // hold one alive.
        this.context = context.getApplicationContext();
        // Read when constructed, so build this before installing it as the default; null when no
        // handler was set.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.logError(context, "CrashHandler", throwable);
        // With no earlier handler, the exception ends here after it is logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
