/*
 * Holds the core connection's run state, error code and progress, and relays each change to remote
 * ICoreServiceStateCallback clients and to the view model. updateState rewrites one shared
 * ConnectStatus under its lock, snapshots it into a task on a single-thread executor shared by
 * every instance, and posts it to the view model. Registering a callback sends it the current
 * state at once. It also times how long the connection has been up.
 */
package com.evlavio.blingvpn.coreservice.manager;

import android.os.RemoteCallbackList;
import android.os.SystemClock;

import app.util.LogUtils;

import com.evlavio.blingvpn.constant.StateChecks;
import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ICoreServiceStateCallback;
import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrafficBroadcaster {

    private static final String TAG = TrafficBroadcaster.class.getSimpleName();
    private final ConnectStatus state = new ConnectStatus();
    /**
     * Elapsed-realtime milliseconds of the last update into a connected state; 0 until then.
     */
    private volatile long lastChangeTime = 0;
    private RemoteCallbackList<ICoreServiceStateCallback> callbacks = new RemoteCallbackList<>();
    /** One broadcast at a time, in order: the callback list allows no two at once. */
    private static final ExecutorService broadcaster = Executors.newSingleThreadExecutor();
    private VpnViewModel viewModel;

    public TrafficBroadcaster(CoreService service) {
        this.viewModel = service.getViewModel();
    }

    /**
     * Fields are read on the caller's thread, so later updates cannot change what this task sends.
     */
    private void broadcastState(ICoreServiceStateCallback fore, ConnectStatus state) {
        int runState = state.getState();
        int errorCode = state.getErrorCode();
        int progress = state.getProgress();

        broadcaster.submit(() -> {
            final int count = callbacks.beginBroadcast();
            if (count > 0) {
                if (fore != null) {
                    try {
                        fore.onStateChanged(runState, errorCode, progress);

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

    public void updateState(int state, int error, int progress) {
        synchronized (this.state) {
            int oldState = this.state.getState();
            // Drops an update that repeats the current state, except state 2: old 1 and new 1
            // returns with nothing sent, while old 2 and new 2 still sends the new error and
            // progress.
            if (oldState == state && oldState != 2) return;
            if (StateChecks.isConnected(state)) {
                lastChangeTime = SystemClock.elapsedRealtime();
            }
            this.state.setState(state);
            this.state.setErrorCode(error);
            this.state.setProgress(progress);
            broadcastState(null, this.state);
            viewModel.postStatus(this.state);
        }
    }

    @Deprecated
    public long getElapsedTime() {
        synchronized (this.state) {
            // Returns -1 when not connected, else the milliseconds since a connected state was
            // last set.
            if (!StateChecks.isConnected(this.state.getState())) return -1;
            return SystemClock.elapsedRealtime() - lastChangeTime;
        }
    }

    /**
     * Hands out the shared object itself, so its fields can change after the lock is released.
     */
    public ConnectStatus getState() {
        synchronized (this.state) {
            return this.state;
        }
    }

    public void registerCallback(ICoreServiceStateCallback callback) {
        callbacks.register(callback);
        synchronized (this.state) {
            // This always sends, even the initial ConnectStatus before any update; the held lock
            // keeps the snapshot from mixing two updates.
            broadcastState(callback, getState());
        }
    }

    public void unregisterCallback(ICoreServiceStateCallback callback) {
        callbacks.unregister(callback);
    }
}
