/*
 * Puts Android logging behind a process-wide debug flag. Every log method returns silently when
 * the flag is off, which it is until setDebug(true), or when the tag or message is null or empty.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

  /**
   * Volatile so that a setDebug call on one thread is seen by loggers on other threads.
   */
  private volatile static boolean debugEnabled = false;

  public static void logError(String tag, String msg) {
    if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg) || !debugEnabled) {
      return;
    }

    Log.e(tag, msg);
  }

  public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
    if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg) || !debugEnabled) {
      return;
    }

    Log.e(tag, msg, tr);
  }

  public static void logInfo(String tag, String msg) {
    if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg) || !debugEnabled) {
      return;
    }

    Log.i(tag, msg);
  }

  public static void setDebug(boolean _debugEnabled) {
    debugEnabled = _debugEnabled;
  }

  public static void logVerbose(String tag, String msg) {
    if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg) || !debugEnabled) {
      return;
    }

    Log.v(tag, msg);
  }
}
