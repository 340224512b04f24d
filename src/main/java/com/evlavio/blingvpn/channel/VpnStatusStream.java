package com.evlavio.blingvpn.channel;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.binding.StatusFeed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards each ConnectStatus to Flutter as a map with the keys state, error_code and progress.
 */
public class VpnStatusStream
    extends EventChannelHandler
    implements Observer<ConnectStatus>
{
    public VpnStatusStream(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    @Override
    protected void release() {
        StatusFeed.getInstance(getContext())
            .getStatus()
            .removeObserver(this);

        super.release();
    }

    @Override
    public void onChanged(ConnectStatus connectStatus) {
        EventChannel.EventSink eventSink = getEventSink();
        // Statuses that arrive while no Flutter listener is attached are dropped, not queued.
        if (eventSink == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("state", connectStatus.getState());
        map.put("error_code", connectStatus.getErrorCode());
        map.put("progress", connectStatus.getProgress());
        eventSink.success(map);
    }

    @Override
    public void onCancel(Object listener) {
        // Cancel and release both pass this observer to removeObserver, undoing the observeForever call made in onListen.
        StatusFeed.getInstance(getContext())
            .getStatus()
            .removeObserver(this);
        super.onCancel(listener);
    }

    @Override
    public void onListen(Object listener, EventChannel.EventSink eventSink) {
        // super.onListen runs first so the sink is stored before this observer is passed to observeForever and
        // onChanged can read it.
        super.onListen(listener, eventSink);
        StatusFeed.getInstance(getContext())
            .getStatus()
            .observeForever(this);
    }
}
