/*
 * Sends commands to CoreService by starting it with an intent whose extra_key_method value names
 * the operation: start with a server list, stop, disconnect counter, or update counter with an
 * int. Each uses the application context and catches any exception from startService. The boolean
 * variants report true only when startService returned without throwing.
 */
package com.evlavio.blingvpn.coreservice.utils;

import android.content.Context;
import android.content.Intent;

import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.model.VpnServer;

import java.util.ArrayList;

public class CoreServiceLauncher {

    public static boolean sendDisconnectCounter(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, CoreService.class);
        intent.putExtra(
                "extra_key_method",
                "extra_value_method_disconnect_counter");
        try {
            // startService can throw, for example an IllegalStateException when background service
            // starts are not allowed. That is swallowed here and reported as false.
            appContext.startService(intent);
            return true;
        } catch (Exception ignored) {
            // Ignore
        }
        return false;
    }

    public static boolean startVpn(Context context, ArrayList<VpnServer> servers) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, CoreService.class);
        intent.putExtra(
                "extra_key_method",
                "extra_value_method_start");
        // The servers cross as Parcelables, so the write and read field order in VpnServer must
        // stay matched.
        intent.putParcelableArrayListExtra(
                "extra_key_vpn_server_list",
                servers);
        try {
            appContext.startService(intent);
            return true;
        } catch (Exception ignored) {
            // Ignore
        }
        return false;
    }

    public static void stopVpn(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, CoreService.class);
        intent.putExtra(
                "extra_key_method",
                "extra_value_method_stop");
        // Failures are swallowed with no result, so a caller cannot tell whether the stop command
        // was delivered.
        try {
            appContext.startService(intent);
        } catch (Exception ignored) {
            // Ignore
        }
    }

    public static void updateCounter(Context context, int counter) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, CoreService.class);
        intent.putExtra(
                "extra_key_method",
                "extra_value_method_update_counter");
        // The service side has to read this as an int under the same extra_key_update_counter_time
        // key, because Intent extras are looked up by key and type.
        intent.putExtra(
                "extra_key_update_counter_time",
                counter);
        try {
            appContext.startService(intent);
        } catch (Exception ignored) {
            // Ignore
        }
    }
}
