/*
 * Checks the server speed test behind the core_service/connect_speed_test channel and the
 * LatencyProber it relies on, using local sockets as servers. Helpers build a listening socket, a
 * closed port and server JSON. The channel test starts a run over one reachable and one refused
 * server, then pumps until three calls to Dart arrive and checks their names and values. The
 * prober test calls LatencyProber.measure directly on the same kinds of servers.
 */
package com.evlavio.blingvpn;

import com.evlavio.blingvpn.model.ConnectionState;
import com.evlavio.blingvpn.model.VpnServer;
import com.evlavio.blingvpn.probe.LatencyProber;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    /** A local server that accepts a connection and reads the 16-byte header. */
    static ServerSocket listener() throws Exception {
        // Port 0 lets the system pick a free port, which callers read back with getLocalPort.
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            // Closing the server makes accept throw; the exception is swallowed and this check
            // then ends the loop.
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    // Blocks until 16 bytes or end of stream, so each client is held until it has
                    // written its header or closed.
                    in.readNBytes(16);
                } catch (Exception ignored) {
                }
            }
        });
        // A daemon thread does not keep the JVM alive while this loop is still blocked in accept.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    static int closedPort() throws Exception {
        // Binds a free port and closes it at once, so a connect to the returned port is expected
        // to be refused.
        try (ServerSocket server = new ServerSocket(0)) {
            return server.getLocalPort();
        }
    }

    /**
     * Writes the server under the keys the app parses: host under a, port under r, password under
     * p and level under k.
     */
    static String serverJson(String host, int port, String password, int level) {
        Map<String, Object> server = new HashMap<>();
        server.put("a", host);
        server.put("r", port);
        server.put("p", password);
        server.put("k", level);
        server.put("region_code", "local");
        return new Gson().toJson(server);
    }

    static String detail(String... servers) {
        // With no arguments this gives an empty vpn_server_list, a case the channel must reject.
        return "{\"vpn_server_list\":[" + String.join(",", servers) + "]}";
    }

    @Test
    public void speedTestSendsOneResultPerServerAndTheAvailableCount() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object[]> calls = Channels.dartCalls(activity);
        try (ServerSocket server = listener()) {
            int reachable = server.getLocalPort();
            int refused = closedPort();
            assertEquals(true, Channels.call(activity, "core_service/connect_speed_test", "connectSpeedTest",
                    "detail", detail(serverJson("127.0.0.1", reachable, "secret", 0),
                            serverJson("127.0.0.1", refused, "secret", 1))));
            // none is never set to true, so the loop is bounded only by the three-call count and
            // the 5 s deadline.
            boolean[] none = new boolean[1];
            long end = System.currentTimeMillis() + 5000;
            while (calls.size() < 3 && System.currentTimeMillis() < end) {
                Channels.pumpUntil(none, 20);
            }
            List<Object> timeouts = new ArrayList<>();
            List<Object> available = new ArrayList<>();
            for (Object[] call : calls) {
                assertEquals("com.evlavio.blingvpn/firebase/analytics", call[0]);
                Map<?, ?> args = (Map<?, ?>) call[2];
                // Each recorded call is channel, method and arguments; a speed result carries the
                // server ip and its t_out.
                if (call[1].equals("connect_speed_result")) {
                    assertEquals("127.0.0.1", args.get("ip"));
                    timeouts.add(args.get("t_out"));
                } else {
                    assertEquals("connect_available_result", call[1]);
                    available.add(args.get("is_a"));
                    available.add(args.get("a_c"));
                }
            }
            assertEquals(3, calls.size());
            // contains is used because the two per-server results may arrive in either order.
            assertTrue(timeouts.contains(1) && timeouts.contains(2));
            // One of the two servers answers, so is_a and a_c are both expected as 1.
            assertEquals(List.of(1, 1), available);
        }
        // The worker thread must be gone once the run has reported its results.
        assertFalse(Channels.threadLeft("connect-speed-testing"));

        // Unparsable detail JSON and an empty server list both answer the error result instead of
        // true.
        assertSame(Channels.ERROR, Channels.call(activity, "core_service/connect_speed_test", "connectSpeedTest", "detail", "{oops"));
        assertSame(Channels.ERROR, Channels.call(activity, "core_service/connect_speed_test", "connectSpeedTest", "detail", detail()));
        assertEquals(app.util.NetworkUtils.isNetworkConnected(activity),
                Channels.call(activity, "core_service/connect_speed_test", "networkAvailable"));
    }

    @Test
    public void proberRules() throws Exception {
        Gson gson = new Gson();
        try (ServerSocket server = listener()) {
            // Both timeouts are 2000; a listening server with password secret is both successful
            // and connectable.
            ConnectionState ok = LatencyProber.measure(gson.fromJson(serverJson("127.0.0.1", server.getLocalPort(), "secret", 0), VpnServer.class), 2000, 2000);
            assertTrue(ok.isSuccess());
            assertTrue(ok.isConnectable());
            // The same listening server with password abc is not a success, so the password takes
            // part in the result.
            assertFalse(LatencyProber.measure(gson.fromJson(serverJson("127.0.0.1", server.getLocalPort(), "abc", 0), VpnServer.class), 2000, 2000).isSuccess());
        }
        // A null host is not a success.
        assertFalse(LatencyProber.measure(gson.fromJson(serverJson(null, 80, "secret", 0), VpnServer.class), 2000, 2000).isSuccess());
        // A refused port is neither successful nor connectable.
        ConnectionState refused = LatencyProber.measure(gson.fromJson(serverJson("127.0.0.1", closedPort(), "secret", 0), VpnServer.class), 2000, 2000);
        assertFalse(refused.isSuccess());
        assertFalse(refused.isConnectable());
    }
}
