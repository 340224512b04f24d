package com.qualatra.ad.util;

import app.util.ThreadUtils;

/**
 * Runs the ad library's work on the main thread or in the background.
 */
public class MainThreadHandler {
    public static void postDelayed(Runnable runnable, long delayMillis) {
        ThreadUtils.postDelayed(runnable, delayMillis);
    }

    public static void runOnMainThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        ThreadUtils.submit(runnable);
    }

    public static void execute(Runnable runnable) {
        ThreadUtils.submit(runnable);
    }
}
