// Host stand-in: the Flutter engine's messenger. It keeps each channel's handler by name, so the
// Dart side (DartConsole) can reach them, and hands Java-to-Dart calls to that Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
