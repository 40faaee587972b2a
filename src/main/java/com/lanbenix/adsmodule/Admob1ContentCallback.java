/*
 * Reacts to full-screen events of the ad in the manager's first Admob slot. It reaches the manager
 * and the context through the Admob1LoadCallback that attached it. Only dismissal and show failure
 * do anything; click, impression and showed events are ignored.
 */
package com.lanbenix.adsmodule;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import androidx.annotation.NonNull;

/**
 * Handles the shown slot 1 ad. On dismissal it clears the slot, reloads from slot 1 and restarts
 * the show interval, then releases the caller.
 */
public class Admob1ContentCallback extends FullScreenContentCallback {

    final Admob1LoadCallback loadCallback;

    public Admob1ContentCallback(Admob1LoadCallback admob1LoadCallback) {
        this.loadCallback = admob1LoadCallback;
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.admobAd1 = null;
        loadCallback.manager.loadAdmob1(loadCallback.context);
        loadCallback.manager.lastShownTime = System.currentTimeMillis();
        if (loadCallback.manager.pendingCallback != null) {
            loadCallback.manager.pendingCallback.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        Log.e(InterstitialAdManager.getTag(), "Admob1 failed to show fullscreen content." + adError);
        // A show failure clears the slot and releases the caller, but it starts no reload and
        // leaves lastShownTime alone. The interval is not restarted, and this slot stays empty
        // until a later load sweep refills it.
        loadCallback.manager.admobAd1 = null;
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
