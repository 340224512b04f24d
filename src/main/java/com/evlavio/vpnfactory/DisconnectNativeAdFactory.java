package com.evlavio.vpnfactory;

import android.content.Context;

import com.evlavio.blingvpn.R;

/**
 * Builds the disconnect native ad view from disconnect_native_ad, with the same views as the list tile.
 */
public class DisconnectNativeAdFactory extends NativeAdViewFactory {

    public DisconnectNativeAdFactory(Context context) {
        super(context, R.layout.disconnect_native_ad);
    }
}
