package com.lanbenix.adsmodule;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import androidx.annotation.NonNull;

/**
 * Handles the shown slot 4 ad. On dismissal it clears the slot, reloads from slot 1 and restarts
 * the show interval, then releases the caller.
 */
public class Admob4ContentCallback extends FullScreenContentCallback {

    final Admob4LoadCallback loadCallback;

    public Admob4ContentCallback(Admob4LoadCallback admob4LoadCallback) {
        this.loadCallback = admob4LoadCallback;
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The slot is cleared and the interval restarted before the caller's callback runs, so a
        // show request made inside that callback cannot pick this ad again or skip the interval.
        loadCallback.manager.admobAd4 = null;

        loadCallback.manager.loadAdmob1(loadCallback.context);
        loadCallback.manager.lastShownTime = System.currentTimeMillis();
        if (loadCallback.manager.pendingCallback != null) {
            loadCallback.manager.pendingCallback.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        Log.e(InterstitialAdManager.getTag(), "Admob4 failed to show fullscreen content." + adError);
        // A failed show clears the slot and releases the caller, but does not reload or update
        // lastShownTime.
        loadCallback.manager.admobAd4 = null;
        if (loadCallback.manager.pendingCallback != null) {
            loadCallback.manager.pendingCallback.onAdClosed();
        }
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
