/*
 * Handles the trackRevenue method call on its channel by reading the node, ip, value, currency
 * code, ad unit and location arguments; other method names are ignored.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.text.TextUtils;


import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RevenueChannel extends BaseChannel {

    public RevenueChannel(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (TextUtils.equals(call.method,"trackRevenue")) {
            String node = call.argument("node");
            String ip = call.argument("ip");
            // The value argument is unboxed to a primitive double, so it must be present in the
            // call.
            double value = call.argument("value");
            String currencyCode = call.argument("currencyCode");
            String adUnit = call.argument("adUnit");
            String location = call.argument("location");
        }
    }

}
