/* Stand-in for Meta Audience Network (an ad service, not rebuilt here): it loads no ad and
 * answers every load with the SDK's "no fill" error, through the same listeners the SDK uses. */
package com.facebook.ads;

public interface Ad {
    void loadAd(LoadAdConfig config);

    boolean isAdLoaded();

    void destroy();
}
