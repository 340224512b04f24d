/*
 * Gives the core service a binder-facing side: an ICoreService.Stub, built once per bridge, whose
 * methods all forward straight to the wrapped CoreService. Each method either reads the current
 * server or connection status, or adds or removes a remote listener. Clients get the stub through
 * getCallbacks and call it across processes, and the bridge keeps no state beyond the service
 * reference.
 */
package com.evlavio.blingvpn.coreservice.manager;

import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ICoreService;
import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedCallback;
import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedEventCallback;
import com.evlavio.blingvpn.coreservice.ICoreServiceStateCallback;
import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.model.VpnServer;

public class CallbackBridge {

    private CoreService service;

    public CallbackBridge(CoreService service) {
        this.service = service;
    }

    /**
     * Registration pairs map across names: connected callbacks go to the state listeners, state
     * callbacks to the counter listeners, and event callbacks to the traffic listeners.
     */
    private ICoreService.Stub callbacks = new ICoreService.Stub() {

        @Override
        public VpnServer getConfig() {
            return service.getCurrentServer();
        }

        @Override
        public void registerConnectedCallback(ICoreServiceConnectedCallback callback) {
            service.addStateListener(callback);
        }

        @Override
        public void unregisterConnectedCallback(ICoreServiceConnectedCallback callback) {
            service.removeStateListener(callback);
        }

        @Override
        public ConnectStatus getStatus() {
            return service.getConnectionState();
        }

        @Override
        public void registerStateCallback(ICoreServiceStateCallback callback) {
            service.addCounterListener(callback);
        }

        @Override
        public void unregisterStateCallback(ICoreServiceStateCallback callback) {
            service.removeCounterListener(callback);
        }

        @Override
        public void registerEventCallback(ICoreServiceConnectedEventCallback callback) {
            service.addTrafficListener(callback);
        }

        @Override
        public void unregisterEventCallback(ICoreServiceConnectedEventCallback callback) {
            service.removeTrafficListener(callback);
        }
    };

    /**
     * Returns the same stub instance on every call.
     */
    public ICoreService.Stub getCallbacks() {
        return callbacks;
    }
}
