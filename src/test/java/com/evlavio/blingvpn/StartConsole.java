package com.evlavio.blingvpn;

import io.flutter.embedding.engine.dart.DartConsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The start: Robolectric creates MainApplication and MainActivity from the manifest, and the Dart
 * console reads its commands from the file named by -Dconsole.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConsole {
    @Test
    public void run() throws Exception {
        Channels.coreService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartConsole console = new DartConsole(activity.getFlutterEngine(), Channels::pump, System.out);
        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("console")))) {
            console.run(in);
        }
    }
}
