/*
 * Wraps android.util.Log so every message is written under ImageLoader.TAG. Printf-style arguments
 * are applied only when some are given, and a throwable adds its stack trace. Debug messages are
 * dropped unless setDebugEnabled(true) was called, and the volatile flags let any thread read the
 * current setting.
 */
package app.cache.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class AppLog {
  private static volatile boolean debugEnabled = false;
  private static volatile boolean loggingEnabled = true;

  public static void logDebug(String message, Object... args) {
    if (debugEnabled) {
      log(Log.DEBUG, null, message, args);
    }
  }

  public static void logError(String message, Object... args) {
    log(Log.ERROR, null, message, args);
  }

  public static void logThrowable(Throwable throwable) {
    log(Log.ERROR, throwable, null);
  }

  public static void logInfo(String message, Object... args) {
    log(Log.INFO, null, message, args);
  }

  private static void log(int priority, Throwable throwable, String message, Object... args) {
    if (loggingEnabled) {
      // Skipping String.format when no arguments are passed lets a message containing a literal %
      // be logged as it is.
      if (args.length > 0) message = String.format(message, args);

      String log;
      if (throwable == null) {
        log = message;
      } else {
        // With a throwable and no message, the throwable's own message comes first, then a newline
        // and its full stack trace.
        if (message == null) message = throwable.getMessage();
        log = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
      }

      Log.println(priority, ImageLoader.TAG, log);
    }
  }

  public static void logWarn(String message, Object... args) {
    log(Log.WARN, null, message, args);
  }

  public static void setDebugEnabled(boolean debug) {
    debugEnabled = debug;
  }
}
