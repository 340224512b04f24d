package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.evlavio.blingvpn.channel.BaseChannel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RevenueChannel extends BaseChannel {

    public RevenueChannel(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
        MethodChannel  methodChannel = new MethodChannel(messenger, channelName);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (TextUtils.equals(call.method,"trackRevenue")) {
            String node = (String)call.argument("node");
            String ip = (String) call.argument("ip");
            double value = (double) call.argument("value");
            String currencyCode = (String) call.argument("currencyCode");
            String adUnit = (String) call.argument("adUnit");
            String location = (String) call.argument("location");
        }
    }

}
