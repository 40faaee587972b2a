/* Stand-in for Meta Audience Network (an ad service, not rebuilt here): it loads no ad and
 * answers every load with the SDK's "no fill" error, through the same listeners the SDK uses. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What buildLoadAdConfig().withAdListener(..).build() hands to loadAd. */
public class LoadAdConfig {
    final AdListener listener;

    LoadAdConfig(AdListener listener) {
        this.listener = listener;
    }

    /** Reports "no fill" to the config's listener on the main thread. */
    void answerNoFill(Ad ad) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ad, AdError.NO_FILL));
        }
    }

    public static class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }
}
