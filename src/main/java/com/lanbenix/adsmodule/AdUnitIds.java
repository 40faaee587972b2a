/*
 * Maps each ad slot constant to an ad unit ID read from the app's string resources, supplies the
 * app ID, and holds a shared switch that turns ads off. Each getter switches on the requested
 * constant and resolves the matching resource through the given Context. If the lookup fails, the
 * getter returns an empty string instead of throwing, so callers test for "" rather than catching
 * exceptions. AppOpenAdManager reads the open-ad IDs and the adsDisabled flag from here.
 */
package com.lanbenix.adsmodule;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public class AdUnitIds {
    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced through set but not added
     * or removed.
     */
    public static final List<String> TEST_DEVICE_IDS = Arrays.asList("227C2BA835ED5E858782816459EB2E4A",
            "1623914463AC7D698A10B3333F6BEA65","CD6CF264B4A13929410F3DEEE5AB4619","1F6B279531F3CC4A10D4A0DF01F81864");
    /**
     * This flag is static and mutable, so one write affects every caller in the process.
     * AppOpenAdManager checks it before loading and again before showing, so setting it to true
     * also blocks an ad that is already loaded.
     */
    public static boolean adsDisabled =  false;

    /**
     * Each constant has a matching case in getBannerAdUnitId. A constant added here without a case
     * falls to the default branch and yields an empty ID.
     */
    public enum BannerAdUnit {
        BANNER_ADMOB_1,
        BANNER_ADMOB_2,
        BANNER_ADMOB_3,
        BANNER_FAN_1
    }

    public enum FullAdUnit {
        FULL_ADMOB_1,
        FULL_ADMOB_2,
        FULL_ADMOB_3,
        FULL_ADMOB_4,
        FULL_ADMOB_5,
        FULL_FACEBOOK_1
    }

    public enum NativeAdUnit {
        NATIVE_ADMOB_1,
        NATIVE_ADMOB_2,
        NATIVE_ADMOB_3,
        NATIVE_EXIT,
        NATIVE_FAN_1
    }

    public enum OpenAdUnit {
        OPEN_ADMOB_1,
        OPEN_ADMOB_2,
        OPEN_ADMOB_3
    }

    @NonNull
    public static String getBannerAdUnitId(Context context, BannerAdUnit bannerAdUnit) {
        try {
            switch (bannerAdUnit) {
                case BANNER_ADMOB_1:
                    return context.getString(R.string.bannerAdmob1);
                case BANNER_ADMOB_2:
                    return context.getString(R.string.bannerAdmob2);
                case BANNER_ADMOB_3:
                    return context.getString(R.string.bannerAdmob3);
                case BANNER_FAN_1:
                    return context.getString(R.string.bannerFan1);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }
    @NonNull
    public static String getFullAdUnitId(Context context, FullAdUnit fullAdUnit) {
        try {
            switch (fullAdUnit) {
                case FULL_ADMOB_1:
                    return context.getString(R.string.fullAdmob1);
                case FULL_ADMOB_2:
                    return context.getString(R.string.fullAdmob2);
                case FULL_ADMOB_3:
                    return context.getString(R.string.fullAdmob3);
                case FULL_ADMOB_4:
                    return context.getString(R.string.fullAdmob4);
                case FULL_ADMOB_5:
                    return context.getString(R.string.fullAdmob5);
                case FULL_FACEBOOK_1:
                    return context.getString(R.string.fullFacebook1);
            }
        } catch (Exception e) {
            return "";
        }

        return "";
    }

    @NonNull
    public static String getNativeAdUnitId(Context context, NativeAdUnit nativeAdUnit) {
        try {
            switch (nativeAdUnit) {
                case NATIVE_ADMOB_1:
                    return context.getString(R.string.nativeAdmob1);
                case NATIVE_ADMOB_2:
                    return context.getString(R.string.nativeAdmob2);
                case NATIVE_ADMOB_3:
                    return context.getString(R.string.nativeAdmob3);
                case NATIVE_EXIT:
                    return context.getString(R.string.nativeExit);
                case NATIVE_FAN_1:
                    return context.getString(R.string.nativeFan1);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }


    @NonNull
    public static String getOpenAdUnitId(Context context, OpenAdUnit openAdUnit) {
        try {
            switch (openAdUnit) {
                case OPEN_ADMOB_1:
                    return context.getString(R.string.openAdmob1);
                case OPEN_ADMOB_2:
                    return context.getString(R.string.openAdmob2);
                case OPEN_ADMOB_3:
                    return context.getString(R.string.openAdmob3);
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static String getAppId(Context context) {
        try {
            return context.getString(R.string.appId);
        } catch (Exception e) {
            return "";
        }
    }
}
