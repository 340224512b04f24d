/*
 * Robolectric tests of the ad path from end to end. They cover the vad channel's load, has, show
 * and dispose answers for each ad type; how Google load error codes map to the app's codes; an
 * interstitial load and show against a unit stored in MmkvStore; the native ad factories
 * registered with the Google Mobile Ads plugin; and the app open ad on a process restart. Each
 * test builds MainActivity and calls its channels through Channels, pumping the main looper so
 * that asynchronous replies arrive before the asserts.
 */
package com.evlavio.blingvpn;

import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.evlavio.blingvpn.channel.AdChannel;
import com.evlavio.blingvpn.constant.ErrorCodes;
import com.evlavio.blingvpn.support.MmkvStore;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.qualatra.ad.callback.LoadListener;
import com.qualatra.ad.callback.ShowListener;
import com.qualatra.ad.common.AdResultCodes;
import com.qualatra.ad.provider.AdProvider;
import com.qualatra.ad.provider.InterstitialProvider;
import com.qualatra.ad.provider.RewardedProvider;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Every vad call passes the ad type and the fixed location home, and returns the channel's
     * reply as it is.
     */
    private static Object vad(MainActivity activity, String method, String adType) {
        return Channels.call(activity, "vad", method, "adType", adType, "location", "home");
    }

    @Test
    public void vadChannelLoadsShowsAndDisposes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing loaded, a type 3 load and a type 1 show both answer -1. Native type 4 can
        // never be shown from Java, because NativeProvider.show always reports failure.
        assertEquals(-1, vad(activity, "actionLoadAd", "3"));
        assertEquals(-1, vad(activity, "actionShowAd", "1"));
        assertEquals(-1, vad(activity, "actionShowAd", "4"));
        // Types 1 and 2 each go through the full cycle: has answers -1, load answers 1, has
        // answers 1, and show answers 2. The type is used as the assert message, so a failing
        // round names itself.
        for (String type : new String[]{"1", "2"}) {
            assertEquals(-1, vad(activity, "actionHasAd", type));
            assertEquals(1, vad(activity, "actionLoadAd", type));
            assertEquals(1, vad(activity, "actionHasAd", type));
            assertEquals(type, 2, vad(activity, "actionShowAd", type));
        }
        // The native ad stays cached until disposed, and has then answers -1 again, because
        // dispose removes it from NativeProvider's map.
        assertEquals(1, vad(activity, "actionLoadAd", "4"));
        assertEquals(1, vad(activity, "actionHasAd", "4"));
        assertEquals(1, vad(activity, "actionDisposeAd", "4"));
        assertEquals(-1, vad(activity, "actionHasAd", "4"));
        assertEquals(1, vad(activity, "actionLoadAd", "2"));
        // While the app is marked as backgrounded, a loaded type 2 ad refuses to show. The flag is
        // static, so it is set back right after to keep it from carrying into later tests.
        AdChannel.isAppForeground = false;
        assertEquals(-1, vad(activity, "actionShowAd", "2"));
        AdChannel.isAppForeground = true;
        // editUserConsent needs no arguments and answers true.
        assertEquals(true, Channels.call(activity, "vad", "editUserConsent"));
    }

    @Test
    public void loadErrorsMapToTheAppsCodes() {
        List<Integer> codes = new ArrayList<>();
        LoadListener listener = new LoadListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onFailed(int code) {
                // Each raw code is mapped the same way the app maps it before it is collected.
                codes.add(AdResultCodes.fromError(code));
            }
        };
        // Null options are enough here, since only reportLoadError is exercised, and it reaches
        // the listener's onFailed.
        InterstitialProvider provider = new InterstitialProvider(null);
        // The codes map as 0 to 1003, 1 to 1004, 2 to 1001, 3 to 1005, 8 to 1008, 9 to 1007 and 10
        // to 1006; any other code, such as 42, falls to 1000.
        for (int code : new int[]{0, 1, 2, 3, 8, 9, 10, 42}) {
            provider.reportLoadError(listener, new LoadAdError(code, ""));
        }
        assertEquals(List.of(1003, 1004, 1001, 1005, 1008, 1007, 1006, 1000), codes);
    }

    @Test
    public void interstitialLoadsTheServersUnitShowsUntilDismissedAndOutlivesDestroy() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        LoadListener loads = new LoadListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onFailed(int code) {
                events.add("failed " + code);
            }
        };
        // Stores an ad unit id under the connected ad unit key before the provider is built.
        MmkvStore.getInstance(activity).putString(false, "key_core_process_flutter_connected_ad_unit", "0000000000000000/0000000004");
        InterstitialProvider interstitial = new InterstitialProvider(null);
        interstitial.load("default", loads);
        // Gives the asynchronous load up to 100 ms of pumping so that its callback lands before
        // show is called.
        Channels.pumpUntil(null, 100);
        interstitial.show("default", new ShowListener() {
            @Override
            public void onShowed() {
                events.add("showed");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }

            @Override
            public void onDismissed() {
                events.add("dismissed");
            }

            @Override
            public void onImpression() {
                events.add("impression");
            }

            @Override
            public void onFailedToShow() {
                events.add("failed to show");
            }
        });
        // The list must match exactly: one successful load, then an impression and a dismissal,
        // with no showed, rewarded or failure events.
        assertEquals(List.of("loaded", "impression", "dismissed"), events);

        // a load that answers after its provider is destroyed is dropped
        for (AdProvider provider : new AdProvider[]{new InterstitialProvider(null), new RewardedProvider(null)}) {
            // Each provider starts a load and is destroyed at once, before the main looper can run
            // any callback.
            provider.load("default", loads);
            provider.onDestroy();
        }
        Channels.pumpUntil(null, 100);
        // Still only the three earlier events: neither destroyed provider reported loaded or
        // failed.
        assertEquals(3, events.size());
    }

    @Test
    public void nativeAdFactoriesBuildTheirViews() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three factory ids registered with the plugin; each one builds a view from a test ad
        // that has a headline and a body.
        for (String factory : new String[]{"listTile", "summaryNative", "disconnectNative"}) {
            NativeAdView view = GoogleMobileAdsPlugin.createNativeAd(activity.getFlutterEngine(), factory,
                    new NativeAd("Fast VPN", "Try it", null));
            // Headline, body and the attached ad are checked for every factory, so all three bind
            // the same views.
            assertEquals(factory, "Fast VPN", ((TextView) view.getHeadlineView()).getText().toString());
            assertEquals("Try it", ((TextView) view.getBodyView()).getText().toString());
            assertTrue(view.getNativeAd() != null);
        }
    }

    @Test
    public void appOpenAdShowsOnStartOnlyWhenEnabledAndConnected() {
        // Sets CoreService's progress before the activity starts, so the app open check sees this
        // state when the process restarts.
        Channels.coreService().updateProgress(4, ErrorCodes.codeUnknown, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // From here on, Java-to-Dart calls are recorded, so the test can see what the app open ad
        // sends.
        List<Object[]> calls = Channels.dartCalls(controller.get());

        restart(controller);
        // With the app open setting not yet stored, a restart sends nothing to Dart.
        assertEquals(0, calls.size());

        // Turns the app open setting on in the main-process store, then gives two restarts so
        // there is room for both a load and a show.
        MmkvStore.getInstance(controller.get()).putLong(true, "key_main_process_flutter_app_open", 1);
        restart(controller);
        restart(controller);
        List<String> events = new ArrayList<>();
        for (Object[] call : calls) {
            // call[1] is the method name and call[2] is its argument map, from which the result
            // entry is read.
            events.add(call[1] + ":" + ((Map<?, ?>) call[2]).get("result"));
        }
        assertTrue(events.toString(), events.contains("active_load_ad:1") && events.contains("show_ad:1"));
    }

    /** The app goes to the background and comes back: the process lifecycle stops and starts. */
    private static void restart(ActivityController<MainActivity> controller) {
        // The process lifecycle is cast to its registry so that the test can push lifecycle events
        // by hand.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // A full second of pumping lets the work started by ON_START finish, including any ad load
        // it begins.
        Channels.pumpUntil(null, 1000);
    }
}
