/*
 * Receives the load result for the first Admob slot. Failure clears the slot and moves on to
 * loadAdmob2. Success goes to handleLoadedAd, which stores the ad and tells the load listener.
 */
package com.lanbenix.adsmodule;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import androidx.annotation.NonNull;

public class Admob1LoadCallback extends InterstitialAdLoadCallback {

    final InterstitialAdManager manager;
    final Context context;

    Admob1LoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        manager.admobAd1 = null;
        manager.loadAdmob2(context);
        Log.d(InterstitialAdManager.getTag(), "admob1 onAdFailedToLoad: " + loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        handleLoadedAd(interstitialAd);
    }

    public void handleLoadedAd(@NonNull InterstitialAd interstitialAd) {
        manager.admobAd1 = interstitialAd;
        manager.admobAd1.setFullScreenContentCallback(new Admob1ContentCallback(this));
        // The content callback is attached before the listener hears of the load, so a listener
        // that shows the ad at once still gets dismissal handling.
        if (manager.loadListener != null)
            manager.loadListener.onLoadResult(true);
    }
}
