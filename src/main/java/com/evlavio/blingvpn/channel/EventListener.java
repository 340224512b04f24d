/*
 * Wraps a MethodChannel for calling into Flutter: callFlutter invokes the named method with a map
 * of arguments, and the three empty Result callbacks discard whatever Flutter answers, whether
 * success, error or notImplemented.
 */
package com.evlavio.blingvpn.channel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class EventListener {
    private MethodChannel channel;

    public EventListener(BinaryMessenger messenger, String channel) {
        this.channel = new MethodChannel(messenger, channel);
    }

    public void callFlutter(String key, HashMap<String, Object> arguments) {
        channel.invokeMethod(key, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {

            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

}
