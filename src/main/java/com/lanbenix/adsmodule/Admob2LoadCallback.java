/*
 * Receives the load result for the second Admob slot. Failure clears the slot and moves on to
 * loadFacebookAd, which falls through to slot 3 when no Facebook ad object exists. Success stores
 * the ad, wires an Admob2ContentCallback to it and reports true.
 */
package com.lanbenix.adsmodule;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import androidx.annotation.NonNull;

public class Admob2LoadCallback extends InterstitialAdLoadCallback {

    final InterstitialAdManager manager;
    final Context context;

    Admob2LoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // The slot is emptied even if it still held an earlier ad; a successful load would replace
        // that ad too.
        manager.admobAd2 = null;
        manager.loadFacebookAd(context);
        Log.d(InterstitialAdManager.getTag(), "admob2 onAdFailedToLoad: " + loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        handleLoadedAd(interstitialAd);
    }

    public void handleLoadedAd(@NonNull InterstitialAd interstitialAd) {
        manager.admobAd2 = interstitialAd;
        manager.admobAd2.setFullScreenContentCallback(new Admob2ContentCallback(this));
        if (manager.loadListener != null)
            manager.loadListener.onLoadResult(true);

    }
}
