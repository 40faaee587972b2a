/* Stand-in for Meta Audience Network (an ad service, not rebuilt here): it loads no ad and
 * answers every load with the SDK's "no fill" error, through the same listeners the SDK uses. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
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

    @Override
    public void destroy() {
    }
}
