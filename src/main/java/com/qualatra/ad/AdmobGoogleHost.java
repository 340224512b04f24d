package com.qualatra.ad;

import androidx.annotation.Keep;

import com.qualatra.ad.callback.LoadListener;
import com.qualatra.ad.callback.ShowListener;
import com.qualatra.ad.provider.AdProvider;
import com.qualatra.ad.provider.InterstitialProvider;
import com.qualatra.ad.provider.NativeProvider;
import com.qualatra.ad.provider.RewardedProvider;

import java.util.HashMap;

@Keep
public class AdmobGoogleHost {

    private static final String TAG = "Google-Admob";

    private static final boolean DEBUG = false;

    // Providers
    private HashMap<String, AdProvider> mAdProviders;

    /**
     * Check whether mAdProviders is not null and not empty
     *
     * @return the Boolean variables
     */
    private boolean hasAdProviders() {
        return mAdProviders != null && mAdProviders.size() > 0;
    }

    /**
     * Releasing the Advertising resources
     *
     * @param type it's the type of advertising, "0" for all types
     * @param adUnitId is the advertising unitId
     */
    public void disposeAd(String type, String adUnitId) {
        if (hasAdProviders()) {
            if ("0".equals(type)) {
                for (AdProvider provider : mAdProviders.values()) {
                    if (provider != null) {
                        provider.dispose(adUnitId);
                    }
                }
            } else {
                AdProvider provider = mAdProviders.get(type);
                if (provider != null) {
                    provider.dispose(adUnitId);
                }
            }
        }
    }

    /**
     * Determine whether the advertisement is ready
     *
     * @param type it's the type of advertising, "0" for all types
     * @param adUnitId is the advertising unitId
     * @return the Boolean variables
     */
    public boolean hasAd(String type, String adUnitId) {
        if (hasAdProviders()) {
            if ("0".equals(type)) {
                for (AdProvider provider : mAdProviders.values()) {
                    if (provider != null && !provider.isReady(adUnitId)) {
                        return false;
                    }
                }
                return true;
            } else {
                AdProvider provider = mAdProviders.get(type);
                if (provider != null) {
                    return provider.isReady(adUnitId);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Load in the ads
     *
     * @param type it's the type of advertising, "0" for all types
     * @param adUnitId is the advertising unitId
     * @param listener loading listener
     */
    public void loadAd(String type, String adUnitId, LoadListener listener) {
        if (hasAdProviders()) {
            if ("0".equals(type)) {
                for (AdProvider provider : mAdProviders.values()) {
                    if (provider != null) {
                        provider.load(adUnitId, listener);
                    }
                }
            } else {
                AdProvider provider = mAdProviders.get(type);
                if (provider != null) {
                    provider.load(adUnitId, listener);
                }
            }
        }
    }

    /**
     * Destroys all providers and releases them
     */
    public void onActivityDestroy() {
        if (hasAdProviders()) {
            for (AdProvider provider : mAdProviders.values()) {
                if (provider != null) {
                    provider.onDestroy();
                }
            }
            mAdProviders = null;
        }
    }

    /**
     * Forwards the activity pause to all providers
     */
    public void onActivityPause() {
        if (hasAdProviders()) {
            for (AdProvider provider : mAdProviders.values()) {
                if (provider != null) {
                    provider.onPause();
                }
            }
        }
    }

    /**
     * Forwards the activity resume to all providers
     */
    public void onActivityResume() {
        if (hasAdProviders()) {
            for (AdProvider provider : mAdProviders.values()) {
                if (provider != null) {
                    provider.onResume();
                }
            }
        }
    }

    /**
     * Creates and registers the ad providers
     */
    public void onInitialize(String channel, String adUnitId) {
        mAdProviders = new HashMap<>(3);

        RewardedProvider rewardedProvider = new RewardedProvider(null);
        rewardedProvider.updateActivity(channel, adUnitId);
        mAdProviders.put("1", rewardedProvider);

        // Interstitial
        InterstitialProvider interstitialProvider = new InterstitialProvider(null);
        interstitialProvider.initialize(channel, adUnitId);
        mAdProviders.put("2", interstitialProvider);

        // Native
        NativeProvider nativeProvider = new NativeProvider(null);
        nativeProvider.initialize(channel, adUnitId);
        mAdProviders.put("4", nativeProvider);

    }

    /**
     * display ads
     *
     * @param type it's the type of advertising, "0" for all types
     * @param adUnitId is the advertising unitId
     * @param listener show listener
     */
    public void showAd(String type, String adUnitId, ShowListener listener) {
        if (hasAdProviders()) {
            if ("0".equals(type)) {
                for (AdProvider provider : mAdProviders.values()) {
                    if (provider != null) {
                        provider.show(adUnitId, listener);
                    }
                }
            } else {
                AdProvider provider = mAdProviders.get(type);
                if (provider != null) {
                    provider.show(adUnitId, listener);
                }
            }
        }
    }

}
