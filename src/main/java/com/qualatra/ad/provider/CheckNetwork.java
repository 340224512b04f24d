package com.qualatra.ad.provider;

import com.qualatra.ad.CommonLibraryProxy;

/**
 * Checks network connectivity through the common library on a background thread.
 */
class CheckNetwork implements Runnable {
    final DelayedLoad delayedLoad;

    CheckNetwork(DelayedLoad delayedLoad) {
        this.delayedLoad = delayedLoad;
    }

    @Override
    public void run() {
        CommonLibraryProxy.getProxy().checkConnectedStatus(new ResultHandler(this));
    }
}
