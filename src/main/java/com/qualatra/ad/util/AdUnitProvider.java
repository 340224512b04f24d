/*
 * Static pass-throughs to AdUnitIds for the interstitial, rewarded and native ad unit ids, so the
 * providers read all three from one place.
 */
package com.qualatra.ad.util;

import com.qualatra.ad.config.AdUnitIds;

public class AdUnitProvider {
    public static String getInterstitialAdUnitId() {
        return AdUnitIds.getInterstitialAdUnitId();
    }

    public static String getRewardedAdUnitId() {
        return AdUnitIds.getRewardedAdUnitId();
    }

    public static String getNativeAdUnitId() {
        return AdUnitIds.getNativeAdUnitId();
    }
}
