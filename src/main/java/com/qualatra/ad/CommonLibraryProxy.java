/*
 * Static slot for the shared CommonLibrary implementation, plus instance methods that forward each
 * call to it. setProxy must run before anything reads the slot: when it is unset, getProxy only
 * logs an error and returns null, and the forwarding methods then throw NullPointerException.
 */
package com.qualatra.ad;

import android.app.Activity;
import android.util.Log;

import com.qualatra.ad.common.CommonLibrary;
import com.qualatra.ad.common.LoadResultCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holds the shared common library implementation.
 */
public class CommonLibraryProxy implements CommonLibrary {
    private static CommonLibrary proxy = null;

    /** @return the common library implementation instance. */
    public static CommonLibrary getProxy() {
        // The error is only logged and null is still returned, so the providers fail on their next
        // call through the proxy.
        if (proxy == null) {
            Log.e("AdmobCommonLibrary", "mAdmobCommonLibProxy is null~");
        }
        return proxy;
    }

    /** @param instance the implementation to use for all common library functionality. */
    public static void setProxy(CommonLibrary instance) {
        proxy = instance;
    }

    @Override
    public WeakReference<Activity> getActivity() {
        return proxy.getActivity();
    }

    @Override
    public String getAdUnitId() {
        return proxy.getAdUnitId();
    }

    @Override
    public void checkConnectedStatus(LoadResultCallback callback) {
        proxy.checkConnectedStatus(callback);
    }

    @Override
    public void sendAnalyticsEvent(String event, HashMap<String, Object> map) {
        proxy.sendAnalyticsEvent(event, map);
    }
}
