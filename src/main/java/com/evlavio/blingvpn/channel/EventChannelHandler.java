/*
 * Registers itself as the stream handler of a Flutter EventChannel and keeps the sink that Dart
 * hands over in onListen. The sink stays held until onCancel or release clears it. Subclasses send
 * through getEventSink, which returns null whenever no listener is attached, so every send has to
 * check for null first.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * An event channel whose sink is held between onListen and onCancel.
 */
public abstract class EventChannelHandler implements EventChannel.StreamHandler {
    private final Activity activity;
    private final EventChannel channel;
    private EventChannel.EventSink eventSink = null;

    public EventChannelHandler(BinaryMessenger messenger, String channelName, Activity activity) {
        this.activity = activity;
        channel = new EventChannel(messenger, channelName);
        channel.setStreamHandler(this);
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    public EventChannel.EventSink getEventSink() {
        return eventSink;
    }

    /**
     * Drops the sink and unregisters the handler, so no later onListen arrives and getEventSink
     * stays null from then on.
     */
    protected void release() {
        eventSink = null;
        channel.setStreamHandler(null);
    }

    @Override
    public void onListen(Object listener, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object listener) {
        eventSink = null;
    }
}
