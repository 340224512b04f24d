package com.evlavio.blingvpn.channel;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.evlavio.blingvpn.model.LogMessage;
import com.evlavio.blingvpn.binding.LogFeed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards each LogMessage to Flutter as a map with the keys event, node and address.
 */
public class VpnEventStream
    extends EventChannelHandler
    implements Observer<LogMessage>
{
    public VpnEventStream(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    @Override
    protected void release() {
        LogFeed.getInstance(getContext())
            .getLogs()
            .removeObserver(this);

        super.release();
    }

    @Override
    public void onChanged(LogMessage logMessage) {
        EventChannel.EventSink eventSink = getEventSink();
        // Messages that arrive while no Flutter listener is attached are dropped, not queued.
        if (eventSink == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("event", logMessage.getEvent());
        map.put("node", logMessage.getNode());
        map.put("address", logMessage.getAddress());
        eventSink.success(map);
    }

    @Override
    public void onCancel(Object listener) {
        // Cancel and release both pass this observer to removeObserver, so either path undoes the observeForever call made
        // in onListen.
        LogFeed.getInstance(getContext())
            .getLogs()
            .removeObserver(this);
        super.onCancel(listener);
    }

    @Override
    public void onListen(Object listener, EventChannel.EventSink eventSink) {
        // super.onListen runs first so the sink is stored before this observer is passed to observeForever and
        // onChanged can read it.
        super.onListen(listener, eventSink);
        LogFeed.getInstance(getContext())
            .getLogs()
            .observeForever(this);
    }
}
