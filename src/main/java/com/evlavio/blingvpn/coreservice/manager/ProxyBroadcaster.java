/*
 * Relays traffic statistics to remote ICoreServiceConnectedCallback clients. The constructor
 * observes the view model's traffic LiveData with the service as lifecycle owner, so each posted
 * ByteCounter goes to every registered callback, and registerCallback also sends the current value
 * to the new callback alone. All sends run as tasks on one single-thread executor shared by every
 * instance, so beginBroadcast and finishBroadcast pairs never overlap and run in submission order.
 */
package com.evlavio.blingvpn.coreservice.manager;

import android.os.RemoteCallbackList;

import app.util.LogUtils;

import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedCallback;
import com.evlavio.blingvpn.model.ByteCounter;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 核心服务连接流量广播器，向远程回调分发流量统计
 */
public class ProxyBroadcaster {

    private static final String TAG = ProxyBroadcaster.class.getSimpleName();
    private VpnViewModel viewModel;
    private RemoteCallbackList<ICoreServiceConnectedCallback> callbacks =
            new RemoteCallbackList<>();
    /** One broadcast at a time, in order: the callback list allows no two at once. */
    private static final ExecutorService broadcaster = Executors.newSingleThreadExecutor();

    public ProxyBroadcaster(CoreService service) {
        this.viewModel = service.getViewModel();
        this.viewModel.getTrafficLiveData().observe(service,
                byteCounter -> broadcastStatus(null, byteCounter));
    }

    /**
     * With fore set, only that callback is called, though the list must still be non-empty for
     * count to be above zero; stats are passed as rx, tx, tx total, rx total.
     */
    private void broadcastStatus(ICoreServiceConnectedCallback fore, ByteCounter stats) {
        broadcaster.submit(() -> {
            final int count = callbacks.beginBroadcast();
            if (count > 0) {
                if (fore != null) {
                    try {
                        fore.onTrafficStats(stats.getRxBytes(),
                                stats.getTxBytes(), stats.getTxTotal(), stats.getRxTotal());
                    } catch (Exception e) {
                        LogUtils.logInfo(TAG, "call remote callback list occurs exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onTrafficStats(stats.getRxBytes(),
                                    stats.getTxBytes(), stats.getTxTotal(), stats.getRxTotal());
                        } catch (Exception e) {
                            LogUtils.logInfo(TAG, "call remote callback list occurs exception");
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs even when count is zero, since every beginBroadcast must be closed before the
            // next one can start.
            callbacks.finishBroadcast();
        });
    }

    /**
     * 注册连接回调
     */
    public void registerCallback(ICoreServiceConnectedCallback callback) {
        callbacks.register(callback);
        // Skipped while the LiveData has no value yet.
        if (viewModel.getTrafficLiveData().getValue() != null) {
            // send initial state to remote client
            broadcastStatus(callback, viewModel.getTrafficLiveData().getValue());
        }
    }

    /**
     * 注销连接回调
     */
    public void unregisterCallback(ICoreServiceConnectedCallback callback) {
        // A callback removed here is left out of broadcasts that begin afterwards.
        callbacks.unregister(callback);
    }
}
