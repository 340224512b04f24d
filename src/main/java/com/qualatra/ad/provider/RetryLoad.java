package com.qualatra.ad.provider;

/**
 * Retries the load on the main thread after a successful check.
 */
class RetryLoad implements Runnable {
    final ResultHandler resultHandler;

    RetryLoad(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        DelayedLoad delayedLoad = resultHandler.checkNetwork.delayedLoad;
        delayedLoad.provider.loadAd(delayedLoad.adUnitId);
    }
}
