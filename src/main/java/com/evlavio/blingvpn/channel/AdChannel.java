/*
 * Bridges ad requests from a Flutter method channel to the shared AdManager: the show,
 * availability, load and dispose calls each validate the adType argument, then call AdManager with
 * the fixed placement "default" and reply with an integer status where -1 means rejected or
 * failed. A show request is answered only when its listener reports an impression, a failure or a
 * dismissal, and it is refused while the static foreground flag is false. editUserConsent always
 * answers true, and a method name that matches none of the branches gets no reply.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qualatra.ad.AdManager;
import com.qualatra.ad.CommonLibraryProxy;
import com.qualatra.ad.callback.LoadListener;
import com.qualatra.ad.callback.ShowListener;
import com.qualatra.ad.common.AdContext;
import com.qualatra.ad.common.AdResultCodes;
import com.evlavio.blingvpn.AdConfig;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AdChannel extends BaseChannel {
    private static final String TAG = AdChannel.class.getSimpleName();
    /**
     * Checked only by actionShowAd; while it is false, show requests are logged and answered -1
     * without reaching AdManager.
     */
    public static boolean isAppForeground=true;

    public AdChannel(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
        //初始化广告SDK
        if (CommonLibraryProxy.getProxy()==null){
            // Configure Ad SDK
            CommonLibraryProxy.setProxy(new AdConfig());
        }
    }

    /**
     * 仅支持广告类型 "1"、"2"、"4"
     */
    boolean isUnsupportedAdType(String adType) {
        // Any other value counts as unsupported, including a missing adType argument, because
        // equals on the string literals returns false for null.
        if (!"2".equals(adType)
                && !"1".equals(adType)
                && !"4".equals(adType)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (TextUtils.equals(call.method,"actionShowAd")) {
            //显示广告
            String adType = call.argument("adType");
            String location = call.argument("location");
            // Stored in the shared AdContext before validation, so even a rejected show request
            // updates it.
            AdContext.location = location;
            if(isUnsupportedAdType(adType)) {
                result.success(-1);
                return;
            }
            if (!isAppForeground) {
                Log.d(TAG,"isAppForeground: "+isAppForeground);
                result.success(-1);
                return;
            }
            //显示广告
            AdManager.getInstance().showAd(adType, "default", new ShowListener() {

                // Flutter allows one reply per Result, so shown records that onImpression already
                // replied and keeps onFailedToShow and onDismissed from replying again; volatile
                // makes the flag visible if callbacks run on different threads.
                volatile boolean shown = false;
                volatile boolean rewarded = false;

                @Override
                public void onShowed() {
                }

                @Override
                public void onImpression() {
                    shown = true;
                    result.success(2);
                }

                @Override
                public void onFailedToShow() {
                    if (!shown) {
                        result.success(-1);
                    }
                }

                @Override
                public void onRewarded() {
                    // Only recorded here; it decides the reply at dismissal when no impression was
                    // seen.
                    rewarded = true;
                }

                @Override
                public void onDismissed() {
                    if (!shown) {
                        // Example: a reward granted with no impression reported gives 2, and
                        // neither gives -1.
                        result.success(rewarded ? 2 : -1);
                    }
                }
            });

        } else if (TextUtils.equals(call.method,"actionHasAd")) {
            //广告是否可用
            String adType = call.argument("adType");
            String location = call.argument("location");
            if(isUnsupportedAdType(adType)) {
                result.success(-1);
                return;
            }
            boolean hasAd = AdManager.getInstance().hasAd(adType, "default");
            if (!hasAd) {
                result.success(-1);
            } else {
                result.success(1);
            }

        } else if (TextUtils.equals(call.method,"actionLoadAd")) {
            //加载广告, 是否可用
            String adType = call.argument("adType");
            String location = call.argument("location");
            if(isUnsupportedAdType(adType)) {
                result.success(-1);
                return;
            }
            AdManager.getInstance().loadAd(adType, "default", new LoadListener() {
                @Override
                public void onFailed(int code) {
                    result.success(AdResultCodes.fromError(code));
                }

                @Override
                public void onLoaded() {
                    result.success(1);
                }
            });
        } else if (TextUtils.equals(call.method,"actionDisposeAd")) {
            //广告释放
            String adType = call.argument("adType");
            String location = call.argument("location");
            if(isUnsupportedAdType(adType)) {
                result.success(-1);
                return;
            }
            AdManager.getInstance().disposeAd(adType, "default");
            result.success(1);

        } else if (TextUtils.equals(call.method,"editUserConsent")) {
            //编辑用户隐私政策
            result.success(true);

        }
    }
}
