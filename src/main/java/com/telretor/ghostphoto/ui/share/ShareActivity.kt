/*
 * Result screen that shows a saved image passed as the intent data, lets the user share it or
 * leave, and then shows either a feedback prompt or a grid of other apps. onCreate reads the URI
 * and wires the share, more, close and home buttons only when a URI is present. RatingPrefs
 * decides the lower panel: while the app is unrated the feedback fragment is shown, and once
 * FeedbackView reports a submission the flag is stored, the fragment removed and the grid shown.
 * The grid's adapter starts empty and is filled by a background thread that posts a fixed list
 * back to the main thread. Store links open the market app and fall back to the web store.
 */
package com.telretor.ghostphoto.ui.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.ActivityShareBinding
import app.feedback.FeedbackFragment
import app.feedback.FeedbackView
import app.model.AppInfo
import app.prefs.RatingPrefs
import app.util.ImageUtils
import com.lanbenix.adsmodule.InterstitialAdManager
import com.bumptech.glide.Glide
import com.cutestudio.ghost.photo.editor.R
import com.solvenor.catcamera.commom.BaseActivity
import com.telretor.ghostphoto.ui.MainActivity
import java.io.File

class ShareActivity : BaseActivity(), FeedbackView.FeedbackListener {

    private val binding by lazy { ActivityShareBinding.inflate(layoutInflater) }

    /**
     * Created on first use with the app's package id, so every showFeedbackPrompt call reuses one
     * fragment instance.
     */
    private val feedbackFragment by lazy { FeedbackFragment.newInstance("com.cutestudio.ghost.photo.editor") }

    /**
     * Null when the launching intent had no data; in that case no buttons are wired, so shareImage
     * cannot be reached from them.
     */
    var imageUri: Uri? = null
    /**
     * Replaced by a new adapter on every showOtherApps call; the loader's posted block updates
     * whichever adapter is current when it runs.
     */
    var appAdapter: AppListAdapter? = null

    companion object {
        /**
         * Builds twelve fixed entries on the calling background thread and hands them to the main
         * thread, since a RecyclerView adapter must only be changed there.
         */
        private fun loadOurApps(activity: ShareActivity) {
            val ourApps = ArrayList<AppInfo>().apply {
                add(
                    AppInfo(
                        name = "3D Logo Maker",
                        packageName = "com.solvenor.three.logomaker",
                        icon = R.mipmap.ic_launcher_3dlogo,
                    ),
                )
                add(
                    AppInfo(
                        name = "Poster Maker",
                        packageName = "com.solvenor.postermaker",
                        icon = R.mipmap.ic_launcher_poster,
                    ),
                )
                add(
                    AppInfo(
                        name = "Sticker Maker",
                        packageName = "com.personal.sticker.maker.wastickerapps",
                        icon = R.mipmap.ic_launcher_sticker,
                    ),
                )
                add(
                    AppInfo(
                        name = "Cartoon Maker",
                        packageName = "com.solvenor.cartoonme.artphotoeditor",
                        icon = R.mipmap.ic_launcher_cartoon,
                    ),
                )
                add(
                    AppInfo(
                        name = "Sketch Maker",
                        packageName = "com.solvenor.sketchphotomaker",
                        icon = R.mipmap.ic_launcher_sketch,
                    ),
                )
                add(
                    AppInfo(
                        name = "Remove BG",
                        packageName = "vn.eraser.background.removebg",
                        icon = R.mipmap.removebg_ic_launcher,
                    ),
                )
                add(
                    AppInfo(
                        name = "Cut Paste Photo",
                        packageName = "com.cut.paste.background.changer",
                        icon = R.mipmap.cutpaste_ic_launcher,
                    ),
                )
                add(
                    AppInfo(
                        name = "Photo Editor",
                        packageName = "com.solvenor.catcamera",
                        icon = R.mipmap.catface_ic_launcher,
                    ),
                )
                add(
                    AppInfo(
                        name = "Rainbow Camera",
                        packageName = "vn.photoeditor.rainbow.camera",
                        icon = R.mipmap.rainbow_ic_launcher,
                    ),
                )
                add(
                    AppInfo(
                        name = "Rolling Icons",
                        packageName = "com.solvenor.rollingapp",
                        icon = R.mipmap.rollingicons_ic_launcher,
                    ),
                )
                add(
                    AppInfo(
                        name = "OnlyCam",
                        packageName = "com.solvenor.onlycam.sweet.memories",
                        icon = R.mipmap.onlycam_ic_launcher,
                    ),
                )
                add(
                    AppInfo(
                        name = "3D Launcher",
                        packageName = "com.solvenor.rollingapp.lite",
                        icon = R.mipmap.ic_launcher_3d,
                    ),
                )
            }

            // If appAdapter is null when the block runs, the ?. call skips the update and the list
            // is dropped.
            activity.runOnUiThread { updateAppList(activity, ourApps) }
        }

        private fun updateAppList(activity: ShareActivity, ourApps: ArrayList<AppInfo>) =
            activity.appAdapter?.updateApps(ourApps)

        private fun onShareClick(activity: ShareActivity, v: View) = activity.shareImage()

        private fun onMoreAppsClick(activity: ShareActivity, v: View) = activity.openMarketForDeveloper()

        /**
         * Goes through the dispatcher, so the close button gets the same ad-then-finish behaviour
         * as the system back button.
         */
        private fun onBackClick(activity: ShareActivity, v: View) = activity.onBackPressedDispatcher.onBackPressed()

        private fun onHomeClick(activity: ShareActivity, v: View) =
            InterstitialAdManager.getInstance().showInterstitialAd(activity) { navigateHome(activity) }

        /**
         * NEW_TASK with CLEAR_TASK discards the current task and starts MainActivity as the root
         * of a new one, so back from home cannot return to this screen or anything beneath it.
         */
        private fun navigateHome(activity: ShareActivity) {
            activity.startActivity(
                Intent(activity, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                },
            )
        }

        private fun openPackageFromList(activity: ShareActivity, appPackage: String) =
            activity.openMarketForPackage(appPackage)
    }

    /**
     * Called by FeedbackView on submission: marks the app as rated so later visits skip the
     * prompt, removes whatever fragment is in flFeedback, then switches to the app grid.
     */
    override fun onFeedbackSubmitted() {
        RatingPrefs.setRated(true)
        val transaction = supportFragmentManager.beginTransaction()
        val existing = supportFragmentManager.findFragmentById(R.id.flFeedback)
        if (existing != null) {
            transaction.remove(existing)
            // commit only schedules the removal; showOtherApps runs right after and hides
            // feedbackLayout itself, so the panel switch does not wait for the fragment to go.
            transaction.commit()
        }
        showOtherApps()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Active for the activity's lifetime, so every back press, including the close button,
        // shows an interstitial and finishes in its callback.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val activity = this@ShareActivity
                InterstitialAdManager.getInstance().showInterstitialAd(activity) { activity.finish() }
            }
        })
        imageUri = intent.data

        // Without a URI the image keeps its layout visibility and no button listeners are set.
        if (imageUri != null) {
            binding.resultImage.visibility = View.VISIBLE
            Glide.with(this).load(imageUri).into(binding.resultImage)
            setupClickListeners()
        }

        // The lower panel is chosen again on each create; once the app is rated, the prompt is
        // skipped and the app grid is shown directly.
        if (!RatingPrefs.isRated()) {
            showFeedbackPrompt()
        } else {
            showOtherApps()
        }
    }

    private fun setupClickListeners() = with(binding) {
        val activity = this@ShareActivity
        squareLayout.setOnClickListener { onShareClick(activity, it) }
        moreLayout.setOnClickListener { onMoreAppsClick(activity, it) }
        closeImage.setOnClickListener { onBackClick(activity, it) }
        homeImage.setOnClickListener { onHomeClick(activity, it) }
    }

    /**
     * Resolves the URI to a file path and returns without sharing if that file does not exist. The
     * file is then exposed through the FileProvider authority with a read grant, so the receiving
     * app can open it.
     */
    private fun shareImage() {
        val file = File(ImageUtils.getPathFromUri(imageUri, this))
        if (!file.exists()) return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val photoURI: Uri = FileProvider.getUriForFile(
                this@ShareActivity,
                "com.cutestudio.ghost.photo.editor.provider",
                file,
            )
            putExtra(Intent.EXTRA_STREAM, photoURI)
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.a_photo))
            putExtra(
                Intent.EXTRA_TEXT,
                "Photo made by\n https://play.google.com/store/apps/details?id=com.cutestudio.ghost.photo.editor",
            )
        }
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.share_with)))
        }
    }

    /**
     * askText gets its text but stays GONE while the prompt shows; the fragment replaces anything
     * in flFeedback, and the grid is INVISIBLE, so it still keeps its space.
     */
    private fun showFeedbackPrompt() {
        binding.askText.setText(R.string.do_you_like_your_photo)
        binding.askText.visibility = View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flFeedback, feedbackFragment)
        transaction.commit()
        binding.feedbackLayout.visibility = View.VISIBLE
        binding.appsRecycler.visibility = View.INVISIBLE
    }

    /**
     * Shows the heading and the grid, hides the feedback panel, then attaches a new empty adapter
     * in a four-column grid; the rows appear only after the loader thread posts the list.
     */
    private fun showOtherApps() {
        binding.askText.setText(R.string.try_our_other_apps)
        binding.askText.visibility = View.VISIBLE
        binding.feedbackLayout.visibility = View.INVISIBLE
        binding.appsRecycler.visibility = View.VISIBLE

        val activity = this@ShareActivity
        appAdapter = AppListAdapter().apply {
            listener = object : AppListAdapter.OnAppClickListener {
                // A tap opens the store page of the tapped package.
                override fun onAppSelected(appPackage: String) = openPackageFromList(activity, appPackage)
            }
        }
        binding.appsRecycler.adapter = appAdapter
        binding.appsRecycler.layoutManager = GridLayoutManager(this, 4)

        loadOurAppsAsync()
    }

    /**
     * Starts a new plain thread on each call, which holds a reference to this activity until
     * loadOurApps returns.
     */
    private fun loadOurAppsAsync() = Thread { loadOurApps(this@ShareActivity) }.start()

    /**
     * Tries the market: scheme first; if no app handles it, the ActivityNotFoundException leads to
     * the same details page over http. NO_HISTORY, MULTIPLE_TASK and NEW_DOCUMENT open the store
     * as a separate document task that is not kept in history after the user leaves it.
     */
    private fun openMarketForPackage(targetPackage: String) {
        val uri = Uri.parse("market://details?id=$targetPackage")
        val goMarket = Intent(Intent.ACTION_VIEW, uri)
        goMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT,
        )
        try {
            startActivity(goMarket)
        } catch (_: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$targetPackage")))
        }
    }

    /**
     * Same market-then-web flow and flags as openMarketForPackage, but it searches by publisher,
     * building both queries from the developer string resource.
     */
    private fun openMarketForDeveloper() {
        val uri = Uri.parse("market://search?q=pub:${resources.getString(R.string.developer)}")
        val goMarket = Intent(Intent.ACTION_VIEW, uri)
        goMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT,
        )
        try {
            startActivity(goMarket)
        } catch (_: ActivityNotFoundException) {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=${resources.getString(R.string.developer)}")),
            )
        }
    }
}
