package com.evlavio.blingvpn.coreservice.manager;

import android.os.RemoteCallbackList;

import app.util.LogUtils;

import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedEventCallback;
import com.evlavio.blingvpn.model.LogMessage;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  核心服务连接事件广播器，向远程回调分发连接事件以及日志
 */
public class StateBroadcaster {
    private static final String TAG = StateBroadcaster.class.getSimpleName();
    private final LogMessage state = new LogMessage();
    private VpnViewModel viewModel;

    private RemoteCallbackList<ICoreServiceConnectedEventCallback> callbacks =
            new RemoteCallbackList<>();
    /** One broadcast at a time, in order: the callback list allows no two at once. */
    private static final ExecutorService broadcaster = Executors.newSingleThreadExecutor();

    public StateBroadcaster(CoreService service) {
        this.viewModel = service.getViewModel();
    }

    private void broadcastState(ICoreServiceConnectedEventCallback fore, LogMessage state) {
        // Read now: the state may change again before the task runs.
        int code = state.getCode();
        String message = state.getMessage();
        String log = state.getLog();
        broadcaster.submit(() -> {
            final int count = callbacks.beginBroadcast();
            if (count > 0) {
                if (fore != null) {
                    try {
                        fore.onEvent(code, message, log);
                    } catch (Exception e) {
                        LogUtils.logInfo(TAG, "call remote callback list occurs exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        try {
                            callbacks.getBroadcastItem(i)
                                    .onEvent(code, message, log);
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
        if (viewModel.getLogLiveData().getValue() != null) {
            // send initial state to remote client
            broadcastState(callback, viewModel.getLogLiveData().getValue());
        }
    }

    public void resetState(int error) {
        synchronized (state) {
            state.setCode(error);
            state.setMessage("");
            state.setLog("");
            broadcastState(null, state);
            viewModel.postLog(state);
        }
    }

    public void updateState(int code, String msg, String log) {
        synchronized (state) {
            state.setCode(code);
            state.setMessage(msg);
            state.setLog(log);
            broadcastState(null, state);
            viewModel.postLog(state);
        }
    }

    public void unregisterCallback(ICoreServiceConnectedEventCallback callback) {
        callbacks.unregister(callback);
    }
}
