/*
 * One-method callback carrying a boolean outcome, as used by CommonLibrary's connection check.
 */
package com.qualatra.ad.common;

public interface LoadResultCallback {
    void onResult(boolean result);
}
