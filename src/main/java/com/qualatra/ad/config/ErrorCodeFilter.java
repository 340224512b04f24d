/*
 * Keeps codes 1001 through 1008 unchanged and maps every other code to 1000, so 1009 or 3 both
 * become 1000.
 */
package com.qualatra.ad.config;

public class ErrorCodeFilter {
    public static int clampErrorCode(int code) {
        switch (code) {
            case 1008:
            case 1007:
            case 1006:
            case 1005:
            case 1004:
            case 1003:
            case 1002:
            case 1001:
                return code;
            default:
                return 1000;
        }
    }
}
