package com.evlavio.blingvpn;

import android.os.Looper;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Calls MainActivity's registered channels as the Dart side does. */
final class Channels {
    /** What an error reply answers. */
    static final Object ERROR = new Object();
    static final Object NOT_IMPLEMENTED = new Object();

    static Object call(MainActivity activity, String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        MethodChannel.MethodCallHandler handler = activity.getFlutterEngine().getDartExecutor()
                .getMethodCallHandler("com.evlavio.blingvpn/" + channel);
        Object[] reply = new Object[1];
        boolean[] replied = new boolean[1];
        handler.onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer(ERROR);
            }

            @Override
            public void notImplemented() {
                answer(NOT_IMPLEMENTED);
            }

            private synchronized void answer(Object value) {
                synchronized (replied) {
                    if (!replied[0]) {
                        reply[0] = value;
                        replied[0] = true;
                    }
                }
            }
        });
        pumpUntil(replied, 20000);
        synchronized (replied) {
            if (!replied[0]) {
                throw new AssertionError("no reply from " + channel + " " + method);
            }
            return reply[0];
        }
    }

    /** Java-to-Dart calls from now on, as "method" and arguments pairs. */
    static List<Object[]> dartCalls(MainActivity activity) {
        List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
        activity.getFlutterEngine().getDartExecutor().setDartSide((channel, call, callback) -> {
            calls.add(new Object[]{channel, call.method, call.arguments});
            callback.success(null);
        });
        return calls;
    }

    /** Listens on an event channel; the list collects what it sends. */
    static List<Object> listen(MainActivity activity, String channel) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        activity.getFlutterEngine().getDartExecutor().getStreamHandler("com.evlavio.blingvpn/" + channel)
                .onListen(null, new EventChannel.EventSink() {
                    @Override
                    public void success(Object event) {
                        events.add(event);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        events.add(ERROR);
                    }

                    @Override
                    public void endOfStream() {
                    }
                });
        return events;
    }

    private static long lastPump = System.nanoTime();

    /** Runs the main looper, moving the app's clock on as far as real time has gone since. */
    static synchronized void pump() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastPump)));
        lastPump = now;
    }

    /** Runs the main looper until the flag is set or the time is up. */
    static void pumpUntil(boolean[] flag, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            if (flag != null) {
                synchronized (flag) {
                    if (flag[0]) {
                        return;
                    }
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
