/*
 * Robolectric tests of two MainActivity channels. kv_store reads and writes strings and longs in a
 * main store and a multi-process store; core_service/apps_bypass lists installed user apps and
 * stores the set of packages to bypass. A fresh activity is built before each test, and every call
 * goes through Channels, which returns the reply or Channels.ERROR.
 */
package com.evlavio.blingvpn;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evlavio.blingvpn.coreservice.utils.BypassPackages;
import com.evlavio.blingvpn.support.MmkvStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyValueAndBypassTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void kvStoreLongsAndDefaults() {
        // A missing key returns the default that was passed in.
        assertEquals("light", Channels.call(activity, "kv_store", "decodeString", "key", "missing", "defaultValue", "light"));
        // An empty key is rejected as an error, for reads and writes alike.
        assertSame(Channels.ERROR, Channels.call(activity, "kv_store", "decodeString", "key", "", "defaultValue", "x"));
        assertSame(Channels.ERROR, Channels.call(activity, "kv_store", "encodeString", "key", "", "value", "x"));
        // The long is passed in as an Integer, and encodeLong still stores it as a long, which
        // decodeLong reads back as 1L.
        assertEquals(true, Channels.call(activity, "kv_store", "encodeLong", "key", "app_open", "value", 1));
        assertEquals(1L, Channels.call(activity, "kv_store", "decodeLong", "key", "app_open", "defaultValue", 0));
        // the main and the multi-process stores do not see each other's keys
        assertEquals(7L, Channels.call(activity, "kv_store", "decodeLongMulti", "key", "app_open", "defaultValue", 7));
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so the round trip shows that
        // the multi-process store keeps the full long.
        assertEquals(true, Channels.call(activity, "kv_store", "encodeLongMulti", "key", "remaining", "value", 3000000000L));
        assertEquals(3000000000L, Channels.call(activity, "kv_store", "decodeLongMulti", "key", "remaining", "defaultValue", 0));
        assertEquals(9L, Channels.call(activity, "kv_store", "decodeLong", "key", "remaining", "defaultValue", 9));
        // what kv_store wrote as a long reads back as an int, as AppOpenManager reads it
        assertEquals(1, MmkvStore.getInstance(activity).getInt(true, "key_main_process_flutter_app_open", 0));
    }

    @Test
    public void appsBypassListsUserAppsAndRoundTripsTheSet() {
        // Three fake packages: a plain user app, a system app, and an updated system app.
        installApp("org.example.user", 0);
        installApp("org.example.system", ApplicationInfo.FLAG_SYSTEM);
        installApp("org.example.updated", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> apps = (List<Map<String, Object>>) Channels.call(activity,
                "core_service/apps_bypass", "getInstalledLocalAppsInfo");
        HashSet<Object> names = new HashSet<>();
        for (Map<String, Object> app : apps) {
            names.add(app.get("packageName"));
            // Each listed app carries a non-empty icon byte array.
            assertTrue(((byte[]) app.get("iconAsBytes")).length > 0);
        }
        // Only the user app and the updated system app are listed; the plain system app is left
        // out.
        assertEquals(new HashSet<>(Arrays.asList("org.example.user", "org.example.updated")), names);

        assertEquals(true, Channels.call(activity, "core_service/apps_bypass", "isSupportAppsBypass"));
        // The list has a duplicate and a package that is not installed; the stored set keeps each
        // name once and keeps the uninstalled one too.
        assertEquals(true, Channels.call(activity, "core_service/apps_bypass", "setAppsBypassPackageName",
                "appsBypassPackageName", Arrays.asList("org.example.user", "org.example.user", "a.b")));
        assertEquals(new HashSet<>(Arrays.asList("org.example.user", "a.b")), new HashSet<>((List<?>) Channels.call(
                activity, "core_service/apps_bypass", "getAppsBypassPackageName")));
        // BypassPackages reads back the same set that the channel wrote.
        assertEquals(new HashSet<>(Arrays.asList("org.example.user", "a.b")), BypassPackages.getBypassPackages(activity));
    }

    /**
     * Installs a fake package with the given flags through the shadow package manager, with its
     * application name set to the package name.
     */
    private void installApp(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.name = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
