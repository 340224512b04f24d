/*
 * Turns event callbacks from the core service into a LiveData stream of LogMessage values. The
 * single instance connects through ServiceManager and registers its stub once a service is
 * delivered. It repeats that registration whenever the disconnect callback fires, so observers of
 * getLogs keep receiving events after the service restarts.
 */
package com.evlavio.blingvpn.binding;

import android.content.Context;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedEventCallback;
import com.evlavio.blingvpn.coreservice.ServiceManager;
import com.evlavio.blingvpn.model.LogMessage;

public class LogFeed {

    private static LogFeed instance = null;

    private ServiceManager serviceConnector = null;

    private MutableLiveData<LogMessage> logs = new MutableLiveData<>();


    /**
     * Field initializers run before this body, so connectionListener and serviceCallback are
     * already set when used here, even though they are declared further down.
     */
    private LogFeed(Context context) {
        serviceConnector = ServiceManager.getInstance(context.getApplicationContext());

        serviceConnector.addDisconnectCallback(connectionListener);

        registerCallback();
    }

    public static synchronized LogFeed getInstance(Context context) {
        if (instance == null) {
            instance = new LogFeed(context.getApplicationContext());
        }
        return instance;
    }


    private ServiceManager.DisconnectCallback connectionListener = () -> registerCallback();

    private void registerCallback() {
        serviceConnector.connect(service -> {
            if (service == null) {
                return;
            }
            try {
                service.registerEventCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }


    private ICoreServiceConnectedEventCallback serviceCallback = new ICoreServiceConnectedEventCallback.Stub() {
        @Override
        public void onEvent(int event, String node, String address) {
            // Stub calls can arrive off the main thread, hence postValue; events posted faster
            // than the main thread handles them collapse to the last one.
            logs.postValue(new LogMessage(event, node, address));
        }
    };


    public LiveData<LogMessage> getLogs() {
        return logs;
    }

}
