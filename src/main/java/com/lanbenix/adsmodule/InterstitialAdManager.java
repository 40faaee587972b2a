/*
 * Holds one interstitial ad per source, five Admob slots and one Facebook ad, loads them through a
 * fallback chain, and shows the first ready one on request. A sweep starts at slot 1 and moves to
 * the next source only when the current one has an empty unit id or fails, so it stops at the
 * first success or after slot 5. showInterstitialAd stores the caller's CloseListener in
 * pendingCallback, and the ad callbacks later read that public state to restart the interval,
 * begin a new sweep and release the caller.
 */
package com.lanbenix.adsmodule;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdManager {

    public interface CloseListener {
        void onAdClosed();
    }

    /**
     * Only Admob load successes call this, always with true; Facebook loads and load failures
     * never do.
     */
    public interface LoadListener {
        void onLoadResult(boolean success);
    }

    public interface ShowAction {
        void execute();
    }

    public static final String TAG = "c";
    public static InterstitialAdManager instance;
    public LoadListener loadListener;
    public com.google.android.gms.ads.interstitial.InterstitialAd admobAd1, admobAd2, admobAd3, admobAd4, admobAd5;
    public com.facebook.ads.InterstitialAd facebookAd;
    public InterstitialAdListener facebookListener;

    /**
     * Set on each dismissal. Because it starts at 0, the first showInterstitialAd passes the
     * interval check: now minus 0 far exceeds showIntervalMillis.
     */
    public long lastShownTime = 0;
    public long showIntervalMillis = 20000; // 20 giây
    /**
     * Pause in milliseconds during which showAfterDelay shows a loading indicator before the ad; 0
     * skips the indicator and shows at once.
     */
    public long delayMillis = 500;
    /**
     * Close listener of the latest show request. Ad callbacks call it on dismissal or show
     * failure, and it is never cleared afterwards.
     */
    public CloseListener pendingCallback;
    public boolean ready = false;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public InterstitialAdManager() {

    }

    /**
     * Shows the slot 1 ad only while the app is in the foreground. Otherwise, or if show throws,
     * the caller is released directly instead of through the content callback.
     */
    private void showAdmob1(Activity activity, CloseListener closeListener) {
        if (AdsApplication.isForeground) {
            try {
                admobAd1.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
                closeListener.onAdClosed();
            }
        } else {
            closeListener.onAdClosed();
        }
    }

    private void showAdmob2(Activity activity, CloseListener closeListener) {
        if (AdsApplication.isForeground) {
            try {
                admobAd2.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
                closeListener.onAdClosed();
            }
        } else {
            closeListener.onAdClosed();
        }
    }

    /**
     * Unlike the Admob variants, nothing here catches an exception from show. The listener
     * argument is used only when the app is in the background.
     */
    private void showFacebookAd(CloseListener closeListener) {
        if (AdsApplication.isForeground) {
            facebookAd.show();
        } else {
            closeListener.onAdClosed();
        }
    }

    private void showAdmob3(Activity activity, CloseListener closeListener) {
        if (AdsApplication.isForeground) {
            try {
                admobAd3.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
                closeListener.onAdClosed();
            }
        } else {
            closeListener.onAdClosed();
        }
    }

    private void showAdmob4(Activity activity, CloseListener closeListener) {
        if (AdsApplication.isForeground) {
            try {
                admobAd4.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
                closeListener.onAdClosed();
            }
        } else {
            closeListener.onAdClosed();
        }
    }

    private void showAdmob5(Activity activity, CloseListener closeListener) {
        if (AdsApplication.isForeground) {
            try {
                admobAd5.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
                closeListener.onAdClosed();
            }
        } else {
            closeListener.onAdClosed();
        }
    }

    /**
     * True only when strictly between 10 and 39 seconds have passed since lastShownTime, using
     * fixed bounds rather than showIntervalMillis. With lastShownTime 100000, now 115000 gives
     * elapsed 15000, which is true; now 140000 gives 40000, which is false.
     */
    public boolean isWithinShowWindow() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastShownTime;
        return elapsed > 10000 && elapsed < 39000;
    }

    /**
     * Starts the first load sweep. It does nothing when ads are disabled or slot 1 already holds
     * an ad, so repeat calls are skipped while a slot 1 ad is waiting.
     */
    public void init(Context context) {
        Log.d(TAG, "init: " + AdUnitIds.adsDisabled);
        if (AdUnitIds.adsDisabled)
            return;

        if (admobAd1 != null)
            return;
        this.ready = false;
        // The Facebook ad object is created only for a non-empty unit id. While it stays null,
        // loadFacebookAd skips straight to slot 3 and the show cascade ignores Facebook.
        String adUnitId = AdUnitIds.getFullAdUnitId(context, AdUnitIds.FullAdUnit.FULL_FACEBOOK_1);
        if (!adUnitId.equals("")) {
            facebookAd = new com.facebook.ads.InterstitialAd(context, adUnitId);
        }
        // The listener must exist before loadAdmob1 runs, because a sweep that fails through slots
        // 1 and 2 reaches loadFacebookAd, which attaches facebookListener to the load.
        initFacebookListener(context);
        loadAdmob1(context);
    }


    // Sources are tried in order: Admob 1, Admob 2, Facebook, Admob 3, Admob 4, Admob 5.
    public final void loadAdmob1(Context context) {
        // An empty unit id skips this source without a network load and passes on at once. A run
        // of empty ids is therefore walked through synchronously in one call.
        String adUnitId = AdUnitIds.getFullAdUnitId(context, AdUnitIds.FullAdUnit.FULL_ADMOB_1);

        if (adUnitId.equals("")) {
            admobAd1 = null;
            loadAdmob2(context);
        } else {
            InterstitialAd.load(context, adUnitId,
                    new AdRequest.Builder().build(),
                    new Admob1LoadCallback(this, context));
        }
    }

    public final void loadAdmob2(Context context) {
        String adUnitId2 = AdUnitIds.getFullAdUnitId(context, AdUnitIds.FullAdUnit.FULL_ADMOB_2);

        if (adUnitId2.equals("")) {
            admobAd2 = null;
            loadFacebookAd(context);
        } else {
            InterstitialAd.load(context, adUnitId2,
                    new AdRequest.Builder().build(),
                    new Admob2LoadCallback(this, context));
        }
    }

    public final void loadAdmob3(Context context) {
        String adUnitId3 = AdUnitIds.getFullAdUnitId(context, AdUnitIds.FullAdUnit.FULL_ADMOB_3);

        if (adUnitId3.equals("")) {
            admobAd3 = null;
            loadAdmob4(context);
        } else {
            InterstitialAd.load(context, adUnitId3,
                    new AdRequest.Builder().build(),
                    new Admob3LoadCallback(this, context));
        }
    }

    public final void loadAdmob4(Context context) {
        String adUnitId4 = AdUnitIds.getFullAdUnitId(context, AdUnitIds.FullAdUnit.FULL_ADMOB_4);

        if (adUnitId4.equals("")) {
            admobAd4 = null;
            loadAdmob5(context);
        } else {
            InterstitialAd.load(context, adUnitId4,
                    new AdRequest.Builder().build(),
                    new Admob4LoadCallback(this, context));
        }
    }

    public final void loadAdmob5(Context context) {
        String adUnitId5 = AdUnitIds.getFullAdUnitId(context, AdUnitIds.FullAdUnit.FULL_ADMOB_5);

        if (adUnitId5.equals("")) {
            admobAd5 = null;
        } else {
            InterstitialAd.load(context, adUnitId5,
                    new AdRequest.Builder().build(),
                    new Admob5LoadCallback(this, context));
        }
    }

    public final void loadFacebookAd(Context context) {

        // With a Facebook ad object, the load result arrives in facebookListener, whose onError
        // continues at slot 3. Without one, the chain moves to slot 3 directly.
        if (facebookAd != null) {
            facebookAd.loadAd(facebookAd.buildLoadAdConfig().withAdListener(facebookListener).build());
        } else {
            loadAdmob3(context);
        }
    }

    /**
     * Shows the first ready ad in source order, or releases the caller at once. Example with
     * showIntervalMillis 20000: if the last dismissal was at 100000 and this call comes at 115000,
     * 15000 is not above 20000, so no ad is shown; at 121000 the ad path is taken.
     */
    public void showInterstitialAd(Activity activity, CloseListener closeListener) {

        if (isAdAvailable()) {
            long now = System.currentTimeMillis();
            Log.d(TAG, "showInterstitialAd: " + now);
            if (now - lastShownTime > showIntervalMillis) {
                // The listener is stored before the show so the slot's content callback or the
                // Facebook listener can release this caller when the ad closes. closeListener is
                // also passed down for the background and exception paths.
                this.pendingCallback = closeListener;
                if (admobAd1 != null) {
                    showAfterDelay(activity, () -> {
                        showAdmob1(activity, closeListener);
                    });
                } else if (admobAd2 != null) {
                    showAfterDelay(activity, () -> {
                        showAdmob2(activity, closeListener);
                    });
                } else if (facebookAd != null && facebookAd.isAdLoaded() && !facebookAd.isAdInvalidated()) {
                    showAfterDelay(activity, () -> {
                        showFacebookAd(closeListener);
                    });
                } else if (admobAd3 != null) {
                    showAfterDelay(activity, () -> {
                        showAdmob3(activity, closeListener);
                    });
                } else if (admobAd4 != null) {
                    showAfterDelay(activity, () -> {
                        showAdmob4(activity, closeListener);
                    });
                } else if (admobAd5 != null) {
                    showAfterDelay(activity, () -> {
                        showAdmob5(activity, closeListener);
                    });
                } else {
                    closeListener.onAdClosed();
                }
            } else {
                closeListener.onAdClosed();
            }

        } else {
            // With nothing loaded, the caller goes on at once, and a fresh sweep from slot 1
            // starts unless ads are disabled, using the activity as the load context.
            closeListener.onAdClosed();


            if (!AdUnitIds.adsDisabled) {
                loadAdmob1(activity);
            }
        }

    }

    /**
     * Runs action at once when delayMillis is 0. Otherwise it starts a LoadingIndicator, waits
     * delayMillis and then runs the action. If the indicator cannot start, the action runs
     * immediately without waiting.
     */
    public final void showAfterDelay(Context context, ShowAction action) {
        if (delayMillis == 0) {
            action.execute();
        } else {
            LoadingIndicator loadingIndicator = new LoadingIndicator(context);
            try {
                loadingIndicator.start();
            } catch (Exception e) {
                e.printStackTrace();
                action.execute();
                return;
            }
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingIndicator.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    action.execute();
                }
            }, delayMillis);
        }
    }

    /**
     * Returns false whenever ads are disabled, and otherwise true if any slot holds an ad. It
     * checks neither the show interval nor Facebook invalidation; showInterstitialAd handles both.
     */
    public final boolean isAdAvailable() {
        if (AdUnitIds.adsDisabled)
            return false;
        return admobAd1 != null
                || admobAd2 != null
                || (facebookAd != null && facebookAd.isAdLoaded())
                || admobAd3 != null
                || admobAd4 != null
                || admobAd5 != null;
    }


    public static String getTag() {
        return TAG;
    }


    public long getLastShownTime() {
        return lastShownTime;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public long getShowIntervalMillis() {
        return showIntervalMillis;
    }

    public final void initFacebookListener(Context context) {
        facebookListener = new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {


            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e(getTag(), "Interstitial ad failed to load: " + adError.getErrorMessage());

                loadAdmob3(context);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                Log.e(getTag(), "Interstitial ad dismissed.");
                loadAdmob1(context);

                lastShownTime = System.currentTimeMillis();
                // The caller's callback runs after the reload starts and the interval timestamp
                // is set.
                if (pendingCallback != null) {
                    pendingCallback.onAdClosed();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

                Log.e(getTag(), "Interstitial ad displayed.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setShowIntervalMillis(long showIntervalMillis) {
        this.showIntervalMillis = showIntervalMillis;
    }
}
