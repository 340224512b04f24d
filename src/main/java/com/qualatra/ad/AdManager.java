/*
 * Lazily created singleton that forwards every ad call unchanged to one AdmobGoogleHost. The
 * constructor builds that host and initializes it with a null channel and unit id, so the common
 * library proxy must already be set when getInstance first runs.
 */
package com.qualatra.ad;

import com.qualatra.ad.callback.LoadListener;
import com.qualatra.ad.callback.ShowListener;

public class AdManager {
    private AdmobGoogleHost host;

    private AdManager() {
        host = new AdmobGoogleHost();
        host.onInitialize(null, null);
    }

    /**
     * The holder defers building the manager until getInstance is first called, and class
     * initialization makes that happen exactly once.
     */
    private static class InstanceHolder {
        private static AdManager instance = new AdManager();
    }

    public static AdManager getInstance() {
        return InstanceHolder.instance;
    }

    public void disposeAd(String type, String adUnitId) {
        host.disposeAd(type, adUnitId);
    }

    public boolean hasAd(String type, String adUnitId) {
        return host.hasAd(type, adUnitId);
    }

    public void loadAd(String type, String adUnitId, LoadListener listener) {
        host.loadAd(type, adUnitId, listener);
    }

    public void showAd(String type, String adUnitId, ShowListener listener) {
        host.showAd(type, adUnitId, listener);
    }
}
