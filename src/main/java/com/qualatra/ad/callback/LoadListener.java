/*
 * Load outcome callback; onFailed receives a numeric code chosen by the provider.
 */
package com.qualatra.ad.callback;

public interface LoadListener {
    void onLoaded();

    void onFailed(int code);
}
