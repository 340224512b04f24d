/*
 * Serves device and app details to Flutter. platformInfo gathers version, channel, app id, device
 * id, locale and carrier fields into a map on a background thread. openAppStoreWithUrl and
 * isFirstInstall answer directly, and checkConnectedAvailability runs a ping off the main thread.
 * Background work posts its reply back to the UI thread.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.text.TextUtils;

import app.util.DeviceInfo;
import core.base.app.util.StoreUtils;
import app.util.ThreadUtils;

import com.evlavio.blingvpn.support.AppInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class SystemInfoChannel extends BaseChannel {
    public SystemInfoChannel(BinaryMessenger flutterEngine, String channelName, Activity activity) {
        super(flutterEngine, channelName, activity);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (TextUtils.equals(call.method, "platformInfo")) {
            // The map is filled away from the calling thread and handed to result on the UI thread
            // only after every key has been put.
            new Thread(() -> {

                Map<String, Object> eventInfo = new HashMap<>();
                eventInfo.put("versionName", AppInfo.getInstance().getVersionName());
                eventInfo.put("versionCode", AppInfo.getInstance().getVersionCode());
                // The app channel is sent under the short key cnl.
                eventInfo.put("cnl", AppInfo.getInstance().getChannel());
                eventInfo.put("applicationId", AppInfo.getInstance().getAppId());

                // DID
                String did = DeviceInfo.getDeviceId(getActivity());
                eventInfo.put("did", did);
                eventInfo.put("mcc", DeviceInfo.getMccPrefix(getActivity()));
                eventInfo.put("mnc", DeviceInfo.getMncPrefix(getActivity()));
                eventInfo.put("os_lang", DeviceInfo.getLanguage(getActivity()));
                eventInfo.put("os_country", DeviceInfo.getCountry(getActivity()));
                eventInfo.put("simCountryIso", DeviceInfo.getSimCountryIso(getActivity()));

                boolean isDebug = AppInfo.getInstance().isDebuggable();
                isDebug = false; //force to FALSE
                eventInfo.put("debug", isDebug);

                ThreadUtils.runOnUiThread(() -> {
                    result.success(eventInfo);
                });
            }).start();
        } else if (TextUtils.equals(call.method, "openAppStoreWithUrl")) {

            String url = call.argument("url");
            // The url argument is passed as given, which is null when the call omits it.
            result.success(StoreUtils.openUrl(getActivity(), url));

        }else if (TextUtils.equals(call.method, "checkConnectedAvailability")) {

            ThreadUtils.submit(() -> {
                try {
                    // Sends five echo requests and waits for the process to end; exit status 0 is
                    // answered true and any other status false.
                    Process process = Runtime.getRuntime().exec("ping -c 5 www.google.com");
                    int status = process.waitFor();
                    process.destroy();
                    ThreadUtils.runOnUiThread(() -> {
                        result.success(status == 0);
                    });
                } catch (Exception ex) {
                    ThreadUtils.runOnUiThread(() -> {
                        result.success(false);
                    });
                    ex.printStackTrace();
                }
            });
        } else if (TextUtils.equals(call.method, "isFirstInstall")) {

            result.success(DeviceInfo.isInstallNotUpdated(getActivity()));
        }
    }

}
