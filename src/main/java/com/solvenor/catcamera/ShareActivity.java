/*
 * Previews an image whose path comes from the image_path intent extra and sends it on through
 * PhotoFiles.shareImage, either to one chosen app by package name or, through the more button,
 * with no target. While AppPrefs does not report rated, a feedback fragment fills the screen in
 * place of the share buttons; onFeedbackSubmitted stores the rated flag and swaps the buttons back
 * in. Back, the up arrow and the home menu item all go through the interstitial ad manager, which
 * later calls finish or openHome. showRateDialog keeps a separate rate choice in AppPrefs.
 */
package com.solvenor.catcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.lanbenix.adsmodule.InterstitialAdManager;
import com.bumptech.glide.Glide;
import com.solvenor.catcamera.commom.BaseActivity;

import app.feedback.FeedbackFragment;
import app.feedback.FeedbackView;
import utils.AppHelper;
import app.content.AppPrefs;
import app.content.PhotoFiles;

public class ShareActivity extends BaseActivity implements FeedbackView.FeedbackListener {

    /**
     * Intent extra key read once in onCreate; its value is both the preview source and the file
     * every share call sends.
     */
    public static final String IMAGE_PATH = "image_path";
    /**
     * Package names passed to shareImage so that each button targets one specific app.
     */
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String VIBER_PACKAGE = "com.viber.voip";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public ImageView imgPreview;
    public Toolbar toolbar;
    public TextView tvFacebook;
    public TextView tvTwitter;
    public TextView tvInstagram;
    public TextView tvMessenger;
    public TextView tvWechat;
    public TextView tvViber;
    public TextView tvWhatsapp;
    public TextView tvPath;
    public FrameLayout shareLayout;
    public FrameLayout feedbackLayout;

    /**
     * Set once in onCreate and shared by every share method; the shown code never reassigns it.
     */
    public String imagePath;
    public FeedbackFragment feedbackFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // findViews must run first, because the listener and toolbar setup dereference the view
        // fields it fills.
        findViews();
        setupClickListeners();
        setupToolbar();
        imagePath = getIntent().getStringExtra(IMAGE_PATH);
        // Glide loads the preview from the raw path string, while tvPath shows that same string to
        // the user.
        Glide.with(this).load(imagePath).into(imgPreview);
        tvPath.setText(imagePath);
        feedbackFragment = FeedbackFragment.Companion.newInstance("com.cutestudio.ghost.photo.editor");
        // Until AppPrefs reports rated, the feedback fragment replaces the share buttons; onFeedbackSubmitted
        // switches them back.
        if (!AppPrefs.isRated()) {
            // On a later visit after feedback, AppPrefs.isRated is true and the else branch shows
            // the buttons directly.
            showFragment();
        } else {
            showShareLayout();
            feedbackLayout.setVisibility(View.GONE);
        }
    }

    public final void setupToolbar() {
        // The up arrow this enables reaches onOptionsItemSelected as android.R.id.home, which
        // routes it through onBackPressed and the ad.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.share);
        }
    }

    public final void setupClickListeners() {
        tvFacebook.setOnClickListener(this::onFacebookClick);
        tvTwitter.setOnClickListener(this::onTwitterClick);
        tvInstagram.setOnClickListener(this::onInstagramClick);
        tvMessenger.setOnClickListener(this::onMessengerClick);
        tvWechat.setOnClickListener(this::onWechatClick);
        tvViber.setOnClickListener(this::onViberClick);
        tvWhatsapp.setOnClickListener(this::onWhatsappClick);
        findViewById(R.id.btn_more).setOnClickListener(this::onMoreClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Handled like the system back key, so the ad plays before the screen closes.
            onBackPressed();
        } else if (id == R.id.action_home) {
            // The cache is cleared before the ad; the home screen opens only when the ad manager
            // invokes the callback.
            PhotoFiles.clearTempFiles(this);
            InterstitialAdManager.getInstance().showInterstitialAd(this, this::openHome);
        }
        return super.onOptionsItemSelected(item);
    }

    public final void findViews() {
        imgPreview = findViewById(R.id.img_preview);
        toolbar = findViewById(R.id.toolbar);
        tvFacebook = findViewById(R.id.tv_facebook);
        tvTwitter = findViewById(R.id.tv_twitter);
        tvInstagram = findViewById(R.id.tv_instagram);
        tvMessenger = findViewById(R.id.tv_messenger);
        tvWechat = findViewById(R.id.tv_wechat);
        tvViber = findViewById(R.id.tv_viber);
        tvWhatsapp = findViewById(R.id.tv_whatsapp);
        tvPath = findViewById(R.id.tv_path);
        shareLayout = findViewById(R.id.share_layout);
        feedbackLayout = findViewById(R.id.feedback_container);
        // The layout is also the ghost share screen's: its toolbar buttons, share row, prompt and
        // app grid are not this screen's.
        for (View other : new View[]{(View) findViewById(R.id.imgClose).getParent(), findViewById(R.id.ll),
                findViewById(R.id.tvAsk), findViewById(R.id.flFeedback), findViewById(R.id.recyclerApps)}) {
            other.setVisibility(View.GONE);
        }
    }

    /**
     * Each click handler only forwards to its share method; the View parameter lets it serve as an
     * OnClickListener method reference.
     */
    private void onFacebookClick(View v) {
        shareToFacebook();
    }

    private void onTwitterClick(View v) {
        shareToTwitter();
    }

    private void onInstagramClick(View v) {
        shareToInstagram();
    }

    private void onMessengerClick(View v) {
        shareToMessenger();
    }

    private void onWechatClick(View v) {
        shareToWechat();
    }

    private void onViberClick(View v) {
        shareToViber();
    }

    private void onWhatsappClick(View v) {
        shareToWhatsapp();
    }

    private void onMoreClick(View v) {
        shareGeneric();
    }

    public final void shareToFacebook() {
        // The fourth argument is a method reference that shows a toast naming this app; when
        // PhotoFiles invokes it is decided inside shareImage.
        PhotoFiles.shareImage(this, imagePath, FACEBOOK_PACKAGE, this::showFacebookNotice);
    }

    public void shareToInstagram() {
        PhotoFiles.shareImage(this, imagePath, INSTAGRAM_PACKAGE, this::showInstagramNotice);
    }

    public void shareToMessenger() {
        PhotoFiles.shareImage(this, imagePath, MESSENGER_PACKAGE, this::showMessengerNotice);
    }

    public void shareGeneric() {
        // Null package and null callback: the image is shared without a target app and with no
        // notice method.
        PhotoFiles.shareImage(this, imagePath, null, null);
    }

    public void shareToTwitter() {
        PhotoFiles.shareImage(this, imagePath, TWITTER_PACKAGE, this::showTwitterNotice);
    }

    public void shareToViber() {
        PhotoFiles.shareImage(this, imagePath, VIBER_PACKAGE, this::showViberNotice);
    }

    public void shareToWechat() {
        PhotoFiles.shareImage(this, imagePath, WECHAT_PACKAGE, this::showWechatNotice);
    }

    public void shareToWhatsapp() {
        PhotoFiles.shareImage(this, imagePath, WHATSAPP_PACKAGE, this::showWhatsappNotice);
    }

    private void showFacebookNotice() {
        // Each notice uses the button's own visible label as the app name, so renaming a label
        // changes its toast too.
        toastShareApp(tvFacebook.getText().toString());
    }

    private void showInstagramNotice() {
        toastShareApp(tvInstagram.getText().toString());
    }

    private void showMessengerNotice() {
        toastShareApp(tvMessenger.getText().toString());
    }

    private void showTwitterNotice() {
        toastShareApp(tvTwitter.getText().toString());
    }

    private void showViberNotice() {
        toastShareApp(tvViber.getText().toString());
    }

    private void showWechatNotice() {
        toastShareApp(tvWechat.getText().toString());
    }

    private void showWhatsappNotice() {
        toastShareApp(tvWhatsapp.getText().toString());
    }

    /**
     * Fills the share_app_message resource's placeholder with appName through String.format; a
     * button labelled Viber, for example, passes "Viber".
     */
    private void toastShareApp(String appName) {
        Toast.makeText(
                this,
                String.format(getString(R.string.share_app_message), appName),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Opposite of showFragment: after either call exactly one of the two containers is visible.
     */
    public final void showShareLayout() {
        shareLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setVisibility(View.GONE);
    }

    public final void showFragment() {
        // Commit is asynchronous, but the visibility changes below apply at once, so the container
        // is shown before the fragment attaches.
        FragmentTransaction feedbackTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment goes into feedback_container, and the share buttons stay hidden until
        // onFeedbackSubmitted calls showShareLayout.
        feedbackTransaction.replace(R.id.feedback_container, feedbackFragment);
        feedbackTransaction.commit();
        shareLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);
    }

    public void openHome() {
        try {
            // MainActivity is looked up by class name at runtime; if the class is absent, the
            // exception is printed and this screen stays open.
            Intent homeIntent = new Intent(this, Class.forName("com.telretor.ghostphoto.ui.MainActivity"));
            // CLEAR_TOP removes the activities above an existing MainActivity in the task, so the
            // user does not come back to this screen.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
            // clearMemory runs after finish has been requested, which only schedules the close and
            // does not end the activity immediately.
            clearMemory();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    public final void showRateDialog() {
        // Stored values: 1 after the positive button, 0 after the negative one, -1 after the
        // neutral one that opens AppHelper.rateApp.
        int rate = AppPrefs.getRate();
        // Only -1 and 1 suppress the dialog, so after choosing the negative button (rate 0) the
        // next call shows it again.
        if (rate == -1 || rate == 1) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        AlertDialog alertDialog = alert.setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_positive, (dialogInterface, i) -> {
                    AppPrefs.setRate(1);
                })
                .setNegativeButton(R.string.rate_negative, ((dialogInterface, i) -> {
                    AppPrefs.setRate(0);
                }))
                .setNeutralButton(R.string.rate_neutral, (dialogInterface, i) -> {
                    AppHelper.rateApp(this);
                    AppPrefs.setRate(-1);
                    Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
                })
                .create();

        alertDialog.show();
    }

    @Override
    public void onFeedbackSubmitted() {
        // Persisting the flag makes the next onCreate skip the feedback fragment and go straight
        // to the share buttons.
        AppPrefs.setRated(true);
        showShareLayout();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the screen closes only when the ad manager invokes
        // finish.
        InterstitialAdManager.getInstance().showInterstitialAd(this, this::finish);
    }

    /**
     * Callback type with one no-argument method, the same shape as the notice methods above.
     */
    public interface AppMissingCallback {
        void onAppMissing();
    }

}
