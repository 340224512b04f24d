/*
 * Receives the connectivity result from the common library and, only when connected, posts a
 * RetryLoad to the main thread, which reloads the interstitial unit; a disconnected result ends
 * the retry chain.
 */
package com.qualatra.ad.provider;

import android.util.Log;

import com.qualatra.ad.common.LoadResultCallback;
import com.qualatra.ad.util.MainThreadHandler;

/**
 * Handles the network check result and schedules retry.
 */
class ResultHandler implements LoadResultCallback {
    final CheckNetwork checkNetwork;

    ResultHandler(CheckNetwork checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    @Override
    public void onResult(boolean isConnected) {
        Log.e("Google-Admob", "result:" + isConnected);
        if (!isConnected) {
            return;
        }
        MainThreadHandler.runOnMainThread(new RetryLoad(this));
    }
}
