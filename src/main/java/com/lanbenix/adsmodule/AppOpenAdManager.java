/*
 * Loads and shows one app-open ad at a time through a shared instance that is created on first
 * use. loadAd drops any held ad and starts loading from the first open ad unit; a failed load
 * moves on to the second unit and then the third. showAd displays the held ad unless one is
 * already on screen or the minimum interval tracked by InterstitialAdManager has not passed. After
 * the ad closes or fails to show, it reloads from the first unit so that an ad is ready for the
 * next call.
 */
package com.lanbenix.adsmodule;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenAdManager {
    public static final String TAG = "b";
    public boolean isShowing = false;
    /**
     * Set before the load request and cleared in both load callbacks, so it blocks duplicate
     * requests while one is in flight.
     */
    public boolean isLoading = false;

    public AppOpenAd appOpenAd;
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until a load completes.
     */
    public long loadTime = 0;

    public static AppOpenAdManager instance;

    public static AppOpenAdManager getInstance() {

        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        return instance;
    }

    public void loadAd(Context context) {
        // Clearing the held ad makes isLoaded false, so the guard in loadAppOpenAd lets a new
        // request through unless one is already loading.
        if (appOpenAd != null) {
            appOpenAd = null;
        }

        String id = AdUnitIds.getOpenAdUnitId(context, AdUnitIds.OpenAdUnit.OPEN_ADMOB_1);
        if (!id.equals(""))
            loadAppOpenAd(context, id);
    }

    public final void loadAppOpenAd(Context context, final String adUnitId) {
        if (AdUnitIds.adsDisabled || isLoading || isLoaded()) return;
        isLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                context,
                adUnitId,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull com.google.android.gms.ads.appopen.AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        isLoading = false;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        isLoading = false;
                        // Fall back to the next ad unit in the chain
                        if (adUnitId.equals(AdUnitIds.getOpenAdUnitId(context, AdUnitIds.OpenAdUnit.OPEN_ADMOB_1))) {
                            loadAppOpenAd(context, AdUnitIds.getOpenAdUnitId(context, AdUnitIds.OpenAdUnit.OPEN_ADMOB_2));
                        } else if (adUnitId.equals(AdUnitIds.getOpenAdUnitId(context, AdUnitIds.OpenAdUnit.OPEN_ADMOB_2))) {
                            // A failure on the third unit matches neither branch, so the chain
                            // ends there and no ad is held until the next load call.
                            loadAppOpenAd(context, AdUnitIds.getOpenAdUnitId(context, AdUnitIds.OpenAdUnit.OPEN_ADMOB_3));
                        }
                    }
                });
    }

    public boolean isLoaded() {
        return appOpenAd != null;
    }

    public void showAd(final Activity activity, InterstitialAdManager.CloseListener closeListener) {
        // Returns without calling this closeListener while another ad is on screen.
        if (isShowing) return;
        long intervalTime = System.currentTimeMillis() - InterstitialAdManager.getInstance().getLastShownTime();
        // The interval is shared with interstitial ads. For example, with a 30000 ms interval and
        // the last full-screen ad shown 10000 ms ago, 10000 < 30000, so no ad is shown and the
        // listener is called at once.
        if (intervalTime < InterstitialAdManager.getInstance().getShowIntervalMillis()) {
            if (closeListener != null) closeListener.onAdClosed();
            return;
        }
        if (appOpenAd != null) {
            // The callback is attached before show so that both dismissal and show failure are
            // handled. Each handler clears the held ad and isShowing before reloading; otherwise
            // isLoaded would stay true and the reload guard would skip the request.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            appOpenAd = null;
                            isShowing = false;
                            if (closeListener != null) closeListener.onAdClosed();
                            loadAppOpenAd(activity, AdUnitIds.getOpenAdUnitId(activity, AdUnitIds.OpenAdUnit.OPEN_ADMOB_1));
                            // Only a dismissed ad restarts the shared interval; a failed show
                            // leaves the last shown time unchanged.
                            InterstitialAdManager.getInstance().setLastShownTime(System.currentTimeMillis());
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            appOpenAd = null;
                            isShowing = false;
                            if (closeListener != null) closeListener.onAdClosed();
                            loadAppOpenAd(activity, AdUnitIds.getOpenAdUnitId(activity, AdUnitIds.OpenAdUnit.OPEN_ADMOB_1));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });

            if (!AdUnitIds.adsDisabled) {
                isShowing = true;
                appOpenAd.show(activity);
            } else {
                if (closeListener != null) closeListener.onAdClosed();
            }
        } else {
            if (closeListener != null) closeListener.onAdClosed();
            loadAppOpenAd(activity, AdUnitIds.getOpenAdUnitId(activity, AdUnitIds.OpenAdUnit.OPEN_ADMOB_1));
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns true if the ad was loaded less than the given number of hours ago.
     */
    public final boolean wasLoadedWithinHours(long timeToExpire) {
        // For example, with timeToExpire 4 the limit is 14,400,000 ms, so an ad loaded three hours
        // ago (10,800,000 ms) gives true. While loadTime is still 0, the difference is the full
        // epoch time, so the result is false for any small hour count.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * timeToExpire));
    }

}
