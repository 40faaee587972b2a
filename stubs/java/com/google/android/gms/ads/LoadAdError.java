/* Stand-in for Google Mobile Ads (play-services-ads does not resolve here): it loads no ad and
 * answers every request with "no fill", through the same callbacks the SDK uses. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Posts "no fill" to the main thread, as the SDK reports a request that found no ad. */
    public static void postNoFill(AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }
}
