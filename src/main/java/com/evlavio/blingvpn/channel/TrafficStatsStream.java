package com.evlavio.blingvpn.channel;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.evlavio.blingvpn.model.ByteCounter;
import com.evlavio.blingvpn.binding.TrafficFeed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards each ByteCounter to Flutter as a map with the keys tx, rx, txTotal and rxTotal.
 */
public class TrafficStatsStream
    extends EventChannelHandler
    implements Observer<ByteCounter>
{
    public TrafficStatsStream(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    @Override
    protected void release() {
        TrafficFeed.getInstance(getContext())
            .getTraffic()
            .removeObserver(this);

        super.release();
    }

    @Override
    public void onChanged(ByteCounter byteCounter) {
        EventChannel.EventSink eventSink = getEventSink();
        // Counters that arrive while no Flutter listener is attached are dropped, not queued.
        if (eventSink == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tx", byteCounter.getTxBytes());
        map.put("rx", byteCounter.getRxBytes());
        map.put("txTotal", byteCounter.getTxTotal());
        map.put("rxTotal", byteCounter.getRxTotal());
        eventSink.success(map);
    }

    @Override
    public void onCancel(Object listener) {
        // Cancel and release both pass this observer to removeObserver, so either path undoes the observeForever call made
        // in onListen.
        TrafficFeed.getInstance(getContext())
            .getTraffic()
            .removeObserver(this);
        super.onCancel(listener);
    }

    @Override
    public void onListen(Object listener, EventChannel.EventSink eventSink) {
        // super.onListen runs first so the sink is stored before this observer is passed to observeForever and
        // onChanged can read it.
        super.onListen(listener, eventSink);
        TrafficFeed.getInstance(getContext())
            .getTraffic()
            .observeForever(this);
    }
}
