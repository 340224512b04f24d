/*
 * Maps integer connection status values to named states by comparing against fixed numbers. Both 1
 * and 6 count as disconnected.
 */
package com.evlavio.blingvpn.constant;

public class StateChecks {

    public static boolean isConnected(int status) {
        return status == 4;
    }

    public static boolean isConnecting(int status) {
        return status == 3;
    }

    public static boolean isDisconnected(int status) {
        return status == 1 || status == 6;
    }

    public static boolean isDisconnecting(int status) {
        return status == 5;
    }

    public static boolean isTesting(int status) {
        return status == 2;
    }
}
