/*
 * Receives the load result for the fourth Admob slot. Failure clears the slot and moves on to
 * loadAdmob5, the last source. Success stores the ad, attaches an Admob4ContentCallback built from
 * this callback, and reports true to any load listener.
 */
package com.lanbenix.adsmodule;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import androidx.annotation.NonNull;

public class Admob4LoadCallback extends InterstitialAdLoadCallback {

    final Context context;
    final InterstitialAdManager manager;

    Admob4LoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }


    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        manager.admobAd4 = null;
        // The context kept from the loadAdmob4 call is passed on, so the whole fallback chain
        // loads with the context the sweep began with.
        manager.loadAdmob5(context);
        Log.d(InterstitialAdManager.getTag(), "admob4 onAdFailedToLoad: " + loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        handleLoadedAd(interstitialAd);
    }

    public void handleLoadedAd(@NonNull InterstitialAd interstitialAd) {
        manager.admobAd4 = interstitialAd;
        manager.admobAd4.setFullScreenContentCallback(new Admob4ContentCallback(this));
        if (manager.loadListener != null)
            manager.loadListener.onLoadResult(true);
    }

}
