/*
 * Loads Google native ads and caches them in a map keyed by the caller's unit key; isReady, load
 * and dispose all work against that cache. Every request uses the single native ad unit id read
 * when the provider is built, whatever key is passed, so the key only names the cache slot.
 * Calling show always reports failure.
 */
package com.qualatra.ad.provider;

import com.qualatra.ad.CommonLibraryProxy;
import com.qualatra.ad.callback.LoadListener;
import com.qualatra.ad.callback.ShowListener;
import com.qualatra.ad.util.AdUnitProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Native ads provider (type "4"). The Flutter plugin draws native ads, so show shows nothing.
 */
public class NativeProvider implements AdProvider {

    /**
     * Only load's success callback fills this map; only dispose and onDestroy remove entries from
     * it.
     */
    private Map<String, NativeAd> loadedAds = new HashMap<>();
    private final String adUnitId = AdUnitProvider.getNativeAdUnitId();

    public NativeProvider(Map<String, String> options) {
    }

    public void initialize(String channel, String adUnitId) {
    }

    @Override
    public void show(String unitId, ShowListener listener) {
        listener.onFailedToShow();
    }

    @Override
    public boolean isReady(String unitId) {
        return loadedAds.get(unitId) != null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void dispose(String unitId) {
        // Removing the ad before destroying it means a repeated dispose for the same key finds
        // null and does nothing.
        NativeAd ad = loadedAds.remove(unitId);
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public void load(String unitId, LoadListener listener) {
        // An ad already cached under this key counts as loaded at once, and no new request is
        // made.
        if (loadedAds.get(unitId) != null) {
            listener.onLoaded();
            return;
        }
        // The request is built on the activity taken from the common library's weak reference. The
        // success callback stores the ad under the caller's key before it signals onLoaded, so
        // isReady is already true when the listener runs.
        new AdLoader.Builder(CommonLibraryProxy.getProxy().getActivity().get(), adUnitId)
                .forNativeAd(nativeAd -> {
                    loadedAds.put(unitId, nativeAd);
                    listener.onLoaded();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Passes the raw Google error code on unmapped; callers can turn it into
                        // the app's code with AdResultCodes.fromError.
                        listener.onFailed(loadAdError.getCode());
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        // Empties the cache, so isReady is then false for every key and the next load makes a
        // fresh request.
        loadedAds.clear();
    }
}
