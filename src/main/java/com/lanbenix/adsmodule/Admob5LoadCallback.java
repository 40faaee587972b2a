/*
 * Receives the load result for the fifth Admob slot, the end of the fallback chain. A failure here
 * only clears the slot and logs. No further load starts until something calls loadAdmob1 again,
 * such as a dismissal or a showInterstitialAd call that finds no ad.
 */
package com.lanbenix.adsmodule;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import androidx.annotation.NonNull;

public class Admob5LoadCallback extends InterstitialAdLoadCallback {

    final Context context;
    final InterstitialAdManager manager;

    Admob5LoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }


    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        manager.admobAd5 = null;

        Log.d(InterstitialAdManager.getTag(), "admob5 onAdFailedToLoad: " + loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        handleLoadedAd(interstitialAd);
    }

    public void handleLoadedAd(@NonNull InterstitialAd interstitialAd) {
        // Overwrites any ad already held in slot 5.
        manager.admobAd5 = interstitialAd;
        manager.admobAd5.setFullScreenContentCallback(new Admob5ContentCallback(this));
        if (manager.loadListener != null)
            manager.loadListener.onLoadResult(true);
    }

}
