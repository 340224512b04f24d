package com.qualatra.ad.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * What the ad library asks of the app: the current activity, the ad unit id, the VPN connection
 * check and analytics.
 */
public interface CommonLibrary {
    WeakReference<Activity> getActivity();

    String getAdUnitId();

    void checkConnectedStatus(LoadResultCallback callback);

    void sendAnalyticsEvent(String event, HashMap<String, Object> map);
}
