/*
 * Shows the splash layout for five seconds, then shows an app-open ad and moves to MainActivity
 * when the ad manager calls back. The delay is posted to a main-looper handler in onCreate and
 * cancelled in onDestroy, and the back button does nothing in the meantime.
 */
package com.telretor.ghostphoto.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import app.content.GhostDataLoader
import com.lanbenix.adsmodule.AppOpenAdManager
import com.cutestudio.ghost.photo.editor.R
import com.solvenor.catcamera.commom.BaseActivity

class SplashActivity : BaseActivity() {

    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // The handler already runs this on the main thread, so runOnUiThread executes the block
        // immediately rather than queueing it.
        private fun onSplashDelayElapsed(activity: SplashActivity) =
            activity.runOnUiThread { showInterstitialAndProceed(activity) }

        private fun showInterstitialAndProceed(activity: SplashActivity) =
            AppOpenAdManager.getInstance().showAd(activity) { navigateToMain(activity) }

        // Finishing removes the splash from the back stack, so back from MainActivity cannot
        // return here.
        private fun navigateToMain(activity: SplashActivity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        GhostDataLoader.syncDataVersion(this)
        handler.postDelayed({ onSplashDelayElapsed(this) }, 5000L)
        onBackPressedDispatcher.addCallback(this, BlockBackCallback())
    }

    /** A splash destroyed within the wait, as on a configuration change, drops its pending step. */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    class BlockBackCallback : OnBackPressedCallback(true) { override fun handleOnBackPressed() {} }
}
