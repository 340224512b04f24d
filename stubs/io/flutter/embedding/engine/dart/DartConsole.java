// Host stand-in: the Dart side of the app, played by a console. It reads commands, one a line:
//   <channel> <method> [json arguments]   call a method channel and print its reply
//   listen <channel> / cancel <channel>    start or stop an event channel's stream
//   wait <ms>                              let the app run for that long
// A channel may leave out the "com.evlavio.blingvpn/" prefix. Every reply, event and Java-to-Dart
// call is printed as one line; Java-to-Dart calls are answered with success(null). It plays only
// the Dart part: every reply comes from the app's own handlers.
package io.flutter.embedding.engine.dart;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartConsole {
    private static final String PREFIX = "com.evlavio.blingvpn/";
    private static final long REPLY_TIMEOUT_MS = 30000;

    private final DartExecutor executor;
    private final Runnable pump;
    private final PrintStream out;
    private final Gson gson = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(byte[].class, (com.google.gson.JsonSerializer<byte[]>)
                    (bytes, type, context) -> new JsonPrimitive("<" + bytes.length + " bytes>"))
            .create();

    /** pump runs the app's main looper once; the console calls it while it waits. */
    public DartConsole(FlutterEngine engine, Runnable pump, PrintStream out) {
        this.executor = engine.getDartExecutor();
        this.pump = pump;
        this.out = out;
        executor.setDartSide((channel, call, callback) -> {
            print("call " + shortName(channel) + " " + call.method + " " + gson.toJson(call.arguments));
            if (callback != null) {
                callback.success(null);
            }
        });
    }

    public void run(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("wait") && parts.length > 1) {
                pumpFor(Long.parseLong(parts[1]), null);
            } else if ((parts[0].equals("listen") || parts[0].equals("cancel")) && parts.length > 1) {
                stream(parts[0].equals("listen"), fullName(parts[1]));
            } else if (parts.length >= 2) {
                call(fullName(parts[0]), parts[1], parts.length > 2 ? toJava(JsonParser.parseString(parts[2])) : null);
            } else {
                print("error unknown command: " + line);
            }
        }
    }

    /** Calls a method channel as Dart does and waits for the first reply. */
    public void call(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = executor.getMethodCallHandler(channel);
        String name = "reply " + shortName(channel) + " " + method + " ";
        if (handler == null) {
            print(name + "notImplemented (no handler)");
            return;
        }
        boolean[] replied = new boolean[1];
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply("success " + gson.toJson(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply("error " + gson.toJson(errorCode) + " " + gson.toJson(errorMessage));
            }

            @Override
            public void notImplemented() {
                reply("notImplemented");
            }

            private void reply(String text) {
                print(name + text);
                synchronized (replied) {
                    replied[0] = true;
                }
            }
        });
        // Dart's await does not block, but the console does: it pumps the main looper every 5 ms
        // for up to 30 s until a reply arrives, and a reply that comes after the timeout still
        // prints after the "none" line.
        pumpFor(REPLY_TIMEOUT_MS, replied);
        synchronized (replied) {
            if (!replied[0]) {
                print(name + "none");
            }
        }
    }

    private void stream(boolean listen, String channel) {
        EventChannel.StreamHandler handler = executor.getStreamHandler(channel);
        if (handler == null) {
            print("error no stream " + shortName(channel));
            return;
        }
        if (!listen) {
            // Flutter hands onListen and onCancel the arguments Dart passed; the console always
            // passes null.
            handler.onCancel(null);
            return;
        }
        String name = shortName(channel);
        handler.onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                print("event " + name + " " + gson.toJson(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print("event " + name + " error " + gson.toJson(errorCode) + " " + gson.toJson(errorMessage));
            }

            @Override
            public void endOfStream() {
                print("event " + name + " end");
            }
        });
        // One pump lets events that the handler posts straight away print before the next command
        // is read.
        pump.run();
    }

    private void pumpFor(long millis, boolean[] until) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump.run();
            if (until != null) {
                synchronized (until) {
                    if (until[0]) {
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

    private synchronized void print(String text) {
        out.println(text);
        out.flush();
    }

    private static String fullName(String channel) {
        return channel.startsWith(PREFIX) ? channel : PREFIX + channel;
    }

    private static String shortName(String channel) {
        return channel.startsWith(PREFIX) ? channel.substring(PREFIX.length()) : channel;
    }

    /** JSON as Flutter's standard codec hands it to Java: 32-bit numbers as Integer, else Long. */
    private static Object toJava(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> list.add(toJava(e)));
            return list;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), toJava(e.getValue())));
            return map;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        BigDecimal number = p.getAsBigDecimal();
        // A number with no fraction left becomes Integer or Long even when written 2.0 or 1e3, so
        // 2.0 arrives as Integer 2, where a Dart double would reach Java as Double; 2.5 gives
        // Double and 3000000000 gives Long.
        if (number.scale() <= 0 || number.stripTrailingZeros().scale() <= 0) {
            long value = number.longValue();
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return number.doubleValue();
    }
}
