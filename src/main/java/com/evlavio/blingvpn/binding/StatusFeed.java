/*
 * Publishes connection state reported by the core service as LiveData of ConnectStatus. The single
 * instance registers a state callback stub after ServiceManager connects. It registers that stub
 * again from its disconnect callback, so getStatus observers keep getting updates after a
 * reconnect.
 */
package com.evlavio.blingvpn.binding;

import android.content.Context;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evlavio.blingvpn.coreservice.ICoreServiceStateCallback;
import com.evlavio.blingvpn.coreservice.ServiceManager;
import com.evlavio.blingvpn.model.ConnectStatus;

public class StatusFeed {

    private static StatusFeed instance = null;

    private ServiceManager serviceConnector = null;

    private MutableLiveData<ConnectStatus> status = new MutableLiveData<>();


    private StatusFeed(Context context) {
        // The context here already comes from getApplicationContext in getInstance, the only
        // caller of this private constructor.
        serviceConnector = ServiceManager.getInstance(context);

        serviceConnector.addDisconnectCallback(connectionListener);

        registerCallback();
    }

    public static synchronized StatusFeed getInstance(Context context) {
        if (instance == null) {
            instance = new StatusFeed(context.getApplicationContext());
        }
        return instance;
    }


    private ServiceManager.DisconnectCallback connectionListener = () -> registerCallback();

    private void registerCallback() {
        serviceConnector.connect(service -> {
            // A null service leaves the callback unregistered; this method runs again only when
            // the disconnect callback fires.
            if (service == null) {
                return;
            }
            try {
                service.registerStateCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }


    private ICoreServiceStateCallback serviceCallback = new ICoreServiceStateCallback.Stub() {
        @Override
        public void onStateChanged(int state, int errorCode, int progress) {
            // A new LiveData observer receives the latest posted status at once, so late
            // subscribers still see the current state.
            status.postValue(new ConnectStatus(state, errorCode, progress));
        }
    };


    public LiveData<ConnectStatus> getStatus() {
        return status;
    }

}
