/*
 * Supplies the ad library, through the CommonLibrary interface, with what it needs from the app:
 * the current activity, an ad unit id kept in the key-value store, whether the VPN is connected,
 * and a way to report analytics. MainApplication installs an instance as the library's proxy in
 * the main process. The activity comes from MainActivity's static weak reference, and events
 * travel through the EventTracker listener that MainActivity sets when it configures its Flutter
 * engine.
 */
package com.evlavio.blingvpn;

import android.app.Activity;
import android.os.RemoteException;

import app.util.ThreadUtils;

import com.qualatra.ad.common.CommonLibrary;
import com.qualatra.ad.common.LoadResultCallback;
import com.evlavio.blingvpn.constant.StateChecks;
import com.evlavio.blingvpn.coreservice.ServiceManager;
import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.support.MmkvStore;
import com.evlavio.blingvpn.probe.EventTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdConfig implements CommonLibrary {


    @Override
    public WeakReference<Activity> getActivity() {
        return MainActivity.getActivity();
    }

    @Override
    public String getAdUnitId() {
        // The id is read from the store on each call, so a value saved later takes effect on the
        // next request; the given default is returned when the key is absent.
        return MmkvStore.getInstance(MainApplication.getInstance())
                .getString(
                        false,
                        "key_core_process_flutter_connected_ad_unit",
                        "");
    }

    @Override
    public void checkConnectedStatus(LoadResultCallback callback) {
        // The callback is invoked exactly once on every path. It gets true only when a bound
        // service reports the connected state. A missing service, a null status or a
        // RemoteException all yield false.
        ServiceManager.getInstance(MainApplication.getInstance())
                .connect(service -> {
                        if (service == null) {
                            callback.onResult(false);
                            return;
                        }
                        try {
                            ConnectStatus status = service.getStatus();
                            if (status != null && StateChecks.isConnected(status.getState())) {
                                callback.onResult( true);
                                return;
                            }
                            callback.onResult(false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            callback.onResult(false);
                        }
                });
    }

    @Override
    public void sendAnalyticsEvent(String event, HashMap<String, Object> map) {
        // Flutter channel calls have to run on the main thread, so the event is posted there, and
        // the listener is checked when the task runs rather than at call time; if MainActivity has
        // cleared the listener by then, the event is dropped.
        ThreadUtils.runOnUiThread(() -> {
            if (EventTracker.getInstance().listener != null) {
                EventTracker.getInstance().listener.callFlutter(event, map);
            }
        });
    }
}
