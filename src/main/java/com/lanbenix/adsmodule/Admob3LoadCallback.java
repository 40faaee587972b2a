/*
 * Receives the load result for the third Admob slot, which is reached after the Facebook step.
 * Failure clears the slot and moves on to loadAdmob4. Success stores the ad with an
 * Admob3ContentCallback attached and notifies the load listener.
 */
package com.lanbenix.adsmodule;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import androidx.annotation.NonNull;

public class Admob3LoadCallback extends InterstitialAdLoadCallback {

    final Context context;
    final InterstitialAdManager manager;

    Admob3LoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }


    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        manager.admobAd3 = null;
        manager.loadAdmob4(context);
        Log.d(InterstitialAdManager.getTag(), "admob3 onAdFailedToLoad: " + loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        handleLoadedAd(interstitialAd);
    }

    public void handleLoadedAd(@NonNull InterstitialAd interstitialAd) {
        manager.admobAd3 = interstitialAd;
        manager.admobAd3.setFullScreenContentCallback(new Admob3ContentCallback(this));
        // Only success notifies the listener; a failure is logged and passed down the chain
        // without any onLoadResult(false).
        if (manager.loadListener != null)
            manager.loadListener.onLoadResult(true);
    }

}
