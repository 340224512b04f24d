// Host stand-in: the Flutter engine, reduced to its Dart executor and its plugin state.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Map<String, Object> nativeAdFactories = new ConcurrentHashMap<>();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Native ad factories by id, as the Google Mobile Ads plugin keeps them for this engine. */
    public Map<String, Object> getNativeAdFactories() {
        return nativeAdFactories;
    }
}
