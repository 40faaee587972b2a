/*
 * Initializes process-wide helpers when the application is created and changes how the
 * AdsApplication base reacts when the app comes to the foreground. The init calls in onCreate run
 * in order on the main thread before any activity is created.
 */
package com.telretor.ghostphoto

import androidx.lifecycle.LifecycleOwner
import app.content.PrefStore
import app.content.StickerAssets
import app.network.NetworkUtils
import app.prefs.PrefsManager
import app.util.ContextManager
import app.util.ResourceManager
import com.lanbenix.adsmodule.AdsApplication
import com.telretor.ghostphoto.ui.SplashActivity
import piemods.Protect

class App : AdsApplication() {

    companion object {
        /**
         * Runs once when the App class is initialized, before any App instance exists.
         */
        init { Protect.initDcc() }
    }

    override fun onCreate() {
        super.onCreate()

        ResourceManager.initFirebase(this)
        PrefsManager.getInstance().init(this)
        app.util.PrefsManager.getInstance().init(this)
        ContextManager.getInstance().init(this)
        PrefStore.getInstance().init(this)
        StickerAssets.init(this)
        NetworkUtils.registerNetworkCallback(applicationContext, false) { _, _ ->
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        // While the splash screen is current, only isForeground is set and the base onStart is
        // skipped; from any other activity the base class handles the start.
        if (currentActivity is SplashActivity) {
            isForeground = true
        } else {
            super.onStart(owner)
        }
    }
}
