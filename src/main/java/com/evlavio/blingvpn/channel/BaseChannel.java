/*
 * Wraps a Flutter MethodChannel on the given messenger and name and registers the subclass itself
 * as its handler, so calls from Dart reach its onMethodCall. Subclasses reach the activity and its
 * application context through the getters. Calling dispose detaches the handler, after which the
 * channel stops answering.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * A method channel that answers its calls through onMethodCall, bound to the activity that made it.
 */
public abstract class BaseChannel implements MethodChannel.MethodCallHandler {
    private final Activity activity;
    private MethodChannel channel;

    public BaseChannel(BinaryMessenger messenger, String channelName, Activity activity) {
        this.activity = activity;
        channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    public void dispose() {
        channel.setMethodCallHandler(null);
    }
}
