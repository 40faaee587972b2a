/*
 * Shows one banner ad by trying up to four sources in a fixed order until one loads: a Facebook
 * Audience Network banner, then three AdMob banners. init builds all the views and listeners. Each
 * listener's failure callback starts the next load, and each success clears the container and adds
 * the view that loaded, so the container holds at most one banner. If the last AdMob view fails,
 * or ads are disabled, or there is no network, the whole view is hidden. destroyAds releases
 * whichever ad views init created.
 */
package com.lanbenix.adsmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.network.NetworkUtils;

import androidx.annotation.NonNull;

public class MyBannerView extends FrameLayout {

    public static final String TAG = "MyBannerView";

    /**
     * Holds the banner that loaded; it stays null when init returns early.
     */
    public FrameLayout container;
    public com.facebook.ads.AdView facebookBannerView;
    public AdView adMobView1;
    public AdView adMobView2;
    public AdView adMobView3;
    public AdListener facebookListener;

    public MyBannerView(Context context) {
        super(context);
        init(null);
    }

    public MyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Example: a screen 1080 pixels wide at density 2.75 gives 1080 / 2.75 = 392.7, which is
     * truncated to 392 dp. Any exception falls back to the fixed SMART_BANNER size.
     */
    private AdSize getAdSize() {
        try {
            // The screen width in dp is used as the ad width.
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            float widthPixels = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
        }catch (Exception e){
            e.printStackTrace();
        }
        return AdSize.SMART_BANNER;
    }

    public final void init(AttributeSet attrs) {
        // Returning here leaves every ad field null, which destroyAds checks before destroying
        // anything.
        if (AdUnitIds.adsDisabled || !NetworkUtils.isNetworkAvailable(getContext())){
            setVisibility(GONE);
            return;
        }
        inflate(getContext(), R.layout.my_banner_view, this);
        container = findViewById(R.id.ad_container);

        /**
         * initiate Facebook Ad
         */
        String facebookAdUnitId = AdUnitIds.getBannerAdUnitId(getContext(), AdUnitIds.BannerAdUnit.BANNER_FAN_1);
        facebookBannerView = new com.facebook.ads.AdView(getContext(), facebookAdUnitId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        /**
         * initiate AdMob Ad
         */
        adMobView1 = new AdView(getContext());
        // Each AdMob view gets its own size, computed from the current screen width.
        adMobView1.setAdSize(getAdSize());
        adMobView1.setAdUnitId(AdUnitIds.getBannerAdUnitId(getContext(), AdUnitIds.BannerAdUnit.BANNER_ADMOB_1));
        adMobView2 = new AdView(getContext());
        adMobView2.setAdSize(getAdSize());
        adMobView2.setAdUnitId(AdUnitIds.getBannerAdUnitId(getContext(), AdUnitIds.BannerAdUnit.BANNER_ADMOB_2));

        adMobView3 = new AdView(getContext());
        adMobView3.setAdSize(getAdSize());
        adMobView3.setAdUnitId(AdUnitIds.getBannerAdUnitId(getContext(), AdUnitIds.BannerAdUnit.BANNER_ADMOB_3));

        /**
         * Create AdListener of Facebook.
         */
        facebookListener = new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                container.removeAllViews();
                container.addView(facebookBannerView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Any Facebook error moves the chain on to the first AdMob view.
                loadAdMobView1();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        /**
         * set AdListener of AdMob
         */
        adMobView1.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                container.removeAllViews();
                container.addView(adMobView1);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                loadAdMobView2();
            }
        });
        adMobView2.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdLoaded() {
                container.removeAllViews();
                container.addView(adMobView2);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                loadAdMobView3();
            }
        });

        adMobView3.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdLoaded() {
                container.removeAllViews();
                container.addView(adMobView3);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // This is the end of the chain: no source filled, so the whole view collapses.
                setVisibility(GONE);
            }
        });
        // An empty Facebook unit id skips straight to AdMob and sends no Facebook request,
        // although the Facebook view was still constructed above.
        if (facebookAdUnitId.equals("")){
            loadAdMobView1();
        }else {
            loadFacebookAd();
        }
    }


    public final void loadFacebookAd(){
        // Builds a fresh load config on each call so that facebookListener receives the result of
        // this load.
        facebookBannerView.loadAd(facebookBannerView.buildLoadAdConfig().withAdListener(facebookListener).build());
    }

    public final void loadAdMobView1(){
        // Each AdMob load uses a new default request with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView1.loadAd(adRequest);
    }
    public final void loadAdMobView2(){
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView2.loadAd(adRequest);
    }
    public final void loadAdMobView3(){
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView3.loadAd(adRequest);
    }

    public void destroyAds(){
        if (facebookBannerView!=null){
            facebookBannerView.destroy();
        }
        // The three AdMob views are created together in init, so a non-null first view means the
        // other two exist as well.
        if (adMobView1!=null){
            adMobView1.destroy();
            adMobView2.destroy();
            adMobView3.destroy();
        }
    }
}
