/*
 * Hosts the Flutter UI and wires its platform channels to native code. configureFlutterEngine
 * registers three native ad factories, the analytics listener used by AdConfig and a set of
 * channel handlers, keeping the restart and launch-progress streams in fields. An intent extra
 * read in onCreate and onNewIntent either pushes a progress value to Flutter or starts the connect
 * flow: wait for unlock if the keyguard is showing, ask the system for VPN consent, then signal
 * the restart stream once onActivityResult confirms it. onPause and onResume track foreground
 * state for AdChannel.
 */
package com.evlavio.blingvpn;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.util.ActivityLauncher;
import app.util.ThreadUtils;
import app.util.ToastUtils;

import com.qualatra.ad.manager.AdInitializer;
import com.evlavio.blingvpn.channel.InstalledAppsHandler;
import com.evlavio.blingvpn.channel.VpnServerHandler;
import com.evlavio.blingvpn.channel.VpnEventStream;
import com.evlavio.blingvpn.channel.TrafficStatsStream;
import com.evlavio.blingvpn.channel.VpnControlHandler;
import com.evlavio.blingvpn.channel.VpnRunningStream;
import com.evlavio.blingvpn.channel.VpnStatusStream;
import com.evlavio.blingvpn.channel.ProgressStream;
import com.evlavio.blingvpn.channel.EventListener;
import com.evlavio.blingvpn.channel.KeyValueHandler;
import com.evlavio.blingvpn.channel.CryptoHandler;
import com.evlavio.blingvpn.channel.AdChannel;
import com.evlavio.blingvpn.channel.RevenueChannel;
import com.evlavio.blingvpn.channel.SystemInfoChannel;
import com.evlavio.blingvpn.channel.SpeedTestChannel;
import com.evlavio.blingvpn.probe.EventTracker;
import com.evlavio.vpnfactory.DisconnectNativeAdFactory;
import com.evlavio.vpnfactory.NativeAdViewFactory;
import com.evlavio.vpnfactory.SummaryNativeAdFactory;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.lang.ref.WeakReference;

public class MainActivity extends FlutterActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set in onCreate and read by AdConfig through getActivity; it stays null until the first
     * onCreate, and the weak reference lets a destroyed activity be collected.
     */
    public static WeakReference<Activity> activityRef = null;

    /**
     * Created in configureFlutterEngine and shared with VpnControlHandler; onVpnPermissionGranted
     * uses it to report that consent is in place.
     */
    private VpnRunningStream restartEventChannel = null;
    private ProgressStream launchEventChannel = null;
    /**
     * Non-null only while a connect request is waiting for the device to be unlocked.
     */
    private BroadcastReceiver userPresentReceiver = null;

    /**
     * Does nothing when no receiver is pending, so it can run from the receiver itself, from a new
     * request and from onDestroy; clearing the field keeps a second call from unregistering twice,
     * which would throw IllegalArgumentException.
     */
    private void unregisterUserPresentReceiver() {
        if (userPresentReceiver == null){
            return;
        }
        unregisterReceiver(userPresentReceiver);
        userPresentReceiver = null;
    }

    /**
     * Defers the VPN consent request until the user unlocks when the keyguard is showing, and
     * requests it at once otherwise; a null KeyguardManager counts as unlocked.
     */
    private void connectWhenUnlocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
        if (isLocked) {
            // A receiver still waiting from an earlier request is replaced, not left registered.
            unregisterUserPresentReceiver();
            userPresentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The receiver is one-shot: it removes itself on the first USER_PRESENT before
                    // asking for consent, so a later unlock does not ask again.
                    if (TextUtils.equals(action, Intent.ACTION_USER_PRESENT)){
                        unregisterUserPresentReceiver();
                        requestVpnPermission();
                    }
                }
            };
            registerReceiver(userPresentReceiver,new IntentFilter(Intent.ACTION_USER_PRESENT));
        } else {
            requestVpnPermission();
        }
    }

    /**
     * Skips the signal when the engine has not been configured yet, since restartEventChannel is
     * only set in configureFlutterEngine.
     */
    private void onVpnPermissionGranted() {
        if (restartEventChannel == null){
            return;
        }
        restartEventChannel.setRunning();
    }

    /**
     * Routes every outcome through onActivityResult with request code 1, so granted and refused
     * are handled in one place. VpnService.prepare returns null when this app already holds
     * consent, which is reported as RESULT_OK; otherwise the returned intent opens the system
     * dialog, whose answer arrives in onActivityResult later.
     */
    private void requestVpnPermission() {
        ThreadUtils.postDelayed(() -> {
            Intent permissionIntent = null;
            try {
                permissionIntent = VpnService.prepare(MainActivity.this);
            }
            catch (final Exception e) {
                // A failure to prepare is reported as a refusal, which shows the settings hint
                // toast.
                onActivityResult(1, RESULT_CANCELED, null);
                return;
            }
            if (permissionIntent != null) {
                ActivityLauncher.startForResult(MainActivity.this, permissionIntent, 1);
            } else {
                onActivityResult(1, RESULT_OK, null);
            }
        }, 100L);
    }

    public static WeakReference<Activity> getActivity() {
        return activityRef;
    }

    // Forwards the launch action carried by the intent to the Flutter side
    private void handleIntentAction(boolean isCreate){
        Intent intent = this.getIntent();
        if (intent == null){
            return;
        }
        // A missing extra gives -1, which matches no branch. Actions 2, 3 and 4 push progress 1, 2
        // and 3, action 5 pushes -100, and action 1 starts the connect flow instead of pushing a
        // value.
        int action = intent.getIntExtra("key_extra_action",-1);
        if (action == 2){
            launchEventChannel.setProgress(1);
        } else if (action == 3){
            launchEventChannel.setProgress(2);
        } else if(action == 4){
            launchEventChannel.setProgress(3);
        } else if (action == 1){
            connectWhenUnlocked();
        } else if(action == 5){
            launchEventChannel.setProgress(-100);
        }
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine);
        // The names must match those registered in configureFlutterEngine, or a factory stays
        // attached to the engine after cleanup.
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "listTile");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine,"summaryNative");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine,"disconnectNative");
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine,
                "listTile", new NativeAdViewFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine,
                "summaryNative", new SummaryNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine,
                "disconnectNative", new DisconnectNativeAdFactory(getContext()));

        // Installing this listener lets AdConfig.sendAnalyticsEvent reach Flutter; onDestroy
        // clears it again, after which such events are dropped.
        EventListener callFlutterMethodChannel = new EventListener(
                flutterEngine.getDartExecutor().getBinaryMessenger(), "com.evlavio.blingvpn/firebase/analytics");
        EventTracker.getInstance().setListener(callFlutterMethodChannel);
        Log.d(TAG,"analytics listener set: " +
                (EventTracker.getInstance().listener != null));
        new RevenueChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/adjust", this);
        new SystemInfoChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/app", this);
        new CryptoHandler(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/security", this);
        new KeyValueHandler(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/kv_store", this);
        new SpeedTestChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/connect_speed_test", this);
        new InstalledAppsHandler(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/apps_bypass", this);
        // Created before VpnControlHandler because that handler takes this stream as an argument.
        restartEventChannel = new VpnRunningStream(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/operate/restart/event", this);
        new VpnControlHandler(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/operate", this, restartEventChannel);
        new VpnStatusStream(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/state/event", this);
        launchEventChannel = new ProgressStream(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/state/event/launch/event", this);
        new VpnServerHandler(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/connected", this);
        new TrafficStatsStream(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/connected/info/event", this);
        new VpnEventStream(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/core_service/connected/event", this);

        new AdChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.evlavio.blingvpn/vad", this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 and unknown codes are ignored; only 1, the consent request, is acted
            // on.
            case 0:
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    onVpnPermissionGranted();
                } else {
                    ToastUtils.showToast(getApplicationContext(),"Please tick 'I trust this application' or turn off 'Always-on VPN' on VPN settings");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before ad initialization and intent handling, so any AdConfig.getActivity call made
        // from then on returns this activity.
        activityRef = new WeakReference<>(this);
        AdInitializer.init(this);
        // launchEventChannel is set by now because FlutterActivity configures the engine inside
        // super.onCreate, before this call.
        handleIntentAction(true);
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the activity context goes away, so a pending unlock wait
        // ends with the activity.
        unregisterUserPresentReceiver();
        super.onDestroy();
        EventTracker.getInstance().clearListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first: handleIntentAction reads getIntent, which would otherwise
        // still return the intent that started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
        handleIntentAction(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by AdChannel; set false on pause and true on resume, so it tracks whether this
        // activity is in front.
        AdChannel.isAppForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdChannel.isAppForeground = true;
    }
}
