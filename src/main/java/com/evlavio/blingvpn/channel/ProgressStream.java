package com.evlavio.blingvpn.channel;

import android.app.Activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;


import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * Sends integer progress values from setProgress to Flutter.
 */
public class ProgressStream
    extends EventChannelHandler
    implements Observer<Integer>
{
    private MutableLiveData<Integer> liveData = new MutableLiveData<>();

    public ProgressStream(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    @Override
    protected void release() {
        liveData.removeObserver(this);
        super.release();
    }

    @Override
    public void onChanged(Integer progress) {
        EventChannel.EventSink eventSink = getEventSink();
        // Progress set while no Flutter listener is attached is not sent.
        if (eventSink == null) {
            return;
        }
        eventSink.success(progress);
    }

    public void setProgress(int progress) {
        liveData.setValue(progress);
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
