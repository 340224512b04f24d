package com.qualatra.ad.manager;

import android.app.Activity;

import com.qualatra.ad.AdManager;

/**
 * Creates the ad providers once the host activity exists, as they take it from the common library.
 */
public class AdInitializer {
    public static void init(Activity activity) {
        AdManager.getInstance();
    }
}
