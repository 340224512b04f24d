package com.evlavio.blingvpn.coreservice.manager;

import android.os.RemoteCallbackList;

import app.util.LogUtils;
import app.util.ThreadUtils;

import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedEventCallback;
import com.evlavio.blingvpn.model.LogMessage;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;

/**
 *  核心服务连接事件广播器，向远程回调分发连接事件以及日志
 */
public class StateBroadcaster {
    private static final String TAG = "f";
    private final LogMessage state = new LogMessage();
    private VpnViewModel service;

    private RemoteCallbackList<ICoreServiceConnectedEventCallback> callbacks =
            new RemoteCallbackList<>();

    public StateBroadcaster(CoreService service) {
        this.service = service.getTrafficStats();
    }

    private void broadcastState(boolean fore, LogMessage state) {
        ThreadUtils.submit(() -> {
            final int count = callbacks.beginBroadcast();
            if (count > 0) {
                if (fore) {
                    try {
                        callbacks.getBroadcastItem(count - 1).
                                onEvent(state.getCode(), state.getMessage(), state.getLog());
                    } catch (Exception e) {
                        LogUtils.logInfo(TAG, "call remote callback list occurs exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        try {
                            callbacks.getBroadcastItem(i)
                                    .onEvent(state.getCode(), state.getMessage(), state.getLog());
                        } catch (Exception e) {
                            LogUtils.logInfo(TAG, "call remote callback list occurs exception");
                            e.printStackTrace();
                        }
                    }
                }
            }
            callbacks.finishBroadcast();
        });
    }

    public void registerCallback(ICoreServiceConnectedEventCallback callback) {
        callbacks.register(callback);
        if (service.getLogLiveData().getValue() != null) {
            // send initial state to remote client
            broadcastState(true, service.getLogLiveData().getValue());
        }
    }

    public void resetState(int error) {
        synchronized (state) {
            state.setCode(error);
            state.setMessage("");
            state.setLog("");
            broadcastState(false, state);
            service.postLog(state);
        }
    }

    public void updateState(int code, String msg, String log) {
        synchronized (state) {
            state.setCode(code);
            state.setMessage(msg);
            state.setLog(log);
            broadcastState(false, state);
            service.postLog(state);
        }
    }

    public void unregisterCallback(ICoreServiceConnectedEventCallback callback) {
        callbacks.unregister(callback);
    }
}
