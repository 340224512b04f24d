/*
 * Runs the core VPN service end to end under Robolectric: MainActivity asks for a connection over
 * channels, CoreService tests the servers, starts local processes and reports states, and the
 * tests wait on the state stream. start() must run first in each test, since it gets the service
 * and builds the activity that awaitState and notification rely on. Servers are local sockets from
 * SpeedTestTest. Other tests drive the service's binders and progress directly, and check its
 * notifications and the PortCounter sequence.
 */
package com.evlavio.blingvpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.evlavio.blingvpn.constant.ErrorCodes;
import com.evlavio.blingvpn.constant.ServiceActions;
import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ICoreService;
import com.evlavio.blingvpn.coreservice.ICoreServiceConnectedEventCallback;
import com.evlavio.blingvpn.coreservice.ICoreServiceStateCallback;
import com.evlavio.blingvpn.coreservice.manager.PortCounter;
import com.evlavio.blingvpn.support.MmkvStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    private MainActivity activity;
    /**
     * Filled by the state stream while tests read it; awaitState locks it while scanning.
     */
    private List<Object> states;

    private MainActivity start() {
        Channels.coreService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        states = Channels.listen(activity, "core_service/state/event");
        return activity;
    }

    private void startVpn(String... servers) {
        assertEquals(true, Channels.call(activity, "core_service/operate", "startVpn", "detail", SpeedTestTest.detail(servers)));
    }

    /** Waits until the state stream sends the state; answers that event. */
    private Map<?, ?> awaitState(int state, long millis) {
        // Scans every event received so far, so an older event with the same state also matches;
        // tests clear states before waiting for a state seen earlier. The event's state must be an
        // Integer for equals to match the boxed argument.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            synchronized (states) {
                for (Object event : states) {
                    if (((Map<?, ?>) event).get("state").equals(state)) {
                        return (Map<?, ?>) event;
                    }
                }
            }
            // Pumps between scans until the deadline, then fails with every state seen so far.
            Channels.pumpUntil(null, 20);
        }
        throw new AssertionError("no state " + state + " in " + states);
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Answers the notification currently posted under that id, or null once it has been
        // cancelled.
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void connectsToTheReachableServerAndStops() throws Exception {
        start();
        List<Object> traffic = Channels.listen(activity, "core_service/connected/info/event");
        List<Object> events = Channels.listen(activity, "core_service/connected/event");
        List<Object> launches = Channels.listen(activity, "core_service/state/event/launch/event");
        try (ServerSocket server = SpeedTestTest.listener()) {
            // The closed port comes first and the reachable one second, so a connection shows the
            // refused server was passed over.
            startVpn(SpeedTestTest.serverJson("127.0.0.1", SpeedTestTest.closedPort(), "secret", 0),
                    SpeedTestTest.serverJson("127.0.0.1", server.getLocalPort(), "secret", 1));
            // State 2 is the server test and carries a progress value; states 3 and 4 must follow
            // within the times given.
            assertTrue((Integer) awaitState(2, 5000).get("progress") >= 0);
            awaitState(3, 10000);
            awaitState(4, 10000);
            // The speed-test thread must be gone once the service has moved on to connecting.
            assertFalse(Channels.threadLeft("core-service-testing"));
            assertNotNull(notification(1001));
            assertEquals(true, Channels.call(activity, "core_service/connected", "isConnected"));
            String json = (String) Channels.call(activity, "core_service/connected", "getVpnServer");
            // The chosen server's JSON has the reachable port under r.
            assertTrue(json, json.contains("\"r\":" + server.getLocalPort()));
            Map<?, ?> connected = (Map<?, ?>) events.get(events.size() - 1);
            assertEquals("127.0.0.1", ((Map<?, ?>) events.get(0)).get("address"));
            assertNotNull(connected);

            // the tun process's byte counters reach the traffic stream
            Channels.pumpUntil(null, 2500);
            // Only the keys of the last traffic event are checked, after 2.5 s of pumping.
            assertTrue(traffic.toString(), !traffic.isEmpty()
                    && ((Map<?, ?>) traffic.get(traffic.size() - 1)).keySet().containsAll(List.of("tx", "rx", "txTotal", "rxTotal")));

            assertEquals(true, Channels.call(activity, "core_service/operate", "stopVpn"));
            // 5 comes just before 6 and may be folded into it by the feed's LiveData
            awaitState(6, 5000);
            // A short pump gives the service time to cancel notification 1001 after state 6.
            Channels.pumpUntil(null, 300);
            assertNull(notification(1001));
            assertEquals(false, Channels.call(activity, "core_service/connected", "isConnected"));
            // the service's launch intents, connected (2) then disconnected (3), reach MainActivity
            assertEquals(List.of(1, 2), launches);
        }
    }

    @Test
    public void errorPaths() throws Exception {
        start();
        startVpn();
        // An empty server list ends at state 6 with codeServerError.
        assertEquals(ErrorCodes.codeServerError, awaitState(6, 5000).get("error_code"));

        // Cleared so the state 6 from the run above is not matched again.
        states.clear();
        startVpn(SpeedTestTest.serverJson("127.0.0.1", SpeedTestTest.closedPort(), "secret", 0));
        // A list holding only a refused server ends in codeCancelled, allowed up to 20 s.
        assertEquals(ErrorCodes.codeCancelled, awaitState(6, 20000).get("error_code"));

        // a local process that exits at once ends the connection
        File bin = Files.createTempDirectory("bin").toFile();
        File local = new File(bin, "libccdsocks-local.so");
        // The local binary here is a script that exits with status 1 at once.
        Files.writeString(local.toPath(), "#!/bin/sh\nexit 1\n");
        local.setExecutable(true);
        // The tun binary is linked from the stubs tree, so only the local process differs from a
        // normal run.
        Files.createSymbolicLink(new File(bin, "libtun2ccdsocks.so").toPath(),
                new File("stubs/device/bin/libtun2ccdsocks.so").getAbsoluteFile().toPath());
        // The service is expected to look up its binaries in nativeLibraryDir, so pointing it here
        // makes it run these files.
        activity.getApplicationInfo().nativeLibraryDir = bin.getAbsolutePath();
        states.clear();
        try (ServerSocket server = SpeedTestTest.listener()) {
            startVpn(SpeedTestTest.serverJson("127.0.0.1", server.getLocalPort(), "secret", 0));
            // With the server reachable, the exited local process ends the run at state 6 with
            // codeNetworkError.
            assertEquals(ErrorCodes.codeNetworkError, awaitState(6, 15000).get("error_code"));
        }
    }

    @Test
    public void remainingTimeRunsOutWithTheLimitNotification() throws Exception {
        start();
        // Stores a small remaining-time total before starting, so the connection is expected to
        // run out and end on its own.
        MmkvStore.getInstance(activity).putInt(false, "key_core_process_flutter_remaining_time_total_new", 2);
        try (ServerSocket server = SpeedTestTest.listener()) {
            startVpn(SpeedTestTest.serverJson("127.0.0.1", server.getLocalPort(), "secret", 0));
            awaitState(4, 15000);
            states.clear();
            awaitState(6, 10000);
            Channels.pumpUntil(null, 300);
            // Notification 1004 is expected once the time has run out.
            assertNotNull(notification(1004));
        }
    }

    /** Waits until the list holds that many items. */
    private static void awaitSize(List<?> list, int size) {
        // Gives up silently after 2 s; the caller's assertion then reports the short list.
        long end = System.currentTimeMillis() + 2000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            Channels.pumpUntil(null, 20);
        }
    }

    @Test
    public void bindersServeTheSystemAndEachClient() throws Exception {
        start();
        CoreService service = Channels.coreService();
        // VpnService.SERVICE_INTERFACE gets the system binder, while coreServiceAction gets the
        // ICoreService binder clients use.
        assertNotNull(service.onBind(new Intent(VpnService.SERVICE_INTERFACE)));
        ICoreService binder = ICoreService.Stub.asInterface(service.onBind(new Intent(ServiceActions.coreServiceAction)));

        // each new state client is sent the current state
        service.updateProgress(3, ErrorCodes.codeUnknown, 0);
        awaitState(3, 2000);
        for (int i = 0; i < 5; i++) {
            // This local list shadows the field of the same name, so each registration gets a
            // fresh list.
            List<Integer> states = Collections.synchronizedList(new ArrayList<>());
            binder.registerStateCallback(new ICoreServiceStateCallback.Stub() {
                @Override
                public void onStateChanged(int state, int error, int progress) {
                    states.add(state);
                }
            });
            awaitSize(states, 1);
            // Exactly one state, the current 3, is sent to each of the five new clients.
            assertEquals(List.of(3), states);
        }

        // each event goes out with its own values, even when the next is sent before it goes out
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        binder.registerEventCallback(new ICoreServiceConnectedEventCallback.Stub() {
            @Override
            public void onEvent(int code, String node, String address) {
                codes.add(code);
                // Blocks delivery of event 299 until the test releases it.
                if (code == 299) {
                    held.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        });
        service.notifyEvent(299, "local", "127.0.0.1");
        assertTrue(held.await(2, TimeUnit.SECONDS));
        // 300 and 301 are sent while 299 is still being delivered.
        service.notifyEvent(300, "local", "127.0.0.1");
        service.notifyEvent(301, "local", "127.0.0.1");
        release.countDown();
        awaitSize(codes, 3);
        // All three arrive in order, each with its own code.
        assertEquals(List.of(299, 300, 301), codes);
    }

    @Test
    public void notificationFollowsTheStateAndPortsAdvance() {
        start();
        CoreService service = Channels.coreService();
        service.updateProgress(2, ErrorCodes.codeUnknown, 50);
        Channels.pumpUntil(null, 100);
        // State 2 shows its progress as a percentage in notification 1001.
        assertEquals("Testing servers 50%", shadowOf(notification(1001)).getContentText().toString());
        service.updateProgress(3, ErrorCodes.codeUnknown, 0);
        Channels.pumpUntil(null, 100);
        assertEquals("Connecting", shadowOf(notification(1001)).getContentText().toString());
        service.updateProgress(6, ErrorCodes.codeUnknown, 0);
        Channels.pumpUntil(null, 100);
        // State 6 cancels the notification.
        assertNull(notification(1001));

        PortCounter ports = new PortCounter();
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            seen.add(ports.getPort());
            ports.increment();
        }
        // The first port is 8282, and the two increments move it to 1080 and then 1082.
        assertEquals(List.of(8282, 1080, 1082), seen);
    }
}
