// Ad service stand-in (Google Mobile Ads SDK): no ad network is reached here.
package com.google.android.gms.ads;

/** Codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
