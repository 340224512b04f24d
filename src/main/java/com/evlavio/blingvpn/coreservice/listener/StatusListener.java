package com.evlavio.blingvpn.coreservice.listener;

public interface StatusListener {
    void onStatusChanged(int status, String detailedMsg);
}
