/*
 * Drives MainActivity through Robolectric and checks how launch intents carrying the int extra
 * key_extra_action turn into messages on named channels. Each test builds the activity, subscribes
 * to a stream such as the launch event or the restart event through Channels.listen, then delivers
 * intents and inspects the returned list, which keeps filling as events arrive. The restart tests
 * also fix what VpnService.prepare answers, and settle() lets delayed main-looper work run before
 * the assertions.
 */
package com.evlavio.blingvpn;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActionsTest {

    /**
     * Builds a MAIN intent whose only extra is the action code; launch(1) is the code the restart
     * tests use.
     */
    private static Intent launch(int action) {
        return new Intent(Intent.ACTION_MAIN).putExtra("key_extra_action", action);
    }

    /**
     * Runs the main-looper tasks due within the next 200 ms of Robolectric's paused clock, so work
     * the activity posts with a delay up to that long runs before the checks.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void launchActionsBecomeProgressEvents() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launch(3)).setup();
        // The launch made by setup already shows as 2 in the list, even though listening starts
        // after setup.
        List<Object> events = Channels.listen(controller.get(), "core_service/state/event/launch/event");
        assertEquals(Collections.singletonList(2), events);
        for (int action : new int[]{2, 4, 5}) {
            controller.newIntent(launch(action));
        }
        // Four later intents are delivered, counting this one with no action extra, but the
        // expected list grows by only three, ending with -100.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(Arrays.asList(2, 1, 3, -100), events);
    }

    @Test
    public void permissionHeldSendsRestartTrue() {
        // A null prepare result means VPN consent is already held, so no consent screen has to be
        // shown.
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> restarts = Channels.listen(activity, "core_service/operate/restart/event");
        activity.onNewIntent(launch(1));
        settle();
        assertEquals(Collections.singletonList(true), restarts);
    }

    @Test
    public void permissionRefusedShowsToastAndSendsNothing() {
        // A non-null prepare result is the consent intent the activity must start for a result
        // before it can go on.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> restarts = Channels.listen(activity, "core_service/operate/restart/event");
        activity.onNewIntent(launch(1));
        settle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.PREPARE", request.getAction());
        // Cancelling the consent screen must end in a toast and no restart event.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please tick"));
        assertEquals(Collections.emptyList(), restarts);
    }

    @Test
    public void lockedScreenWaitsForUserPresentOnce() {
        KeyguardManager keyguard = (KeyguardManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // Makes the keyguard report restricted input mode, as on a locked screen.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> restarts = Channels.listen(activity, "core_service/operate/restart/event");
        activity.onNewIntent(launch(1));
        settle();
        // While the screen is locked, the restart waits instead of going out.
        assertEquals(Collections.emptyList(), restarts);
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        // A second unlock broadcast must not send a second restart, so the wait is answered only
        // once.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals(Collections.singletonList(true), restarts);
    }

    @Test
    public void startVpnSendsRestartFalse() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> restarts = Channels.listen(activity, "core_service/operate/restart/event");
        // startVpn with an empty server list still answers true and sends restart false, unlike
        // the true sent for launch action 1.
        assertEquals(true, Channels.call(activity, "core_service/operate", "startVpn", "detail", "{\"vpn_server_list\":[]}"));
        assertEquals(Collections.singletonList(false), restarts);
    }
}
