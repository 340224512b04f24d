/*
 * Keeps one process-wide binding to CoreService and hands its ICoreService to callers once it is
 * available. connect answers at once when a live binder is held; otherwise it queues the callback
 * and calls bindService. The ServiceConnection stores the interface when the service connects and
 * drains the queue, and on disconnection it clears the interface and tells every registered
 * DisconnectCallback. The service field is shared between these connection callbacks and all
 * callers of connect and getService.
 */
package com.evlavio.blingvpn.coreservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import app.util.LogUtils;

import com.evlavio.blingvpn.constant.ServiceActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ServiceManager {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ServiceManager instance;

    public interface ConnectCallback {
        void onConnected(ICoreService service);
    }

    public interface DisconnectCallback {
        void onDisconnected();
    }

    private Context context;
    private ICoreService service = null;

    private ServiceConnection connection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    LogUtils.logInfo("ServiceManager", "on service connected");
                    service = ICoreService.Stub.asInterface(iBinder);
                    flushPendingCallbacks();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    LogUtils.logInfo("ServiceManager", "on service disconnected");
                    service = null;
                    notifyDisconnected();
                }
            };

    /**
     * Synchronized lists because callers may add entries while the connection callback drains
     * them; a ConnectCallback stays here only until the next onServiceConnected.
     */
    private List<ConnectCallback> pendingConnectCallbacks = Collections.synchronizedList(new ArrayList<ConnectCallback>());
    private List<DisconnectCallback> disconnectCallbacks = Collections.synchronizedList(new ArrayList<DisconnectCallback>());

    public ServiceManager(Context context) {
        this.context = context;
    }

    // may be null
    public static synchronized ServiceManager getInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (instance == null) {
            // The application context keeps the singleton from holding an Activity; the first
            // non-null context fixes it, and later contexts are ignored.
            instance = new ServiceManager(context.getApplicationContext());
        }

        return instance;
    }

    private boolean isBound() {
        // A held but dead binder counts as unbound, so connect binds again instead of handing out
        // a dead proxy.
        return service != null && service.asBinder().isBinderAlive();
    }

    private void addPendingCallback(ConnectCallback callback) {
        if (callback == null) {
            return;
        }

        // Repeated connect calls with the same callback before binding completes queue it once, so
        // it fires once.
        if (pendingConnectCallbacks.contains(callback)) {
            return;
        }

        pendingConnectCallbacks.add(callback);
    }

    private void flushPendingCallbacks() {
        Iterator<ConnectCallback> iterator = pendingConnectCallbacks.iterator();
        while (iterator.hasNext()) {
            ConnectCallback callback = iterator.next();
            // Each callback is removed before it runs, so it fires at most once for each time it
            // was queued.
            iterator.remove();

            if (callback == null) {
                continue;
            }

            // Returns the interface that onServiceConnected stored just before draining.
            callback.onConnected(getService());
        }
    }

    private void notifyDisconnected() {
        for (DisconnectCallback disconnectCallback : disconnectCallbacks) {
            if (disconnectCallback != null) {
                disconnectCallback.onDisconnected();
            }
        }
    }

    public void connect(ConnectCallback callback) {
        // With a live binder the callback runs right away on the caller's thread and nothing is
        // queued.
        if (isBound()) {
            if (callback != null) {
                callback.onConnected(getService());
            }
            return;
        }

        addPendingCallback(callback);

        Intent intent = new Intent(context, CoreService.class);
        intent.setAction(ServiceActions.coreServiceAction);
        // BIND_AUTO_CREATE starts CoreService if it is not running; BIND_IMPORTANT is added only
        // from API 14, where it exists.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE : Context.BIND_AUTO_CREATE;

        try {
            // On a false result or a SecurityException, the callback stays queued until a later
            // connection succeeds.
            if (context.bindService(intent, connection, flags)) {
                LogUtils.logInfo("ServiceManager", "bind return success");
            } else {
                LogUtils.logError("ServiceManager", "bind return false");
            }
        } catch (SecurityException e) {
            LogUtils.logErrorWithThrowable("ServiceManager", "bind caught security exception", e);
        }
    }

    // can be null
    public ICoreService getService() {
        return service;
    }

    public void addDisconnectCallback(DisconnectCallback callback) {
        // The equality check keeps the same callback from being registered twice, so each
        // disconnection notifies it once.
        if (!disconnectCallbacks.contains(callback)) {
            disconnectCallbacks.add(callback);
        }
    }
}
