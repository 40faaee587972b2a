/*
 * Drives the share screen on a fake device that holds one saved photo, with the screen started on
 * that photo's path. It checks, in order, the title, the feedback form, one app's share button,
 * the More button and the two menu exits. All steps use one activity, so their order matters: the
 * share layout appears only after feedback is submitted, and the WhatsApp button is tried once
 * before that app is installed and once after.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import app.content.AppPrefs;
import app.feedback.FeedbackFragment;

import com.telretor.ghostphoto.FakeDevice;
import com.telretor.ghostphoto.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void feedbackFirstThenOneShareButtonPerAppMoreAndHomeOrBackFromTheMenu() throws Exception {
        // The fake device is set up before anything is added to it; the photo, the share app and
        // the chosen-intent checks below all go through FakeDevice.
        FakeDevice.install();
        File saved = FakeDevice.addPhoto("GhostPhoto", "GhostPhoto_1.jpg", 40, 30, 1);
        // The saved path travels in the "image_path" extra, and the screen must show it unchanged
        // in tv_path.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("image_path", saved.getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        assertEquals(saved.getPath(), ((TextView) share.findViewById(R.id.tv_path)).getText().toString());
        // its toolbar shows its title, and none of the ghost share screen's controls show
        ArrayList<View> title = new ArrayList<>();
        // findViewsWithText collects every toolbar view whose text matches the share title. The
        // first match must be shown and have a non-zero width, so a title that exists but is
        // collapsed fails.
        share.toolbar.findViewsWithText(title, share.getString(R.string.share), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title.get(0).isShown() && title.get(0).getWidth() > 0);
        for (int other : new int[]{R.id.imgClose, R.id.imgHome, R.id.clSquare, R.id.clMore, R.id.recyclerApps}) {
            assertFalse(share.findViewById(other).isShown());
        }
        assertEquals(View.GONE, share.findViewById(R.id.share_layout).getVisibility());
        // Before feedback is given, the share buttons are gone and the feedback container holds a
        // FeedbackFragment.
        assertTrue(share.getSupportFragmentManager().findFragmentById(R.id.feedback_container) instanceof FeedbackFragment);

        ((RatingBar) share.findViewById(R.id.ratingFeedback)).setRating(2);
        // Even a low rating of 2 must mark the app as rated and reveal the share layout.
        share.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(AppPrefs.isRated());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_layout).getVisibility());

        // With WhatsApp absent, the click only shows a toast and starts nothing. Once it is
        // installed, the chosen intent names com.whatsapp, while More leaves the package null.
        share.findViewById(R.id.tv_whatsapp).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
        FakeDevice.installShareApp("com.whatsapp");
        share.findViewById(R.id.tv_whatsapp).performClick();
        assertEquals("com.whatsapp", FakeDevice.chosen(share).getPackage());
        share.findViewById(R.id.btn_more).performClick();
        assertNull(FakeDevice.chosen(share).getPackage());

        // An empty temp file is created before Home is pressed; the Home item must delete it and
        // open MainActivity.
        File temp = app.content.PhotoFiles.createTempFile(share);
        assertTrue(temp.createNewFile());
        shadowOf(share).clickMenuItem(R.id.action_home);
        assertFalse(temp.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // A second activity is built from the same intent because the first has already left. The
        // toolbar's up button only finishes it and starts nothing.
        ShareActivity again = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
