/*
 * Builds the view for a native ad when the Flutter Google Mobile Ads plugin asks for one. It
 * inflates a layout, fills the icon, headline and body from the ad, and registers those views on
 * the NativeAdView. The ad itself is bound last.
 */
package com.evlavio.vpnfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.evlavio.blingvpn.R;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.util.Map;

public class NativeAdViewFactory implements GoogleMobileAdsPlugin.NativeAdFactory {

    private final Context context;
    /**
     * The layout to inflate. Its root must be a NativeAdView, and it must contain every view id
     * that createNativeAd looks up.
     */
    private final int layoutId;

    public NativeAdViewFactory(Context context) {
        this(context, R.layout.list_tile_native_ad);
    }

    /**
     * Lets a subclass pass a different layout, which must keep the same view ids.
     */
    protected NativeAdViewFactory(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public NativeAdView createNativeAd(
            NativeAd nativeAd, Map<String, Object> customOptions) {
        // Inflated with no parent; the cast throws ClassCastException if the layout root is not a
        // NativeAdView.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                .inflate(layoutId, null);

        // Set the attribution view. Show a different view based on whether there
        // is a NativeAd.Image or not.
        TextView attributionViewSmall = adView.findViewById(R.id.tv_list_tile_native_ad_attribution_small);
        TextView attributionViewLarge = adView.findViewById(R.id.tv_list_tile_native_ad_attribution_large);
        ImageView iconImageView = adView.findViewById(R.id.iv_list_tile_native_ad_icon);
        NativeAd.Image icon = nativeAd.getIcon();

        // With an icon the small attribution label shows; without one the large label shows
        // instead. INVISIBLE keeps the hidden label's space in the layout.
        if (icon != null) {
            attributionViewSmall.setVisibility(View.VISIBLE);
            attributionViewLarge.setVisibility(View.INVISIBLE);

            // Only this branch sets a drawable; the image view is still registered as the icon
            // view below even when the ad has no icon.
            iconImageView.setImageDrawable(icon.getDrawable());
        } else {
            attributionViewSmall.setVisibility(View.INVISIBLE);
            attributionViewLarge.setVisibility(View.VISIBLE);
        }

        // Set the icon view.
        adView.setIconView(iconImageView);

        // Set the headline view.
        TextView headlineTextView = adView.findViewById(R.id.tv_list_tile_native_ad_headline);
        headlineTextView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineTextView);

        // Set the body view.
        TextView bodyTextView = adView.findViewById(R.id.tv_list_tile_native_ad_body);
        bodyTextView.setText(nativeAd.getBody());
        // A null body hides the view but keeps its space.
        bodyTextView.setVisibility(
                nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        adView.setBodyView(bodyTextView);


        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

        // setNativeAd runs above only after all the asset views are registered, so the ad is bound
        // to views that are already filled.
        return adView;
    }

}
