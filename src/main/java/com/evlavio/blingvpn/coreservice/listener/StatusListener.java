/*
 * Callback for a status change, given an error code and a detail message.
 */
package com.evlavio.blingvpn.coreservice.listener;

public interface StatusListener {
    void onStatusChanged(int error, String detailedMsg);
}
