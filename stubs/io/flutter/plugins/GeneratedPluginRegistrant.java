// Host stand-in: Flutter's generated plugin registrant. The Dart packages' own plugins are the
// host's part and are not here, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
