/*
 * Reports whether the device appears to have a network. On API 21 and later it checks the
 * transports of each network; before that it asks whether the active network is connected.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {
    /**
     * Cached from the first call with a non-null context and shared by all later calls; if the
     * lookup gives null, it is tried again on the next call.
     */
    private static ConnectivityManager connectivityManager;
    public static boolean isNetworkConnected(Context context) {
        if (null == context) {
            return false;
        }
        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (null == connectivityManager) {
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] allNetworks = connectivityManager.getAllNetworks();
                // Returns true for the first network that reports any of the five listed
                // transports; an empty list, or a list with no match, falls through to false.
                for (Network network : allNetworks) {
                    final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(
                            network);
                    // A network going away may have no capabilities left: the next one is checked.
                    if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))) {
                        return true;
                    }
                }
            } else {
                // On the pre-21 path a missing active network means false, and a present but
                // unconnected one also falls through to false.
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (null == ni) {
                    return false;
                }
                if (ni.isConnected()) {
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        // Also reached when any lookup above throws, since the exception is swallowed.
        return false;
    }
}
