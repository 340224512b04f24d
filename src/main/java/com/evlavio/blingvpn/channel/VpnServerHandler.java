/*
 * Answers Flutter queries about the core VPN service through ServiceManager.connect, whose
 * callback receives a service object that may be null. getVpnServer fetches the current config on
 * a new thread, turns it into JSON with Gson and replies via ThreadUtils.runOnUiThread.
 * isConnected reads the status directly inside the callback and replies with a boolean. Other
 * method names get no reply.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.os.RemoteException;
import android.text.TextUtils;

import app.util.ThreadUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlavio.blingvpn.constant.StateChecks;
import com.evlavio.blingvpn.coreservice.ServiceManager;
import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.model.VpnServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class VpnServerHandler extends BaseChannel {
    public VpnServerHandler(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (TextUtils.equals(call.method, "getVpnServer")) {
            ServiceManager.getInstance(getActivity())
                .connect(
                    iCoreService -> {
                        // A null service ends getVpnServer with an error, whereas isConnected
                        // below treats it as not connected.
                        if (iCoreService == null) {
                            result.error("", null, null);
                            return;
                        }
                        // getConfig is a cross-process call that can throw RemoteException, so it
                        // runs off the callback's thread; on that exception resultJson stays null
                        // and the reply is an error.
                        new Thread(() -> {
                            String resultJson = null;

                            try {
                                VpnServer vpnServer = iCoreService.getConfig();

                                Gson gson =
                                    (new GsonBuilder())
                                        .serializeNulls()
                                        .create();
                                // serializeNulls writes null fields as JSON null instead of
                                // dropping them; a null config becomes the string "null", which
                                // still counts as success.
                                resultJson = gson.toJson(vpnServer);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            final String finalResultJson = resultJson;
                            ThreadUtils.runOnUiThread(() -> {
                                if (finalResultJson != null) {
                                    result.success(finalResultJson);
                                    return;
                                }
                                result.error("", null, null);
                            });
                        }).start();
                    }
                );
        } else if (TextUtils.equals(call.method, "isConnected")) {
            ServiceManager.getInstance(getActivity())
                .connect(
                    iCoreService -> {
                        if (iCoreService == null) {
                            result.success(false);
                            return;
                        }
                        try {
                            ConnectStatus connectStatus = iCoreService.getStatus();
                            // True only when a status exists and StateChecks.isConnected accepts
                            // its state; a RemoteException also answers false.
                            result.success(connectStatus != null &&
                                StateChecks.isConnected(connectStatus.getState()));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            result.success(false);
                        }
                    }
                );
        }
    }
}
