// Ad service stand-in (Google Mobile Ads SDK): no ad network is reached here.
// What the full-screen ads share: a load that answers on the main thread (no context, or an ad unit
// id not of the form ca-app-pub-<publisher digits>/<unit>, is an invalid request), and a show that
// reports shown, then dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Supplier;

public abstract class FullScreenAd {
    private FullScreenContentCallback contentCallback = null;

    protected static <T> void load(Context context, String adUnitId, AdLoadCallback<T> callback, Supplier<T> ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || TextUtils.isEmpty(adUnitId) || !adUnitId.matches("ca-app-pub-[0-9]+/[^/]+")) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request"));
            } else {
                callback.onAdLoaded(ad.get());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    protected void present(Activity activity, Runnable whileShown) {
        FullScreenContentCallback callback = contentCallback;
        if (callback == null) {
            return;
        }
        if (activity == null) {
            callback.onAdFailedToShowFullScreenContent(new AdError(0, "No activity"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        whileShown.run();
        callback.onAdDismissedFullScreenContent();
    }
}
