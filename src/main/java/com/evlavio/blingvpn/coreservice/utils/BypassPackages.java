/*
 * Reads and writes the set of package names to bypass, kept in MmkvStore under one key, and
 * reports whether the device runs Lollipop or later.
 */
package com.evlavio.blingvpn.coreservice.utils;

import android.content.Context;
import android.os.Build;

import com.evlavio.blingvpn.support.MmkvStore;

import java.util.HashSet;
import java.util.Set;

public class BypassPackages {

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Set<String> getBypassPackages(Context context) {
        // Read and write pass the same false flag and the same key, so a set saved by
        // setBypassPackages is what this returns. A new empty HashSet is the default when nothing
        // is stored.
        return MmkvStore.getInstance(context).getStringSet(
                false,
                "key_multi_process_core_service_apps_bypass_package_name",
                new HashSet<>()
        );
    }

    public static boolean setBypassPackages(
            Context context,
            Set<String> packages) {
        return MmkvStore.getInstance(context).putStringSet(
                false,
                "key_multi_process_core_service_apps_bypass_package_name",
                packages
        );
    }
}
