/*
 * Relays connection events, each an event code with node and address strings, to remote
 * ICoreServiceConnectedEventCallback clients, and posts the same state to the view model's log.
 * Each update rewrites one shared LogMessage under its own lock, then queues a broadcast on a
 * single-thread executor shared by every instance. Tasks therefore run one at a time, in the order
 * the updates took the lock. A newly registered callback is sent the log LiveData's current value
 * alone.
 */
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
    /**
     * Reused for every update and guarded by synchronizing on itself; broadcasts copy its fields
     * rather than keep the object.
     */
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
        int event = state.getEvent();
        String node = state.getNode();
        String address = state.getAddress();
        broadcaster.submit(() -> {
            final int count = callbacks.beginBroadcast();
            if (count > 0) {
                // A targeted send reaches only the new callback, and only if the list is not
                // empty.
                if (fore != null) {
                    try {
                        fore.onEvent(event, node, address);
                    } catch (Exception e) {
                        LogUtils.logInfo(TAG, "call remote callback list occurs exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        try {
                            callbacks.getBroadcastItem(i)
                                    .onEvent(event, node, address);
                        } catch (Exception e) {
                            LogUtils.logInfo(TAG, "call remote callback list occurs exception");
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Always closes the broadcast, even when nobody is registered.
            callbacks.finishBroadcast();
        });
    }

    public void registerCallback(ICoreServiceConnectedEventCallback callback) {
        callbacks.register(callback);
        // Nothing is sent while the log LiveData is still empty.
        if (viewModel.getLogLiveData().getValue() != null) {
            // send initial state to remote client
            broadcastState(callback, viewModel.getLogLiveData().getValue());
        }
    }

    public void resetState(int event) {
        // Clears node and address to empty strings; broadcasting and posting inside the lock keep
        // each update's fields whole and its broadcast order the same as its lock order.
        synchronized (state) {
            state.setEvent(event);
            state.setNode("");
            state.setAddress("");
            broadcastState(null, state);
            viewModel.postLog(state);
        }
    }

    public void updateState(int event, String node, String address) {
        synchronized (state) {
            state.setEvent(event);
            state.setNode(node);
            state.setAddress(address);
            broadcastState(null, state);
            viewModel.postLog(state);
        }
    }

    public void unregisterCallback(ICoreServiceConnectedEventCallback callback) {
        callbacks.unregister(callback);
    }
}
