package com.evlavio.vpnfactory;

import android.content.Context;

import com.evlavio.blingvpn.R;

/**
 * Builds the summary native ad view from summary_native_ad, with the same views as the list tile.
 */
public class SummaryNativeAdFactory extends NativeAdViewFactory {

    public SummaryNativeAdFactory(Context context) {
        super(context, R.layout.summary_native_ad);
    }
}
