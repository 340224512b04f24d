/*
 * Global test group; the interstitial provider skips automatic reload when it equals "c2".
 */
package com.qualatra.ad.config;

public class AdConfig {

    public static String testGroup;

}
