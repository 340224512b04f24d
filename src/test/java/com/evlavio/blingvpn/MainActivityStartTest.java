/*
 * Starts MainActivity under Robolectric and checks the kv_store channel: a string stored with
 * encodeString under a key comes back from decodeString in place of the given default.
 */
package com.evlavio.blingvpn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void startsAndAnswersKvStoreRoundTrip() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(true, Channels.call(activity, "kv_store", "encodeString", "key", "theme", "value", "dark"));
        assertEquals("dark", Channels.call(activity, "kv_store", "decodeString", "key", "theme", "defaultValue", "light"));
    }
}
