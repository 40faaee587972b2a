/* Stand-in for Meta Audience Network (an ad service, not rebuilt here): it loads no ad and
 * answers every load with the SDK's "no fill" error, through the same listeners the SDK uses. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
