/*
 * Handles full-screen events for the ad in the third Admob slot, which the chain loads only after
 * the first two Admob sources and the Facebook step fail or are skipped. A dismissal reloads from
 * slot 1, so the next sweep refills slot 3 only if those earlier sources fail again.
 */
package com.lanbenix.adsmodule;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import androidx.annotation.NonNull;

/**
 * Handles the shown slot 3 ad. On dismissal it clears the slot, reloads from slot 1 and restarts
 * the show interval, then releases the caller.
 */
public class Admob3ContentCallback extends FullScreenContentCallback {

    final Admob3LoadCallback loadCallback;

    public Admob3ContentCallback(Admob3LoadCallback admob3LoadCallback) {
        this.loadCallback = admob3LoadCallback;
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.admobAd3 = null;
        loadCallback.manager.loadAdmob1(loadCallback.context);
        loadCallback.manager.lastShownTime = System.currentTimeMillis();
        if (loadCallback.manager.pendingCallback != null) {
            loadCallback.manager.pendingCallback.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        Log.e(InterstitialAdManager.getTag(), "Admob3 failed to show fullscreen content." + adError);
        // The failure path releases the caller without reloading or touching lastShownTime.
        loadCallback.manager.admobAd3 = null;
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
