/*
 * Handles Flutter calls that start, stop and time the VPN through CoreServiceLauncher. startVpn
 * parses its "detail" JSON on a background thread, then on the posted runnable starts the VPN,
 * pushes false to the shared VpnRunningStream and replies with the launcher's result. The other
 * three methods run on the calling thread and reply at once; unmatched names get no reply.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.text.TextUtils;

import app.util.ThreadUtils;
import app.util.LogUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlavio.blingvpn.coreservice.utils.CoreServiceLauncher;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class VpnControlHandler extends BaseChannel {
    private static final String TAG = VpnControlHandler.class.getSimpleName();

    /**
     * Shared running-state stream that receives false after every start attempt.
     */
    private VpnRunningStream restartEventChannel;

    public VpnControlHandler(BinaryMessenger messenger, String channel,
                             Activity activity, VpnRunningStream restartEventChannel)
    {
        super(messenger, channel, activity);

        this.restartEventChannel = restartEventChannel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (TextUtils.equals(call.method, "startVpn")) {
            String detail = call.argument("detail");

            Thread thread = new Thread(() -> {
                SpeedTestRequest speedTestRequest = null;

                try {
                    // serializeNulls affects only writing JSON, not this parse; null or malformed
                    // detail leaves the request null, which becomes an error reply.
                    Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();
                    speedTestRequest = gson.fromJson(detail, SpeedTestRequest.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final SpeedTestRequest finalSpeedTestRequest = speedTestRequest;
                ThreadUtils.runOnUiThread(() -> {
                    if (finalSpeedTestRequest == null) {
                        result.error("", null, null);
                        return;
                    }
                    // Logs the server count, 0 when the JSON had no vpn_server_list; the list
                    // passed to startVpn may then be null.
                    LogUtils.logError(TAG, "startVpn@" +
                        (finalSpeedTestRequest.vpnServers == null ? 0
                            : finalSpeedTestRequest.vpnServers.size()));

                    boolean started = CoreServiceLauncher
                        .startVpn(
                            getActivity(),
                            finalSpeedTestRequest.vpnServers);

                    // Runs whether or not the start succeeded.
                    restartEventChannel.setStopped();
                    result.success(started);
                });
            });
            thread.start();
        } else if (TextUtils.equals(call.method, "stopVpn")) {
            CoreServiceLauncher.stopVpn(getActivity());
            result.success(true);
        } else if (TextUtils.equals(call.method, "updateCountDownTimer")) {
            // Read as Number because Dart ints may arrive as Integer or Long; intValue narrows to
            // int.
            Number number = call.argument("seconds");
            CoreServiceLauncher
                .updateCounter(getActivity(), number.intValue());
            result.success(true);
        } else if (TextUtils.equals(call.method, "disconnectDownTimer")) {
            boolean success =
                CoreServiceLauncher
                    .sendDisconnectCounter(getActivity());

            result.success(success);
        }
    }
}
