package com.qualatra.ad;

import android.util.Log;

import com.qualatra.ad.common.CommonLibrary;

/**
 * Holds the shared common library implementation.
 */
public class CommonLibraryProxy implements CommonLibrary {
    private static CommonLibrary proxy = null;

    /** @return the common library implementation instance. */
    public static CommonLibrary getProxy() {
        if (proxy == null) {
            Log.e("AdmobCommonLibrary", "mAdmobCommonLibProxy is null~");
        }
        return proxy;
    }

    /** @param instance the implementation to use for all common library functionality. */
    public static void setProxy(CommonLibrary instance) {
        proxy = instance;
    }
}
