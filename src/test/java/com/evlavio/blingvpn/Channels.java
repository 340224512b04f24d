package com.evlavio.blingvpn;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evlavio.blingvpn.constant.ServiceActions;
import com.evlavio.blingvpn.binding.LogFeed;
import com.evlavio.blingvpn.binding.StatusFeed;
import com.evlavio.blingvpn.binding.TrafficFeed;
import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.ServiceManager;
import com.evlavio.blingvpn.support.MmkvStore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.reflect.Field;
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
    static final Object OFF_MAIN_THREAD = "a reply off the main thread";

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

            /** As Flutter takes it: one reply, on the main thread. */
            private synchronized void answer(Object value) {
                synchronized (replied) {
                    if (replied[0]) {
                        throw new IllegalStateException("Reply already submitted");
                    }
                    reply[0] = Looper.myLooper() == Looper.getMainLooper() ? value : OFF_MAIN_THREAD;
                    replied[0] = true;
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
    private static CoreService coreService = null;
    private static int startId = 0;

    /**
     * Plays Android's part for CoreService: creates it, answers the app's bind with its binder and,
     * on each pump, hands it the intents the app started it with.
     */
    static CoreService coreService() {
        Application app = RuntimeEnvironment.getApplication();
        if (coreService == null || coreService.getApplication() != app) {
            // the app's singletons outlive a test's application: start them anew with it
            for (Class<?> type : new Class<?>[]{ServiceManager.class, StatusFeed.class, TrafficFeed.class, LogFeed.class, MmkvStore.class}) {
                try {
                    Field instance = type.getDeclaredField("instance");
                    instance.setAccessible(true);
                    instance.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            // Android creates the manifest's content providers at start: here the one that starts
            // the process lifecycle
            Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                    "com.evlavio.blingvpn.androidx-startup");
            // the VPN permission is held, and the executables CoreService runs are the stand-ins
            ShadowVpnService.setPrepareResult(null);
            app.getApplicationInfo().nativeLibraryDir = new File("stubs/device/bin").getAbsolutePath();
            coreService = Robolectric.buildService(CoreService.class).create().get();
            Intent bind = new Intent(app, CoreService.class).setAction(ServiceActions.coreServiceAction);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, CoreService.class), coreService.onBind(bind));
        }
        return coreService;
    }

    /** Runs the main looper, moving the app's clock on as far as real time has gone since. */
    static synchronized void pump() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastPump)));
        lastPump = now;
        // what the app starts for MainActivity reaches the running one (it is single-top)
        Intent launched;
        while (MainActivity.getActivity() != null && MainActivity.getActivity().get() != null
                && (launched = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                && launched.getComponent() != null
                && MainActivity.class.getName().equals(launched.getComponent().getClassName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ((MainActivity) MainActivity.getActivity().get()).onNewIntent(launched);
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CoreService.class.getName().equals(started.getComponent().getClassName())) {
                coreService().onStartCommand(started, 0, ++startId);
            }
        }
    }

    /** Whether a thread of that name is still alive a second from now. */
    static boolean threadLeft(String name) {
        long end = System.currentTimeMillis() + 1000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals(name))) {
            if (System.currentTimeMillis() > end) {
                return true;
            }
            pumpUntil(null, 20);
        }
        return false;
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
