/*
 * Loads, caches and shows Google Mobile Ads interstitials, keyed by the unit id the caller passes.
 * load allows one request per key at a time, and LoadCallback stores the result; show displays the
 * cached ad and drops it from the cache. Each request gets a fresh UUID, so dispose can mark it
 * cancelled and its late result is ignored. After a dismissal, scheduleReload runs DelayedLoad,
 * CheckNetwork, ResultHandler and RetryLoad in turn, and loadAd is called again on the main thread
 * once the network reports connected.
 */
package com.qualatra.ad.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qualatra.ad.CommonLibraryProxy;
import com.qualatra.ad.callback.LoadListener;
import com.qualatra.ad.callback.ShowListener;
import com.qualatra.ad.config.AdConfig;
import com.qualatra.ad.params.EventParams;
import com.qualatra.ad.util.AdUnitProvider;
import com.qualatra.ad.util.MainThreadHandler;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Interstitial ads provider implementation using Google Ads API.
 */
public class InterstitialProvider implements AdProvider {

    private static final String TAG = "Google-Admob";

    /**
     * Keyed by the caller's unit id, not the id sent to the SDK; an entry lives from a successful
     * load until show, a failed show or dispose.
     */
    private Map<String, InterstitialAd> loadedAds = new HashMap<>();
    /**
     * True while a request for that key is in flight; a second load gets code 1002 until a
     * callback or dispose resets it.
     */
    private Map<String,Boolean> isLoading = new HashMap<>();
    /**
     * Keyed by request UUID, so a cancelled request stays ignored even after a newer request for
     * the same unit starts.
     */
    private Map<String, Boolean> isCancelled = new HashMap<>();
    private String currentRequestKey;
    private final String adUnitId = AdUnitProvider.getInterstitialAdUnitId();
    private WeakReference<Activity> activityWeak = null;

    /** Creates the provider. */
    public InterstitialProvider(Map<String, String> options){
        // The activity is captured once, so the proxy must be set before the provider is built; a
        // later activity is never picked up.
        activityWeak = CommonLibraryProxy.getProxy().getActivity();
    }

    /** Loads an interstitial ad if possible. */
    final void loadAd(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return;
        }
        // Result events use action 2 and type 1, with result 1 on success or 2 plus the error code
        // as text.
        load(unitId, new LoadListener() {
            @Override
            public void onLoaded() {
                HashMap<String,Object> params = EventParams.buildEventParams(2,1,1,"0");
                CommonLibraryProxy.getProxy().sendAnalyticsEvent("load_ad",params);
            }
            @Override
            public void onFailed(int code) {
                HashMap<String,Object> params = EventParams.buildEventParams(2,1,2,String.valueOf(code));
                CommonLibraryProxy.getProxy().sendAnalyticsEvent("load_ad",params);
            }
        });
        // Sent after load returns, so a synchronous answer from load, such as a cached ad or code
        // 1002, is recorded before this request event.
        HashMap<String,Object> params = EventParams.buildEventParams(1,1,0,"0");
        CommonLibraryProxy.getProxy().sendAnalyticsEvent("load_ad",params);
    }

    private void scheduleReload(String unitId) {
        // Test group "c2" turns off reload after a dismissal; any other value, or none, keeps it.
        if (!TextUtils.isEmpty(AdConfig.testGroup) && AdConfig.testGroup.equals("c2")){
            return;
        }
        // After 500 ms a connectivity check runs in the background; only a connected result calls
        // loadAd again, otherwise the retry ends.
        MainThreadHandler.postDelayed(new DelayedLoad(this, unitId), 500L);
    }

    private String getAdUnitId(){
        try {
            // An account id "X" gives "ca-app-pub-X"; an empty id or any exception, including a
            // null proxy, falls back to the configured interstitial id.
            String accountId = CommonLibraryProxy.getProxy().getAdUnitId();
            // Check if the accountId is not empty
            if (!TextUtils.isEmpty(accountId)) {
                return "ca-app-pub-" + accountId;
            }
        } catch (Exception ex) {
        }
        return adUnitId;
    }
    /** Retrieves a loaded ad for the key. */
    private InterstitialAd getLoadedAd(String key) {
        return loadedAds.get(key);
    }

    @Override
    public void show(String adUnitId, ShowListener listener) {
        InterstitialAd interstitialAd = getLoadedAd(adUnitId);
        if (interstitialAd != null){
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (listener!=null){
                        listener.onDismissed();
                    }
                    removeLoadedAd(adUnitId);
                    // Only a dismissal schedules a reload; a failed show just drops the ad.
                    scheduleReload(adUnitId);
                    Log.d(TAG, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (listener!=null){
                        listener.onFailedToShow();
                    }
                    removeLoadedAd(adUnitId);
                    Log.d(TAG, "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (listener!=null){
                        // The shown event is reported as onImpression; this provider never calls
                        // onShowed or onRewarded.
                        listener.onImpression();
                    }
                    Log.d(TAG, "The ad was shown.");
                }
            });
            interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {

                }
            });
            // If the activity was collected, the ad stays cached and the listener gets no callback
            // from this call.
            if (activityWeak.get() != null){
                interstitialAd.show(activityWeak.get());
                Log.d(TAG, "disposeInterstitialAd.");
                // The ad is removed right after show, so isReady turns false before the SDK
                // reports it shown or dismissed.
                removeLoadedAd(adUnitId);
            }
        } else if (listener != null) {
            // nothing loaded: nothing shows
            listener.onFailedToShow();
        }
    }

    @Override
    public boolean isReady(String adUnitId) {
        InterstitialAd interstitialAd = getLoadedAd(adUnitId);
        return interstitialAd != null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void dispose(String adUnitId) {
        // Always mark current request as cancelled so its callback is ignored
        if (!TextUtils.isEmpty(currentRequestKey)) {
            // Only the latest request key is kept, so that request is cancelled whichever unit it
            // was issued for.
            isCancelled.put(currentRequestKey, true);
        }
        // Always clean state for this adUnitId
        removeLoadedAd(adUnitId);
        // Clearing the flag lets the next load start at once, while the cancelled SDK request may
        // still be running.
        isLoading.put(adUnitId, false);
    }

    @Override
    public void load(String adUnitId, LoadListener listener) {
        InterstitialAd loadedAd = getLoadedAd(adUnitId);
        Boolean isLoadAd = isLoading.get(adUnitId);
        if (isLoadAd != null && isLoadAd) {
            if (listener != null) {
                listener.onFailed(1002);
            }
            return;
        }
        if (loadedAd != null) {
            if (listener != null) {
                listener.onLoaded();
            }
        } else {
            isLoading.put(adUnitId, true);
            AdRequest adRequest = new AdRequest.Builder().build();
            currentRequestKey = UUID.randomUUID().toString();
            // Update unitId data
            String newAdUnitId = getAdUnitId();
            // The SDK gets the resolved id while the result is stored under the caller's key, so
            // show and isReady must use the key passed here.
            InterstitialAd.load(activityWeak.get(),newAdUnitId,adRequest, new LoadCallback(currentRequestKey, adUnitId, listener));
        }
    }

    /**
     * Maps SDK codes onto listener codes: 0 to 1003, 1 to 1004, 2 to 1001, 3 to 1005, 8 to 1008, 9
     * to 1007 and 10 to 1006; any other code, such as 7, passes through unchanged.
     */
    public void reportLoadError(LoadListener listener, LoadAdError loadAdError) {
        if (listener != null) {
            // Map AdMob error codes to the app's own codes
            if (0 == loadAdError.getCode()) {
                listener.onFailed(1003);
            } else if (1 == loadAdError.getCode()) {
                listener.onFailed(1004);
            } else if (2 == loadAdError.getCode()) {
                listener.onFailed(1001);
            } else if (3 == loadAdError.getCode()) {
                listener.onFailed(1005);
            } else if (8 == loadAdError.getCode()) {
                listener.onFailed(1008);
            } else if (10 == loadAdError.getCode()) {
                listener.onFailed(1006);
            } else {
                listener.onFailed(9 == loadAdError.getCode() ? 1007 : loadAdError.getCode());
            }
        }
    }

    /** Removes a loaded ad from memory. */
    void removeLoadedAd(String adUnitId) {
        InterstitialAd loadedAd = getLoadedAd(adUnitId);
        if (loadedAd != null) {
            loadedAds.remove(adUnitId);
        }
    }

    public void initialize(String channel, String adUnitId) {
    }

    @Override
    public void onDestroy() {
        // Clear all loaded ads and loading state
        if (loadedAds != null) {
            // A null isLoading marks the provider destroyed, and LoadCallback checks it to drop
            // late results; isCancelled is kept.
            loadedAds.clear();
            loadedAds = null;
        }
        if (isLoading != null) {
            isLoading.clear();
            isLoading = null;
        }
    }
    private class LoadCallback extends InterstitialAdLoadCallback {
        private final String requestKey;
        private final String adUnitId;
        private final LoadListener listener;

        public LoadCallback(String requestKey, String adUnitId, LoadListener listener) {
            this.requestKey = requestKey;
            this.adUnitId = adUnitId;
            this.listener = listener;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // A provider destroyed while loading takes no result.
            if (isLoading == null) {
                return;
            }
            // A cancelled request only resets the loading flag; its listener is never called.
            Boolean isCancelledKey = isCancelled.get(requestKey);
            if (isCancelledKey != null && isCancelledKey) {
                isLoading.put(adUnitId, false);
                return;
            }
            isLoading.put(adUnitId, false);
            // The ad failed to load.
            reportLoadError(listener, loadAdError);
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd){
            if (isLoading == null) {
                return;
            }
            Boolean isCancelledKey = isCancelled.get(requestKey);
            if (isCancelledKey != null && isCancelledKey){
                // The request was cancelled, so the result is ignored
                isLoading.put(adUnitId, false);
                return;
            }
            // Caching before onLoaded lets the listener show the ad or get isReady true for this
            // key at once.
            loadedAds.put(adUnitId, interstitialAd);
            isLoading.put(adUnitId, false);
            if (listener != null){
                listener.onLoaded();
            }
        }
    }
}
