/*
 * Home screen that routes four image buttons to the editor, cut-paste, frames and saved-photos
 * screens, each behind an interstitial ad. The click handlers sit in the companion as functions
 * taking the activity, and the next screen opens from the lambda passed to showInterstitialAd. The
 * edit and paste paths open an album picker through two result launchers held as fields, and the
 * picked images are forwarded when the picker returns. Back presses go to an exit confirmation
 * dialog instead of closing the screen directly.
 */
package com.telretor.ghostphoto.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import app.binding.ActivityMainBinding
import com.lanbenix.adsmodule.InterstitialAdManager
import com.cutestudio.ghost.photo.editor.R
import com.darsh.multipleimageselect.activities.AlbumSelectActivity
import com.darsh.multipleimageselect.models.Image
import com.solvenor.catcamera.commom.BaseActivity
import com.solvenor.catcamera.PhotoEditorActivity
import com.solvenor.catcamera.frame.FramesActivity
import com.solvenor.catcamera.myphoto.ListImageActivity
import com.solvenor.pastephoto.PastePhotoActivity
import java.io.File

class MainActivity : BaseActivity() {

    /**
     * Inflated on first access; onCreate sets binding.root as the content view before attaching
     * listeners, so the listeners land on the views actually on screen.
     */
    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    companion object {
        private fun onEditClick(activity: MainActivity, v: View) =
            InterstitialAdManager.getInstance().showInterstitialAd(activity) { launchEditAlbum(activity) }

        private fun launchEditAlbum(activity: MainActivity) =
            activity.editLauncher.launch(
                Intent(activity, AlbumSelectActivity::class.java).apply {
                    // The edit and paste pickers both send type 1, so the picker opens the same
                    // way for both and only the launcher, and so the result handler, differs.
                    putExtra("type", 1)
                },
            )

        private fun onPasteClick(activity: MainActivity, v: View) =
            InterstitialAdManager.getInstance().showInterstitialAd(activity) { launchPasteAlbum(activity) }

        private fun launchPasteAlbum(activity: MainActivity) =
            activity.pasteLauncher.launch(
                Intent(activity, AlbumSelectActivity::class.java).apply {
                    putExtra("type", 1)
                },
            )

        private fun onMyPhotosClick(activity: MainActivity, v: View) =
            InterstitialAdManager.getInstance().showInterstitialAd(activity) { openMyPhotos(activity) }

        private fun openMyPhotos(activity: MainActivity) =
            activity.startActivity(Intent(activity, ListImageActivity::class.java))

        private fun onFramesClick(activity: MainActivity, v: View) =
            InterstitialAdManager.getInstance().showInterstitialAd(activity) { openFrames(activity) }

        private fun openFrames(activity: MainActivity) =
            activity.startActivity(Intent(activity, FramesActivity::class.java))

        /**
         * Does nothing when the result carries no intent or the picked list is empty; otherwise
         * the whole list goes to PhotoEditorActivity under list_image.
         */
        private fun onEditImagesPicked(activity: MainActivity, result: ActivityResult) {
            val data = result.data
            if (data != null) {
                val images = data.getParcelableArrayListExtra<Image>("images")!!
                if (images.size > 0) {
                    activity.startActivity(Intent(activity, PhotoEditorActivity::class.java).apply {
                        putParcelableArrayListExtra("list_image", images)
                    })
                }
            }
        }

        /**
         * Uses only the first picked image: its path becomes a file URI set as the intent data of
         * PastePhotoActivity, so picking three images still opens one paste screen with images[0].
         */
        private fun onPasteImagePicked(activity: MainActivity, result: ActivityResult) {
            val data = result.data
            if (data != null) {
                val images = data.getParcelableArrayListExtra<Image>("images")!!
                if (images.size > 0) {
                    activity.startActivity(Intent(activity, PastePhotoActivity::class.java).apply {
                        setData(Uri.fromFile(File(images[0].path)))
                    })
                }
            }
        }
    }

    /**
     * Both launchers are registered as field initializers, so registration happens during
     * construction, before the activity is STARTED, which registerForActivityResult requires.
     */
    private val pasteLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPasteImagePicked(this, it)
    }

    private val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onEditImagesPicked(this, it)
    }

    /**
     * Each listener passes the clicked view along, but none of the companion handlers reads it.
     */
    fun setupClickListeners() = with(binding) {
        val activity = this@MainActivity
        imgPaste.setOnClickListener { onPasteClick(activity, it) }
        imgPhotoEditor.setOnClickListener { onEditClick(activity, it) }
        imgPhotoFrame.setOnClickListener { onFramesClick(activity, it) }
        imgMyPhoto.setOnClickListener { onMyPhotosClick(activity, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupClickListeners()
        // Tied to this activity's lifecycle, so the callback is only active while the activity is
        // at least STARTED and is removed when it is destroyed.
        onBackPressedDispatcher.addCallback(this, ExitConfirmCallback(this))
    }

    /**
     * Enabled from construction, so it takes every back press while registered and the default
     * finish-on-back never runs.
     */
    class ExitConfirmCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
        companion object {
            private fun dismissDialog(di: DialogInterface, which: Int) = di.dismiss()
            private fun exitApp(activity: MainActivity, di: DialogInterface, which: Int) { di.dismiss(); activity.finish() }
        }

        /**
         * Builds a new dialog on each back press; Cancel only dismisses it, while Exit dismisses
         * it and then finishes MainActivity.
         */
        override fun handleOnBackPressed() {
            AlertDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to exit app?")
                .setNeutralButton(android.R.string.cancel) { di, which -> dismissDialog(di, which) }
                .setPositiveButton("Exit") { di, which -> exitApp(activity, di, which) }
                .create().show()
        }
    }
}
