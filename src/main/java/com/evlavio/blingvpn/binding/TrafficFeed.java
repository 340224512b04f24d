/*
 * Relays traffic statistics from the core service to the UI as LiveData of ByteCounter. The single
 * instance registers a connected-callback stub once ServiceManager supplies a service, and
 * registers the same stub again whenever the disconnect callback fires. Each onTrafficStats call
 * becomes one posted ByteCounter, read through getTraffic.
 */
package com.evlavio.blingvpn.binding;

import android.content.Context;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedCallback;
import com.evlavio.blingvpn.coreservice.ServiceManager;
import com.evlavio.blingvpn.model.ByteCounter;

public class TrafficFeed {

    private static TrafficFeed instance = null;

    private ServiceManager serviceConnector = null;

    private MutableLiveData<ByteCounter> traffic = new MutableLiveData<>();


    private TrafficFeed(Context context) {
        serviceConnector = ServiceManager.getInstance(context.getApplicationContext());

        serviceConnector.addDisconnectCallback(connectionListener);

        registerCallback();
    }

    public static synchronized TrafficFeed getInstance(Context context) {
        if (instance == null) {
            instance = new TrafficFeed(context.getApplicationContext());
        }
        return instance;
    }


    private ServiceManager.DisconnectCallback connectionListener = () -> registerCallback();

    private void registerCallback() {
        serviceConnector.connect(service -> {
            // Registration is skipped on a null service; the next attempt comes only from the
            // disconnect callback.
            if (service == null) {
                return;
            }
            try {
                service.registerConnectedCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }


    private ICoreServiceConnectedCallback serviceCallback = new ICoreServiceConnectedCallback.Stub() {
        @Override
        public void onTrafficStats(long rxBytes, long txBytes, long txTotal, long rxTotal) {
            // Arguments keep the callback's order, with the totals tx first and rx second, unlike
            // the rx-first pair before them; swapping them here would mislabel the totals.
            // postValue is used because the stub may run off the main thread.
            traffic.postValue(new ByteCounter(rxBytes, txBytes, txTotal, rxTotal));
        }
    };


    public LiveData<ByteCounter> getTraffic() {

        return traffic;
    }

}
