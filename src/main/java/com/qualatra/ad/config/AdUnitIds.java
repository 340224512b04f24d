package com.qualatra.ad.config;

/**
 * Holds AdMob ad unit IDs.
 */
public class AdUnitIds {

    private static final String AD_UNIT_ID_PLACEHOLDER = "ca-app-pub-0000000000000000/xxx";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
    private static final String NATIVE_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";

    /** Returns the placeholder ad unit id. */
    public static String getPlaceholderAdUnitId() {
        return AD_UNIT_ID_PLACEHOLDER;
    }

    /** Returns the interstitial ad unit id. */
    public static String getInterstitialAdUnitId() {
        return INTERSTITIAL_AD_UNIT_ID;
    }

    /** Returns the rewarded ad unit id. */
    public static String getRewardedAdUnitId() {
        return REWARDED_AD_UNIT_ID;
    }

    /** Returns the native ad unit id. */
    public static String getNativeAdUnitId() {
        return NATIVE_AD_UNIT_ID;
    }
}
