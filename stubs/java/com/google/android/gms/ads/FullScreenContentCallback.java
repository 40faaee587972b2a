/* Stand-in for Google Mobile Ads (play-services-ads does not resolve here): it loads no ad and
 * answers every request with "no fill", through the same callbacks the SDK uses. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
