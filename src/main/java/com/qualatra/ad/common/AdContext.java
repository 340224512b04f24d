package com.qualatra.ad.common;

/**
 * Where in the app the last ad was asked for.
 */
public class AdContext {
    public static String location = null;
}
