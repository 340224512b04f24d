/*
 * Checks what the application sets up when Robolectric creates it, along with several library
 * parts it carries. It asserts the process and library setup done at start, that each of ten
 * screen activities inflates one content view, and the behaviour of Firebase data-collection,
 * user-agent and heartbeat components wired by hand in a ComponentRuntime, plus two small
 * constants. The last test runs a GuardedProcess over a shell command while Robolectric's clock is
 * moved forward, then a PrefsStore round trip.
 */
package com.evlavio.blingvpn;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.prefs.PrefsStore;
import app.process.GuardedProcess;
import app.qrcode.ErrorCorrectionLevel;
import app.util.ProcessUtils;

import com.evlavio.blinkvpn.blank.BlankActivity;
import com.evlavio.blinkvpn.blank.BlankPageActivity;
import com.evlavio.blinkvpn.filler.FillerActivity;
import com.evlavio.blinkvpn.filler.FillerPageActivity;
import com.evlavio.blinkvpn.padding.PaddingActivity;
import com.evlavio.blinkvpn.padding.PaddingPageActivity;
import com.evlavio.blinkvpn.spare.SpareActivity;
import com.evlavio.blinkvpn.spare.SparePageActivity;
import com.evlavio.blinkvpn.stub.StubActivity;
import com.evlavio.blinkvpn.stub.StubPageActivity;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.datacollection.DataCollectionSettings;
import com.google.firebase.events.Event;
import com.google.firebase.heartbeat.DefaultHeartBeatController;
import com.google.firebase.heartbeat.HeartBeatController;
import com.google.firebase.useragent.DefaultUserAgentPublisher;
import com.google.firebase.useragent.GlobalLibraryVersionRegistrar;
import com.google.firebase.useragent.KotlinVersionProvider;
import com.google.firebase.useragent.LibraryVersionComponent;
import com.google.firebase.useragent.UserAgentPublisher;
import com.kochava.base.Tracker;
import com.qualatra.ad.CommonLibraryProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpAndLibraryTest {
    /**
     * RuntimeEnvironment.getApplication returns the application Robolectric built from the
     * manifest, so it is the app's own class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsInTheMainProcess() {
        assertTrue(context instanceof MainApplication);
        assertTrue(ProcessUtils.isMainProcess(context));
        // Start-up must leave Tracker configured and the ad library proxy set to an AdConfig.
        assertTrue(Tracker.isConfigured());
        assertTrue(CommonLibraryProxy.getProxy() instanceof AdConfig);
    }

    @Test
    public void eachScreenShowsItsLayout() {
        List<Class<? extends Activity>> screens = List.of(BlankActivity.class, BlankPageActivity.class,
                FillerActivity.class, FillerPageActivity.class, PaddingActivity.class, PaddingPageActivity.class,
                SpareActivity.class, SparePageActivity.class, StubActivity.class, StubPageActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Exactly one child under android.R.id.content means the screen set a single layout;
            // the class name is the failure message.
            assertEquals(screen.getName(), 1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void firebasePieces() {
        List<Event<?>> published = new ArrayList<>();
        DataCollectionSettings settings = new DataCollectionSettings(context, "app", published::add);
        // With nothing stored yet, collection reads as enabled.
        assertTrue(settings.isDataCollectionEnabled());
        settings.setDataCollectionEnabled(false);
        // Setting the same value twice publishes only one event, so only a change is announced.
        settings.setDataCollectionEnabled(false);
        assertEquals(1, published.size());
        // A fresh instance with the same context and name reads false, so the choice is stored,
        // not just held in memory.
        assertEquals(false, new DataCollectionSettings(context, "app", published::add).isDataCollectionEnabled());
        // Passing null drops the explicit choice and the setting reads as enabled again.
        settings.setDataCollectionEnabled(null);
        assertTrue(settings.isDataCollectionEnabled());

        GlobalLibraryVersionRegistrar.getInstance().registerVersion("global", "3");
        // Runnable::run runs component work on the calling thread, and the empty list means only
        // the components given here are registered.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class),
                DefaultUserAgentPublisher.component(),
                DefaultHeartBeatController.component(),
                LibraryVersionComponent.create("fire-core", "20.4.2"),
                LibraryVersionComponent.createWithContext("fire-android", c -> "35"));
        String userAgent = runtime.get(UserAgentPublisher.class).getUserAgent();
        assertTrue(userAgent, userAgent.contains("fire-core/20.4.2") && userAgent.contains("fire-android/35"));
        // Versions from the global registrar come after the component versions, so the string ends
        // with global/3.
        assertTrue(userAgent, userAgent.endsWith(" global/3"));

        HeartBeatController heartBeats = runtime.get(HeartBeatController.class);
        // The first ask for an SDK gives COMBINED, an SDK beat together with the global one.
        assertEquals(HeartBeatController.HeartBeatType.COMBINED, heartBeats.getHeartBeatType("fire-iid"));
        // Asking again for the same SDK gives NONE, since its beat was already taken.
        assertEquals(HeartBeatController.HeartBeatType.NONE, heartBeats.getHeartBeatType("fire-iid"));
        // Another SDK still gets its own beat but not the global one, which the first ask already
        // took.
        assertEquals(HeartBeatController.HeartBeatType.SDK, heartBeats.getHeartBeatType("fire-fcm"));

        assertEquals(kotlin.KotlinVersion.CURRENT.toString(), KotlinVersionProvider.getKotlinVersion());
        assertEquals(2, ErrorCorrectionLevel.H.getFormatBits());
    }

    @Test
    public void guardedProcessRelaunchesUntilARunIsTooShort() throws Exception {
        File runs = new File(context.getFilesDir(), "runs");
        CountDownLatch stopped = new CountDownLatch(1);
        // Each launch appends one line to runs and then sleeps half a second; the relative name
        // must land in the files dir, where the test reads it afterwards.
        GuardedProcess process = new GuardedProcess(context,
                new String[]{"sh", "-c", "echo run >> runs; sleep 0.5"}).start(stopped::countDown);
        // the first run lasts two seconds of the app's clock, the second ends at once
        Thread.sleep(100);
        // The real pause before this lets the first run start, so the two-second jump falls inside
        // it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The stop callback fires once a run is judged too short, which the second run is because
        // the clock no longer moves.
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        process.stop();
        // Two lines mean exactly one relaunch happened before the guard stopped.
        assertEquals(2, Files.readAllLines(runs.toPath()).size());

        PrefsStore prefs = new PrefsStore("prefs", context);
        prefs.putString("uid", "0123abcd");
        // A new PrefsStore on the same name reads the value the first one wrote.
        assertEquals("0123abcd", new PrefsStore("prefs", context).getString("uid", null));
    }
}
