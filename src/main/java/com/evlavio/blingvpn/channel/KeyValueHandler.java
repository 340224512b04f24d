/*
 * Maps six Flutter calls onto MmkvStore reads and writes of strings and longs. Every key from
 * Flutter is prefixed before use: the plain methods pass true with the main-process prefix, the
 * Multi methods pass false with the core-process prefix. Whatever the store returns is sent back
 * as the success value, and unmatched method names get no reply.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.evlavio.blingvpn.support.MmkvStore;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class KeyValueHandler extends BaseChannel {
    public KeyValueHandler(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // For example, encodeLong with key "count" writes key_main_process_flutter_count, while
        // encodeLongMulti with the same key writes key_core_process_flutter_count, so the two
        // never collide.
        final String encodePrefix = "key_main_process_flutter_";
        final String encodeCorePrefix = "key_core_process_flutter_";
        Object resultArgument = null;
        if (TextUtils.equals(call.method, "encodeString")) {
            String key = call.argument("key");
            String value = call.argument("value");

            // Null or empty keys are rejected before the store is touched; a null value is handed
            // to putString as it is.
            if (TextUtils.isEmpty(key)) {
                result.error("", null, null);
                return;
            }

            resultArgument = MmkvStore.getInstance(getActivity())
                .putString(true, encodePrefix + key, value);
        } else if (TextUtils.equals(call.method, "decodeString")) {
            String key = call.argument("key");
            String defaultValue = call.argument("defaultValue");

            if (TextUtils.isEmpty(key)) {
                result.error("", null, null);
                return;
            }

            resultArgument = MmkvStore.getInstance(getActivity())
                .getString(true, encodePrefix + key, defaultValue);
        } else if (TextUtils.equals(call.method, "encodeLong")) {
            String key = call.argument("key");
            // Dart ints may arrive as Integer or Long depending on their size, so the value is
            // read as Number and widened with longValue.
            Number value = call.argument("value");
            resultArgument =
                MmkvStore.getInstance(getActivity())
                    .putLong(true, encodePrefix + key, value.longValue());
        } else if (TextUtils.equals(call.method, "decodeLong")) {
            String key = call.argument("key");
            Number defaultValue = call.argument("defaultValue");
            if (TextUtils.isEmpty(key)) {
                result.error("", null, null);
                return;
            }

            resultArgument = MmkvStore.getInstance(getActivity())
                .getLong(true, encodePrefix + key, defaultValue.longValue());
        } else if (TextUtils.equals(call.method, "encodeLongMulti")) {
            // Values written here are read back by decodeLongMulti, which uses the same false flag
            // and core-process prefix.
            String key = call.argument("key");
            Number value = call.argument("value");
            resultArgument =
                MmkvStore.getInstance(getActivity())
                    .putLong(false, encodeCorePrefix + key, value.longValue());
        } else if (TextUtils.equals(call.method, "decodeLongMulti")) {
            String key = call.argument("key");
            Number defaultValue = call.argument("defaultValue");
            if (TextUtils.isEmpty(key)) {
                result.error("", null, null);
                return;
            }

            resultArgument =
                MmkvStore.getInstance(getActivity())
                    .getLong(false, encodeCorePrefix + key, defaultValue.longValue());
        } else {
            return;
        }

        // Reached only from the six handled branches, so each one replies exactly once.
        result.success(resultArgument);
    }
}
