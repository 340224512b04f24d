/*
 * Loads, caches and shows Google Mobile Ads rewarded ads, keyed by the unit id the caller passes,
 * using the same in-flight flag, request-key cancellation and destroy checks as the interstitial
 * provider. Every request goes to the SDK with the configured rewarded id and the activity stored
 * by updateActivity, so updateActivity must run before load or show. A dismissal reloads the same
 * key at once, with no delay or network check.
 */
package com.qualatra.ad.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qualatra.ad.CommonLibraryProxy;
import com.qualatra.ad.callback.LoadListener;
import com.qualatra.ad.callback.ShowListener;
import com.qualatra.ad.params.EventParams;
import com.qualatra.ad.util.AdUnitProvider;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Rewarded ads provider implementation using Google Ads API.
 */
public class RewardedProvider implements AdProvider {

    private static final String TAG = "Google-Admob";

    private Map<String, RewardedAd> loadedAds = new HashMap<>();
    private Map<String,Boolean> isLoading = new HashMap<>();
    private Map<String, Boolean> isCancelled = new HashMap<>();
    private String currentRequestKey;
    private final String adUnitId = AdUnitProvider.getRewardedAdUnitId();
    /**
     * Held strongly and set only by updateActivity; it stays null until then and keeps the older
     * activity when the proxy has none.
     */
    private Activity activity;

    public RewardedProvider(Map<String, String> options) {
    }

    /**
     * Used for the reload after a dismissal; unlike the interstitial version, it accepts an empty
     * id and has no test-group switch.
     */
    private void loadAd(String adUnitId) {
        // Result events carry action 2 and type 2, with result 1 on success or 2 plus the error
        // code as text.
        load(adUnitId, new LoadListener() {
            @Override
            public void onLoaded() {
                HashMap<String,Object> params = EventParams.buildEventParams(2,2,1,"0");
                CommonLibraryProxy.getProxy().sendAnalyticsEvent("load_ad",params);
            }

            @Override
            public void onFailed(int code) {
                HashMap<String,Object> params = EventParams.buildEventParams(2,2,2,String.valueOf(code));
                CommonLibraryProxy.getProxy().sendAnalyticsEvent("load_ad",params);
            }
        });
        // Sent after load returns, so a synchronous answer from load is recorded before this
        // request event.
        HashMap<String,Object> params = EventParams.buildEventParams(1,2,0,"0");
        CommonLibraryProxy.getProxy().sendAnalyticsEvent("load_ad",params);
    }
    private RewardedAd getLoadedAd(String key) {
        return loadedAds.get(key);
    }

    @Override
    public void show(String adUnitId, ShowListener listener) {
        RewardedAd rewardedAd = getLoadedAd(adUnitId);
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    // Reloads immediately under the same key, so a dismissed ad is replaced
                    // without waiting.
                    loadAd(adUnitId);
                    Log.d(TAG, "Ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    removeLoadedAd(adUnitId);
                    // A failed show is reported as onDismissed, not onFailedToShow; the listener
                    // gets onFailedToShow only when nothing is cached.
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    Log.d(TAG, "Ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (listener != null) {
                        listener.onShowed();
                    }
                    removeLoadedAd(adUnitId);
                    Log.d(TAG, "Ad was shown.");
                }
            });


            rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {

                }
            });
            // There is no activity check here, unlike the interstitial provider, so the show is
            // always attempted and the ad always leaves the cache.
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    if (listener != null) {
                        listener.onRewarded();
                    }
                    Log.d(TAG, "The user earned the reward.");
                }
            });
            // Removing here makes isReady false at once; the removals in the callbacks later act
            // on whatever is cached for the key at that moment.
            removeLoadedAd(adUnitId);
        } else if (listener != null) {
            // nothing loaded: nothing shows
            listener.onFailedToShow();
        }
    }

    @Override
    public boolean isReady(String adUnitId) {
        RewardedAd reward = getLoadedAd(adUnitId);
        return reward != null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void dispose(String adUnitId) {
        // Mark current request as cancelled so callback is ignored
        if (!TextUtils.isEmpty(currentRequestKey)) {
            isCancelled.put(currentRequestKey, true);
        }
        // Clean up state
        removeLoadedAd(adUnitId);
        isLoading.put(adUnitId, false);
    }

    @Override
    public void load(String adUnitId, LoadListener listener) {
        // A key already loading gets 1002 and no second request.
        Boolean isLoadAd = isLoading.get(adUnitId);
        if (isLoadAd != null && isLoadAd) {
            if (listener != null) {
                listener.onFailed(1002);
            }
            return;
        }
        RewardedAd reward = getLoadedAd(adUnitId);
        if (reward != null) {
            if (listener != null) {
                listener.onLoaded();
            }
        } else {
            isLoading.put(adUnitId, true);
            currentRequestKey = UUID.randomUUID().toString();
            AdRequest adRequest = new AdRequest.Builder().build();
            // The SDK always gets the configured rewarded id, never the caller's id, which serves
            // only as the cache key: load("k") caches under "k" while requesting the configured
            // id.
            RewardedAd.load(activity, this.adUnitId, adRequest, new LoadCallback(currentRequestKey, adUnitId, listener));
        }
    }

    /**
     * Only SDK code 2 is translated, to 1001; every other code, such as 3, reaches the listener
     * unchanged.
     */
    public void reportLoadError(LoadListener listener, LoadAdError loadAdError) {
        if (listener != null) {
            if (2 == loadAdError.getCode()) {
                listener.onFailed(1001);
            } else {
                listener.onFailed(loadAdError.getCode());
            }
        }
    }

    /** Removes a loaded ad from memory. */
    void removeLoadedAd(String adUnitId) {
        RewardedAd loadedAd = getLoadedAd(adUnitId);
        if (loadedAd != null) {
            loadedAds.remove(adUnitId);
        }
    }

    /**
     * Both parameters are unused; the method only refreshes the stored activity from the common
     * library, and AdmobGoogleHost calls it once during setup.
     */
    public void updateActivity(String channel, String adUnitId) {
        WeakReference<Activity> currentActiWeak = CommonLibraryProxy.getProxy().getActivity();
        if (currentActiWeak != null && currentActiWeak.get() != null) {
            activity = currentActiWeak.get();
        }

    }

    @Override
    public void onDestroy() {
        // Clear all loaded ads and loading state
        if (loadedAds != null) {
            // LoadCallback checks for a null isLoading to drop results after destroy; isCancelled
            // and activity are kept.
            loadedAds.clear();
            loadedAds = null;
        }
        if (isLoading != null) {
            isLoading.clear();
            isLoading = null;
        }
    }

    /**
     * Carries the request key, the caller's unit id and the listener for one SDK request.
     */
    private class LoadCallback extends RewardedAdLoadCallback {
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
            Boolean isCancelledKey = isCancelled.get(requestKey);
            // A cancelled request only resets the loading flag; its listener hears nothing.
            if (isCancelledKey != null && isCancelledKey) {
                isLoading.put(adUnitId, false);
                return;
            }
            isLoading.put(adUnitId, false);
            // The ad failed to load.
            reportLoadError(listener, loadAdError);
            Log.d(TAG, loadAdError.getMessage());
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            if (isLoading == null) {
                return;
            }
            Boolean isCancelledKey = isCancelled.get(requestKey);
            if (isCancelledKey != null && isCancelledKey) {
                // The request was cancelled, so the result is ignored
                isLoading.put(adUnitId, false);
                return;
            }
            // Caching before onLoaded lets the listener call show or isReady for this key right
            // away.
            loadedAds.put(adUnitId, rewardedAd);
            isLoading.put(adUnitId, false);
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }
}
