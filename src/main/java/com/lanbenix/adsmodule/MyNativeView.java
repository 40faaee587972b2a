/*
 * Shows a native ad slot that loads its own ad. It starts hidden and requests one ad unless ads
 * are disabled or there is no network. When an ad arrives, it inflates native_exit_ad_view for
 * that ad and becomes visible. Every constructor runs init, so the slot behaves the same whether
 * it is built in code or from XML.
 */
package com.lanbenix.adsmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.network.NetworkUtils;

/**
 * A native ad on the home screen. It loads its own ad and stays hidden until one arrives.
 */
public class MyNativeView extends FrameLayout {

    public MyNativeView(Context context) {
        super(context);
        init();
    }

    public MyNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // Hiding first means a skipped or failed load leaves no empty space.
        setVisibility(GONE);
        if (AdUnitIds.adsDisabled || !NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }
        String adUnitId = AdUnitIds.getNativeAdUnitId(getContext(), AdUnitIds.NativeAdUnit.NATIVE_ADMOB_1);
        // No failure listener is set; if loading fails, the view simply stays GONE.
        new AdLoader.Builder(getContext(), adUnitId)
                .forNativeAd(this::showNativeAd)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public final void showNativeAd(NativeAd nativeAd) {
        // The layout is not attached on inflate, so the ad view can be bound before it is added.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.native_exit_ad_view, this, false);
        adView.setNativeAd(nativeAd);
        // Old children are removed, so a later ad replaces the previous one instead of stacking
        // beside it.
        removeAllViews();
        addView(adView);
        setVisibility(VISIBLE);
    }
}
