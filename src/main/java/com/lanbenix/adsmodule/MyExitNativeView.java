/*
 * Displays a shared, preloaded AdMob native ad inside a card, styled from optional XML attributes.
 * loadNativeExitAd requests an ad and stores each result in the static nativeExitAd, destroying
 * the ad it replaces; a card renders whatever ad is stored when showNativeAd runs. init hides the
 * card when ads are disabled or offline. Otherwise it inflates the layout, reads the styling
 * attributes and calls showNativeAd, which inflates a NativeAdView, fills it through
 * populateAdView and adds it, or hides the card if there is no ad or filling fails. So an ad must
 * already be stored when the card is built, unless showNativeAd is called again later.
 */
package com.lanbenix.adsmodule;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.network.NetworkUtils;

import androidx.annotation.NonNull;

public class MyExitNativeView extends CardView {
    public static final String TAG = "MyExitNativeView";

    /**
     * Static, so every instance of this view shares one loaded ad; it stays null until the first
     * load succeeds.
     */
    public static NativeAd nativeExitAd;
    public FrameLayout adContainer;
    public boolean adInitialized = false;

    public Drawable ctaBackground;
    public int ctaTextColor = Color.WHITE;
    /**
     * Stays 0, which is Color.TRANSPARENT, unless set from attributes, and that value means no
     * tint is applied.
     */
    public int ratingTint;
    public MyExitNativeView(Context context) {
        super(context);
        init(null);
    }

    public MyExitNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyExitNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public static void setNativeExitAd(NativeAd nativeExitAd) {
        // Destroys the ad being replaced before storing the new one; passing null destroys the
        // stored ad and clears it.
        if (MyExitNativeView.nativeExitAd != null) MyExitNativeView.nativeExitAd.destroy();
        MyExitNativeView.nativeExitAd = nativeExitAd;
    }

    public static void updateNativeExitAd(NativeAd nativeAd){
        setNativeExitAd(nativeAd);
    }

    public static void loadNativeExitAd(Context context){
        AdLoader.Builder builder = new AdLoader.Builder(context, AdUnitIds.getNativeAdUnitId(context, AdUnitIds.NativeAdUnit.NATIVE_EXIT));
        // Each ad the loader delivers replaces the stored one through updateNativeExitAd.
        builder.forNativeAd(nativeAd -> updateNativeExitAd(nativeAd));
        // Video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public final void init(AttributeSet attrs) {
        if (AdUnitIds.adsDisabled || !NetworkUtils.isNetworkAvailable(getContext())) {
            setVisibility(GONE);
            return;
        }
        inflate(getContext(), R.layout.my_exit_native_view, this);
        adContainer = findViewById(R.id.ad_container);
        // Styled attributes exist only for XML inflation. Without them, ctaBackground stays null,
        // the text colour stays white and the rating tint stays 0.
        if (attrs != null && getContext() != null) {
            try {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.exit_native_view);
                ctaBackground = a.getDrawable(R.styleable.exit_native_view_cta_background);
                ctaTextColor = a.getColor(R.styleable.exit_native_view_cta_text_color, Color.WHITE);
                ratingTint = a.getColor(R.styleable.exit_native_view_rating_tint, Color.TRANSPARENT);
                a.recycle();
            } catch (Exception e){
                e.printStackTrace();
            }

        }
        // Runs last so the styling fields are set before populateAdView reads them.
        showNativeAd();
    }

    /**
     * Registers the asset views with the NativeAdView and copies each matching asset into its
     * view. The media view, the other asset views and the headline each sit in their own try
     * block, so a failure in one group does not stop the others.
     */
    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        try {
            adView.setMediaView(mediaView);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }catch (Exception e){
            e.printStackTrace();
        }

        // A null text asset makes its view INVISIBLE, which keeps its layout space, while a
        // missing icon below uses GONE and collapses it.
        if (adView.getBodyView() != null) {
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }
        if (adView.getCallToActionView() != null) {
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                // The cast expects the layout's call-to-action view to be an AppCompatButton; a
                // ClassCastException here reaches showNativeAd, which hides the card.
                AppCompatButton ctaBtn = ((AppCompatButton) adView.getCallToActionView());
                ctaBtn.setText(nativeAd.getCallToAction());
                if (ctaBackground != null){
                    ctaBtn.setBackground(ctaBackground);
                }
                // Always applied, so without attrs the text colour is white.
                ctaBtn.setTextColor(ctaTextColor);
            }
        }
        if (adView.getIconView() != null) {
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }
        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }
        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);

                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }
        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                // Only a non-zero tint recolors both progress layers; otherwise the RatingBar
                // keeps its theme colours.
                if (ratingTint != Color.TRANSPARENT){
                    ((RatingBar) adView.getStarRatingView()).setProgressTintList(ColorStateList.valueOf(ratingTint));
                    ((RatingBar) adView.getStarRatingView()).setSecondaryProgressTintList(ColorStateList.valueOf(ratingTint));
                }
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }
        // Binds the ad only after every asset view is registered, so the SDK can track clicks and
        // impressions on those views.
        adView.setNativeAd(nativeAd);
    }

    public final void showNativeAd(){
        if (nativeExitAd != null){
            // adContainer is null when init returned early because ads were disabled or there was
            // no network; the card is already hidden then.
            if (adContainer!=null){
                // attachToRoot is false, so the container's layout params apply but the view is
                // added only after populateAdView succeeds.
                NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.native_exit_ad_view, adContainer, false);
                if (nativeAdView!=null) {
                    adContainer.removeAllViews();
                    try {
                        populateAdView(nativeExitAd, nativeAdView);
                        adContainer.addView(nativeAdView);
                    }catch (Exception e){
                        e.printStackTrace();
                        setVisibility(GONE);
                    }
                } else {
                    setVisibility(GONE);
                }
            }
        }else {
            // No ad is stored yet, for example when loadNativeExitAd has not finished or was never
            // called.
            setVisibility(GONE);
        }
    }

}
