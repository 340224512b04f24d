/*
 * Holds LiveData for connection status, packets, traffic counters and log messages, so UI
 * components can observe them through a ViewModel that outlives configuration changes. Updates
 * arrive through the post methods.
 */
package com.evlavio.blingvpn.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evlavio.blingvpn.model.ByteCounter;
import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.model.LogMessage;

import java.nio.ByteBuffer;

public class VpnViewModel extends AndroidViewModel {

    /**
     * Each field starts with no value, so observers receive nothing until the first post.
     */
    private MutableLiveData<ConnectStatus> statusLiveData = new MutableLiveData<>();

    private MutableLiveData<ByteBuffer> packetLiveData = new MutableLiveData<>();

    private MutableLiveData<ByteCounter> trafficLiveData = new MutableLiveData<>();

    private MutableLiveData<LogMessage> logLiveData = new MutableLiveData<>();


    public VpnViewModel(Application application) {
        super(application);
    }


    public LiveData<LogMessage> getLogLiveData() {
        return logLiveData;
    }

    public LiveData<ByteCounter> getTrafficLiveData() {
        return trafficLiveData;
    }


    public LiveData<ConnectStatus> getStatusLiveData() {
        return statusLiveData;
    }

    public LiveData<ByteBuffer> getPacketLiveData() {
        return packetLiveData;
    }


    /**
     * postValue lets these methods be called from any thread; values posted in quick succession
     * before the main thread runs collapse to the last one.
     */
    public void postLog(LogMessage log) {
        logLiveData.postValue(log);
    }


    public void postTraffic(ByteCounter bytes) {
        trafficLiveData.postValue(bytes);
    }


    public void postStatus(ConnectStatus status) {
        statusLiveData.postValue(status);
    }

}
