/* Stand-in for Google Mobile Ads (play-services-ads does not resolve here): it loads no ad and
 * answers every request with "no fill", through the same callbacks the SDK uses. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
