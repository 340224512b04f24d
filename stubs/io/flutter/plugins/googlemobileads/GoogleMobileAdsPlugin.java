// Host stand-in: the Google Mobile Ads Flutter plugin, reduced to its native ad factory registry.
// The Dart side asks it for a native ad view by factory id.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Map;

public class GoogleMobileAdsPlugin {
    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    public static boolean registerNativeAdFactory(FlutterEngine engine, String factoryId, NativeAdFactory factory) {
        return engine.getNativeAdFactories().putIfAbsent(factoryId, factory) == null;
    }

    public static NativeAdFactory unregisterNativeAdFactory(FlutterEngine engine, String factoryId) {
        return (NativeAdFactory) engine.getNativeAdFactories().remove(factoryId);
    }

    public static NativeAdView createNativeAd(FlutterEngine engine, String factoryId, NativeAd nativeAd) {
        NativeAdFactory factory = (NativeAdFactory) engine.getNativeAdFactories().get(factoryId);
        return factory == null ? null : factory.createNativeAd(nativeAd, null);
    }
}
