package com.lanbenix.adsmodule;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import h0.o0_2;
import h0.q0_2;

/**
 * Tracks the last started activity and foreground state so an app-open ad can be shown on return
 * to the app.
 */
public class AdsApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver{

    public static boolean isForeground;
    public Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner calls onStart and onStop when the whole app enters or leaves the
        // foreground, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().a(this);
    }

    @Override
    public void onStart(@o0_2 LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        Handler handler = new Handler(Looper.getMainLooper());
        // showAd runs 500 ms later on the main thread and reads currentActivity then, not now; it
        // may still be null.
        handler.postDelayed(this::showAd, 500L);
        // Set at once, before the delayed ad attempt runs.
        isForeground = true;
    }

    @Override
    public void onStop(@o0_2 LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        isForeground = false;
    }

    private void showAd() {
        AppOpenAdManager.getInstance().showAd(currentActivity, null);
    }

    @Override
    public void a(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.a(owner);
    }

    @Override
    public void b(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.b(owner);
    }

    @Override
    public void c(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.c(owner);
    }

    @Override
    public void onActivityCreated(@o0_2 Activity activity, @q0_2 Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@o0_2 Activity activity) {
        // Activities started while an app-open ad is on screen are not recorded, so the ad does
        // not become currentActivity.
        if (!AppOpenAdManager.getInstance().isShowingAd){
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@o0_2 Activity activity) {

    }

    @Override
    public void onActivityPaused(@o0_2 Activity activity) {

    }

    @Override
    public void onActivityStopped(@o0_2 Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@o0_2 Activity activity, @o0_2 Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@o0_2 Activity activity) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
}
