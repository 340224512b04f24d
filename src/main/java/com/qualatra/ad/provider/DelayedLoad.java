package com.qualatra.ad.provider;

import com.qualatra.ad.util.MainThreadHandler;

/**
 * Delays a reload attempt for an unit by running a network check in the background.
 */
class DelayedLoad implements Runnable {
    final InterstitialProvider provider;
    final String adUnitId;

    DelayedLoad(InterstitialProvider provider, String adUnitId) {
        this.provider = provider;
        this.adUnitId = adUnitId;
    }

    @Override
    public void run() {
        MainThreadHandler.runInBackground(new CheckNetwork(this));
    }
}
