/*
 * Forwards named events with a parameter map to whichever EventListener is set, handing each
 * delivery to ThreadUtils.submit; a holder class creates the single instance on first use.
 */
package com.evlavio.blingvpn.probe;

import app.util.ThreadUtils;

import com.evlavio.blingvpn.channel.EventListener;

import java.util.HashMap;

public class EventTracker {

    private static class InstanceHolder {
        private final static EventTracker instance = new EventTracker();
    }

    public static EventTracker getInstance() {
        return InstanceHolder.instance;
    }

    public EventListener listener = null;

    private EventTracker() {

    }

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }


    public void track(final String name, final HashMap<String, Object> params) {

        ThreadUtils.submit(() -> {
            // The listener is read when the submitted task runs, not when track is called, so a
            // setListener or clearListener in between decides whether the event is delivered.
            EventListener listener = EventTracker.getInstance().listener;
            if (listener != null) {
                listener.callFlutter(name, params);
            }
        });
    }


    public void setListener(EventListener listener) {
        this.listener = listener;
    }

}
