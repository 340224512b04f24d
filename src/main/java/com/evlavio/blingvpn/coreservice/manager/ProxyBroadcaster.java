package com.evlavio.blingvpn.coreservice.manager;

import android.os.RemoteCallbackList;

import app.util.LogUtils;
import app.util.ThreadUtils;

import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedCallback;
import com.evlavio.blingvpn.model.ByteCounter;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;

/**
 * 核心服务连接流量广播器，向远程回调分发流量统计
 */
public class ProxyBroadcaster {

    private static final String TAG = "g";
    private VpnViewModel service;
    private RemoteCallbackList<ICoreServiceConnectedCallback> callbacks =
            new RemoteCallbackList<>();

    public ProxyBroadcaster(CoreService service) {
        this.service = service.getTrafficStats();
        this.service.getTrafficLiveData().observe(service,
                byteCounter -> broadcastStatus(false, byteCounter));
    }

    private void broadcastStatus(boolean fore, ByteCounter stats) {
        ThreadUtils.submit(() -> {
            final int count = callbacks.beginBroadcast();
            if (count > 0) {
                if (fore) {
                    try {
                        callbacks.getBroadcastItem(count - 1).onTrafficStats(stats.getTxBytes(),
                                stats.getRxBytes(), stats.getTxPackets(), stats.getRxPackets());
                    } catch (Exception e) {
                        LogUtils.logInfo(TAG, "call remote callback list occurs exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onTrafficStats(stats.getTxBytes(),
                                    stats.getRxBytes(), stats.getTxPackets(), stats.getRxPackets());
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

    /**
     * 注册连接回调
     */
    public void registerCallback(ICoreServiceConnectedCallback callback) {
        callbacks.register(callback);
        if (service.getTrafficLiveData().getValue() != null) {
            // send initial state to remote client
            broadcastStatus(true, service.getTrafficLiveData().getValue());
        }
    }

    /**
     * 注销连接回调
     */
    public void unregisterCallback(ICoreServiceConnectedCallback callback) {
        callbacks.unregister(callback);
    }
}
