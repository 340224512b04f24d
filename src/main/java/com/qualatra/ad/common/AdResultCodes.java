package com.qualatra.ad.common;

import com.qualatra.ad.config.ErrorCodeFilter;

public class AdResultCodes {
    /** Maps a provider's load failure code to the code the app reports (1001..1008, else 1000). */
    public static int fromError(int code) {
        return ErrorCodeFilter.clampErrorCode(code);
    }
}
