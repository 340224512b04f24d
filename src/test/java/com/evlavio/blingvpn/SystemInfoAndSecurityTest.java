/*
 * Checks the app and security channels of MainActivity. setUp builds the activity and resets the
 * AesCrypto singleton before each test, and tearDown clears the key property and resets it again,
 * so a key set in one test does not reach another through either. The app test reads the platform
 * info map and drives openAppStoreWithUrl with and without an activity able to open market links;
 * the security tests encrypt and decrypt with and without a key.
 */
package com.evlavio.blingvpn;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.evlavio.blingvpn.support.AesCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoAndSecurityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        resetCrypto();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("jni.encrypt.key");
        resetCrypto();
    }

    private static void resetCrypto() throws Exception {
        // Reflection reaches the private static instance field so it can be set back to null.
        Field instance = AesCrypto.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void appChannel() {
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) Channels.call(activity, "app", "platformInfo");
        assertEquals("1.0.18", info.get("versionName"));
        assertEquals("com.evlavio.blingvpn", info.get("applicationId"));
        assertEquals("gp", info.get("cnl"));
        assertEquals(false, info.get("debug"));
        // Only the presence of the device keys is checked; os_lang is en under Robolectric's
        // default locale.
        assertTrue(info.keySet().containsAll(java.util.Arrays.asList("did", "mcc", "mnc", "os_lang", "os_country", "simCountryIso")));
        assertEquals("en", info.get("os_lang"));

        // An empty url answers false, and so does a market url while no installed activity can
        // open it.
        assertEquals(false, Channels.call(activity, "app", "openAppStoreWithUrl", "url", ""));
        assertEquals(false, Channels.call(activity, "app", "openAppStoreWithUrl", "url", "market://details?id=x"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        // CATEGORY_DEFAULT is needed because startActivity resolves implicit intents only to
        // filters that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertEquals(true, Channels.call(activity, "app", "openAppStoreWithUrl", "url", "market://details?id=x"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The started VIEW intent carries the url unchanged as its data.
        assertEquals(Uri.parse("market://details?id=x"), opened.getData());

        assertEquals(false, Channels.call(activity, "app", "checkConnectedAvailability"));
        assertEquals(app.util.DeviceInfo.isInstallNotUpdated(activity), Channels.call(activity, "app", "isFirstInstall"));
    }

    @Test
    public void securityRoundTripWithKey() {
        // The key comes from this property; the key and the iv are both 16 characters long.
        System.setProperty("jni.encrypt.key", "0123456789abcdef");
        byte[] encrypted = (byte[]) Channels.call(activity, "security", "encrypt", "input", "hello vpn", "iv", "fedcba9876543210");
        // encrypt answers raw bytes while decrypt takes Base64 text, so the cipher text is encoded
        // between the two calls.
        String base64 = Base64.getEncoder().encodeToString(encrypted);
        assertEquals("hello vpn", Channels.call(activity, "security", "decrypt", "input", base64, "iv", "fedcba9876543210"));
    }

    @Test
    public void securityWithoutKeyAnswersErrors() {
        // Without the key property both calls answer the error result.
        assertSame(Channels.ERROR, Channels.call(activity, "security", "encrypt", "input", "hello", "iv", "fedcba9876543210"));
        assertSame(Channels.ERROR, Channels.call(activity, "security", "decrypt", "input", "AAAA", "iv", "fedcba9876543210"));
    }
}
