/*
 * Serves the "encrypt" and "decrypt" calls from Flutter by passing the "input" and "iv" arguments
 * to AesCrypto on a new background thread, then answering through ThreadUtils.runOnUiThread, as
 * Flutter expects results on its platform thread. A null output from AesCrypto becomes an error
 * with an empty code, and any other method name gets notImplemented.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.text.TextUtils;

import app.util.ThreadUtils;

import com.evlavio.blingvpn.support.AesCrypto;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class CryptoHandler extends BaseChannel {
    public CryptoHandler(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (TextUtils.equals(call.method, "encrypt")) {
            String input = call.argument("input");
            String iv = call.argument("iv");
            // Each call starts its own thread, so calls are not queued behind one another, and the
            // captured result is answered once from the posted runnable.
            Thread thread = new Thread(() -> {
                byte[] output = AesCrypto.getInstance(getActivity())
                    .encryptToBytes(input, iv);
                ThreadUtils.runOnUiThread(() -> {
                    if (output == null) {
                        result.error("", null, null);
                        return;
                    }
                    result.success(output);
                });
            });
            thread.start();
        } else if (TextUtils.equals(call.method, "decrypt")) {
            String input = call.argument("input");
            String iv = call.argument("iv");
            Thread thread = new Thread(() -> {
                // decryptBase64 returns a String, so decrypt replies with text while encrypt
                // replies with a byte array.
                String output = AesCrypto.getInstance(getActivity())
                    .decryptBase64(input, iv);
                ThreadUtils.runOnUiThread(() -> {
                    if (output == null) {
                        result.error("", null, null);
                        return;
                    }
                    result.success(output);
                });
            });
            thread.start();
        } else {
            result.notImplemented();
        }
    }
}
