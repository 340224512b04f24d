package com.evlavio.blingvpn.coreservice.manager;

import android.os.RemoteCallbackList;
import android.os.SystemClock;

import app.util.LogUtils;
import app.util.ThreadUtils;

import com.evlavio.blingvpn.constant.StateChecks;
import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ICoreServiceStateCallback;
import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;

public class TrafficBroadcaster {

    private static final String TAG = "i";
    private final ConnectStatus state = new ConnectStatus();
    private volatile long lastChangeTime = 0;
    private RemoteCallbackList<ICoreServiceStateCallback> callbacks = new RemoteCallbackList<>();
    private VpnViewModel service;

    public TrafficBroadcaster(CoreService service) {
        this.service = service.getTrafficStats();
    }

    private void broadcastState(boolean fore, ConnectStatus state) {
        int runState = state.getState();
        int errorCode = state.getErrorCode();
        int progress = state.getProgress();

        ThreadUtils.submit(() -> {
            final int count = callbacks.beginBroadcast();
            if (count > 0) {
                if (fore) {
                    try {
                        callbacks.getBroadcastItem(count - 1)
                                .onStateChanged(runState, errorCode, progress);

                    } catch (Exception e) {
                        LogUtils.logInfo(TAG, "call remote callback list occurs remote exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        try {
                            callbacks.getBroadcastItem(i)
                                    .onStateChanged(runState, errorCode, progress);
                        } catch (Exception e) {
                            LogUtils.logInfo(TAG, "call remote callback list occurs remote exception");
                            e.printStackTrace();
                        }
                    }
                }
            }
            callbacks.finishBroadcast();
        });
    }

    public void updateState(int state, int error, int ms) {
        synchronized (this.state) {
            int oldState = this.state.getState();
            if (oldState == state && oldState != 2) return;
            if (StateChecks.isState4(state)) {
                lastChangeTime = SystemClock.elapsedRealtime();
            }
            this.state.setState(state);
            this.state.setErrorCode(error);
            this.state.setProgress(ms);
            broadcastState(false, this.state);
            service.postStatus(this.state);
        }
    }

    @Deprecated
    public long getElapsedTime() {
        synchronized (this.state) {
            if (!StateChecks.isState4(this.state.getState())) return -1;
            return SystemClock.elapsedRealtime() - lastChangeTime;
        }
    }

    public ConnectStatus getState() {
        synchronized (this.state) {
            return this.state;
        }
    }

    public void registerCallback(ICoreServiceStateCallback callback) {
        callbacks.register(callback);
        synchronized (this.state) {
            broadcastState(true, getState());
        }
    }

    public void unregisterCallback(ICoreServiceStateCallback callback) {
        callbacks.unregister(callback);
    }
}
