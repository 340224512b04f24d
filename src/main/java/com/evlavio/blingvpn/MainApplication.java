/*
 * Application entry point that keeps a static reference to itself and, in the main process only,
 * configures the tracker and the ad library with an AdConfig proxy and an app-open ad manager.
 */
package com.evlavio.blingvpn;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.util.ProcessUtils;
import app.util.LogUtils;

import com.qualatra.ad.CommonLibraryProxy;
import com.kochava.base.Tracker;
import com.evlavio.blingvpn.support.AppInfo;
import com.evlavio.vpnfactory.AppOpenManager;

public class MainApplication extends Application {

    private static MainApplication instance;

    public MainApplication() {
        // The instance is recorded in the constructor, before attachBaseContext and onCreate, so
        // getInstance works from the first callback on.
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private void initAds(){
        CommonLibraryProxy.setProxy(new AdConfig());
        new AppOpenManager(this);
    }

    private void initKochavaTracker(){
        Tracker.configure(
                new Tracker.Configuration(this)
                        .setAppGuid("YOUR_KOCHAVA_APP_GUID")
        );
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before code from secondary dex files is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.setDebug(AppInfo.getInstance().isDebuggable());
        // Other processes of the app skip tracker and ad setup.
        if (ProcessUtils.isMainProcess(this)){
            initKochavaTracker();
            initAds();
        }
    }

}
