/*
 * Callbacks a provider fires as a full-screen ad shows, rewards or closes.
 */
package com.qualatra.ad.callback;

public interface ShowListener {
    void onShowed();

    void onRewarded();

    void onDismissed();

    void onImpression();

    void onFailedToShow();
}
