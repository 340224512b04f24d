package com.evlavio.blingvpn.channel;

import android.app.Activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;


import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * Sends a running or stopped Boolean to Flutter. Values come only from setRunning and setStopped
 * on this instance.
 */
public class VpnRunningStream
    extends EventChannelHandler
    implements Observer<Boolean>
{
    private MutableLiveData<Boolean> liveData = new MutableLiveData<>();

    public VpnRunningStream(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    @Override
    protected void release() {
        liveData.removeObserver(this);
        super.release();
    }

    public void setRunning() {
        liveData.setValue(true);
    }

    public void setStopped() {
        liveData.setValue(false);
    }

    @Override
    public void onChanged(Boolean running) {
        EventChannel.EventSink eventSink = getEventSink();
        // Values set while no Flutter listener is attached are not sent.
        if (eventSink == null) {
            return;
        }
        eventSink.success(running);
    }

    @Override
    public void onCancel(Object listener) {
        // Cancel and release both pass this observer to removeObserver, undoing the observeForever call made in onListen.
        liveData.removeObserver(this);
        super.onCancel(listener);
    }

    @Override
    public void onListen(Object listener, EventChannel.EventSink eventSink) {
        // super.onListen runs first so the sink is stored before this observer is passed to observeForever.
        super.onListen(listener, eventSink);
        liveData.observeForever(this);
    }
}
