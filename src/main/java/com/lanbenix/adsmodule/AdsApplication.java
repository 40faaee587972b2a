/*
 * Tracks whether the process is in the foreground and which activity started most recently, and
 * asks AppOpenAdManager to show an ad each time the whole process returns to the foreground.
 * onCreate registers this one object both for per-activity callbacks, which update
 * currentActivity, and as a process lifecycle observer, whose onStart and onStop flip the static
 * isForeground flag. currentActivity is not replaced while the ad manager reports an ad showing,
 * so activities started during that time do not become the target.
 */
package com.lanbenix.adsmodule;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdsApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver{

    /**
     * Static so other classes can read it without the Application instance; it is true between the
     * process's onStart and onStop.
     */
    public static boolean isForeground;
    public Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        Handler handler = new Handler(Looper.getMainLooper());
        // The runnable reads currentActivity when it runs half a second later, not when it is
        // posted, so an activity started within that window becomes the target.
        handler.postDelayed(this::showAd, 500L);
        isForeground = true;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        isForeground = false;
    }

    private void showAd() {
        AppOpenAdManager.getInstance().showAd(currentActivity, null);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (!AppOpenAdManager.getInstance().isShowing){
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
}
