/* Stand-in for Meta Audience Network (an ad service, not rebuilt here): it loads no ad and
 * answers every load with the SDK's "no fill" error, through the same listeners the SDK uses. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadAdConfig.Builder buildLoadAdConfig() {
        return new LoadAdConfig.Builder();
    }

    @Override
    public void loadAd(LoadAdConfig config) {
        config.answerNoFill(this);
    }

    @Override
    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
    }
}
