package com.qualatra.ad.provider;

import com.qualatra.ad.callback.LoadListener;
import com.qualatra.ad.callback.ShowListener;

/**
 * Common contract for ad providers.
 */
public interface AdProvider {
    /** Shows an ad and notifies the listener. */
    void show(String unitId, ShowListener listener);

    /** Returns whether an ad is ready. */
    boolean isReady(String unitId);

    /** Handles activity pause. */
    void onPause();

    /** Handles activity resume. */
    void onResume();

    /** Releases resources for the given unit. */
    void dispose(String unitId);

    /** Loads an ad and notifies the listener. */
    void load(String unitId, LoadListener listener);

    /** Handles activity destroy. */
    void onDestroy();
}
