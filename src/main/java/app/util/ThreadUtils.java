/*
 * Holds one main-thread Handler and one lazily built thread pool, shared by all callers for
 * posting work to the UI thread or running it in the background.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtils {

  private static volatile ExecutorService executor;
  /**
   * Created at class load with the main looper, so it posts to the UI thread whichever thread
   * first touches this class.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void postDelayed(Runnable runnable, long delay) {
    getMainHandler().postDelayed(runnable, delay);
  }

  private synchronized static Handler getMainHandler() {
    return mainHandler;
  }

  private synchronized static ExecutorService getExecutor() {
    if (null == executor) {
      // Synchronized access builds the pool once, sized to the processor count, for example 8
      // threads on 8 cores.
      executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    return executor;
  }

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static Future submit(Runnable runnable) {
    return getExecutor().submit(runnable);
  }

  public static void runOnUiThread(Runnable runnable) {
    // On the main thread the runnable runs at once; on any other thread it is queued and runs
    // later.
    if (ThreadUtils.isMainThread()) {
      runnable.run();
    } else {
      getMainHandler().post(runnable);
    }
  }
}
