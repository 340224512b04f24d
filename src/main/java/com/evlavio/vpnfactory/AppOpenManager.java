/*
 * Loads, caches and shows a single app-open ad, and shows it when the app process comes to the
 * foreground. The constructor hooks into two sources: the per-activity callbacks keep
 * currentActivity pointing at the latest started or resumed activity, and the process lifecycle's
 * ON_START runs connectAndShowAd. That path checks a stored flag, then a connection status, and on
 * success calls showAdIfAvailable. showAdIfAvailable either shows the cached ad or starts fetchAd.
 * The ad callbacks close the loop: a dismissal or a failed show clears the cache and fetches
 * again.
 */
package com.evlavio.vpnfactory;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.qualatra.ad.CommonLibraryProxy;
import com.qualatra.ad.common.LoadResultCallback;
import com.qualatra.ad.config.AdUnitIds;
import com.qualatra.ad.params.EventParams;
import com.qualatra.ad.util.MainThreadHandler;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.evlavio.blingvpn.MainApplication;
import com.evlavio.blingvpn.probe.EventTracker;
import com.evlavio.blingvpn.support.MmkvStore;

import java.util.Date;

/**
 * 管理 App Open 广告的类
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

  private static final String LOG_TAG = "AppOpenManager";
  /**
   * The cached ad; it is non-null from onAdLoaded until the ad is dismissed or fails to show.
   */
  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback = null;
  private Activity currentActivity;

  private MainApplication application;
  /**
   * Epoch milliseconds of the last successful load. It stays 0 until the first load, and
   * isAdAvailable never tests that value because appOpenAd is still null then.
   */
  private long loadTime = 0;

  public AppOpenManager(MainApplication application) {
    this.application = application;
    this.application.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /**
   * Guards fetchAd against overlapping requests. It is set before the load and cleared only in the
   * two load callbacks, so a request that never calls back blocks every later fetch.
   */
  private volatile boolean isLoadingAd = false;

  /**
   * Static, so all instances share it; it is set in onAdShowedFullScreenContent and cleared only
   * on dismissal.
   */
  private static boolean isShowingAd = false;

  /**
   * 通过判断时间差的方式来判断本次广告的有效性
   * @param numHours 需要判断的时间跨度
   * @return 如果传入的跨度在广告载入的时间内，则返回 true
   */
  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    // For numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms. An ad loaded 3 hours ago gives
    // 10,800,000, which is under the limit, so the method returns true; at exactly 4 hours the
    // strict comparison gives false.
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  /**
   * 判断目前广告是否有效
   * @return 如果广告有效则返回 true
   */
  public boolean isAdAvailable() {
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  /** 发送一个新的广告请求 */
  public void fetchAd(final boolean active) {
    // 防止重复请求广告
    if (isLoadingAd) {
      Log.d(LOG_TAG, "app open ad is loading.");
      return;
    }

    // 防止加载过于频繁
    if (isAdAvailable()) {
      Log.d(LOG_TAG, "app open ad is available.");
      return;
    }

    // Set before the request goes out, so a second call made before a callback arrives returns at
    // the first check.
    isLoadingAd = true;
    Log.e(LOG_TAG, "fetchAd~");

    // true, passed after a dismissal or a failed show, maps to "load_ad"; false, passed when
    // showAdIfAvailable finds nothing to show, maps to "active_load_ad". Whichever load callback
    // fires tracks the same name again.
    final String eventName = active ? "load_ad" : "active_load_ad";

    EventTracker.getInstance().track(eventName, EventParams.buildEventParams(1, 6, 0, ""));
    loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          /** 广告请求完成回调 */
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            Log.e(LOG_TAG, "onAppOpenAdLoaded~");
            appOpenAd = ad;
            loadTime = (new Date()).getTime();
            // Cleared after the ad and its time are stored; from here on isAdAvailable turns
            // fetchAd away for four hours.
            isLoadingAd = false;
            Log.e(LOG_TAG, Thread.currentThread().getName());

            EventTracker.getInstance().track(eventName, EventParams.buildEventParams(2, 6, 1, ""));
          }

          /** 广告请求失败回调 */
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.e(LOG_TAG, "onAppOpenAdFailedToLoad:" + loadAdError.toString());
            // Only the loading flag is reset, so the next fetchAd call may retry at once.
            isLoadingAd = false;

            EventTracker.getInstance().track(eventName, EventParams.buildEventParams(2, 6, 2, ""));
          }
        };
    AdRequest request = buildAdRequest();

    // 发送广告请求
    AppOpenAd.load(
        application, AdUnitIds.getPlaceholderAdUnitId(), request,
        1, this.loadCallback);
  }

  /** 创建一个新的广告请求 */
  private AdRequest buildAdRequest() {
    return new AdRequest.Builder().build();
  }

  /** 展示已经完成加载了的广告 */
  public void showAdIfAvailable() {
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.
    if (!isShowingAd && isAdAvailable()) {
      Log.d(LOG_TAG, "Will show ad.");
      FullScreenContentCallback fullScreenContentCallback =
          new FullScreenContentCallback() {

            /** 该回调函数会在广告关闭时触发 */
            @Override
            public void onAdDismissedFullScreenContent() {
              // 将广告资源置空
              appOpenAd = null;
              // appOpenAd is nulled just above and before fetchAd, because with the old ad still
              // cached isAdAvailable would make fetchAd return early.
              isShowingAd = false;
              // 请求新的广告
              fetchAd(true);
            }

            /** 该回调函数会在广告展示失败时触发 */
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              // The ad that failed is dropped and a new one is requested.
              appOpenAd = null;
              // isShowingAd is left alone here because it only turns true once the ad has actually
              // shown.
              fetchAd(true);
              EventTracker.getInstance().track("show_ad", EventParams.buildErrorParams(6, 2, ""));
            }

            /** 该回调函数会在广告展示完成时触发 */
            @Override
            public void onAdShowedFullScreenContent() {
              isShowingAd = true;
              EventTracker.getInstance().track("show_ad", EventParams.buildErrorParams(6, 1, ""));
            }
          };
      // The callback is attached before show so that the shown, dismissed and failed events reach
      // it.
      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      appOpenAd.show(currentActivity);

    } else {
      // This branch is also reached while an ad is showing; fetchAd then returns early because
      // that ad is still cached.
      Log.d(LOG_TAG, "Can not show ad.");
      fetchAd(false);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Drops the reference so a destroyed activity is not kept; onActivityStarted or
    // onActivityResumed sets it again.
    currentActivity = null;
  }

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    // Runs on each process ON_START, that is, each time the app as a whole returns to the
    // foreground, not on every activity start.
    connectAndShowAd();
    Log.d(LOG_TAG, "onStart");
  }

  private boolean isAppOpenEnabled() {
    // Only a stored value of exactly 1 enables the feature; the default 0, used when the key is
    // absent, leaves it off.
    int value = MmkvStore.getInstance(MainApplication.getInstance()).getInt(true, "key_main_process_flutter_app_open", 0);
    Log.d(LOG_TAG, "onApp open enable:" + value);
    if (value == 1) return true;
    return false;
  }

  public void connectAndShowAd() {
    // When the feature is disabled, nothing is shown and this path fetches no ad.
    if (!isAppOpenEnabled()) return;
    MainThreadHandler.execute(new Runnable() {
      @Override
      public void run() {
        CommonLibraryProxy.getProxy().checkConnectedStatus(new LoadResultCallback() {
          @Override
          public void onResult(boolean result) {
            Log.e("Google-Admob", "connected result:" + result);
            // A false result ends here, so nothing is shown or fetched until the next foreground
            // start.
            if (!result) return;
            // showAdIfAvailable is handed to runOnMainThread rather than called directly from the
            // status callback, because it shows UI on currentActivity.
            MainThreadHandler.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                showAdIfAvailable();
              }
            });
          }
        });
      }
    });
  }
}
