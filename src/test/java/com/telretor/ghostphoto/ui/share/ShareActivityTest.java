/*
 * Walks the share screen for a saved photo on a fake device. The photo is shown, and sharing to an
 * installed app sends it through the app's content provider. The feedback panel must be answered
 * before the list of other apps appears. The home and close buttons leave the screen.
 */
package com.telretor.ghostphoto.ui.share;

import static com.telretor.ghostphoto.FakeDevice.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.RatingPrefs;

import com.cutestudio.ghost.photo.editor.R;
import com.telretor.ghostphoto.FakeDevice;
import com.telretor.ghostphoto.ui.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void savedPhotoSharesAsksForFeedbackThenShowsOtherAppsAndGoesHomeOrBack() throws Exception {
        FakeDevice.install();
        File saved = FakeDevice.addPhoto("GhostPhoto", "GhostPhoto_1.jpg", 40, 30, 1);
        // the editors start it with the saved file's Uri as data
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setData(Uri.fromFile(saved));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, share.findViewById(R.id.imgResult).getVisibility());

        FakeDevice.installShareApp("com.example.chat");
        share.findViewById(R.id.clSquare).performClick();
        Uri stream = FakeDevice.chosen(share).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is not the file Uri the screen was started with but one under the
        // app's provider authority.
        assertEquals("com.cutestudio.ghost.photo.editor.provider", stream.getAuthority());

        RecyclerView apps = share.findViewById(R.id.recyclerApps);
        assertEquals(View.VISIBLE, share.findViewById(R.id.flFeedback).getVisibility());
        // The list is INVISIBLE rather than GONE, so it keeps its layout space until feedback is
        // given.
        assertEquals(View.INVISIBLE, apps.getVisibility());
        ((RatingBar) share.findViewById(R.id.ratingFeedback)).setRating(3);
        share.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(RatingPrefs.isRated());
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(share.getString(R.string.try_our_other_apps), ((TextView) share.findViewById(R.id.tvAsk)).getText().toString());
        // The count is polled with idleUntil, letting the list fill while the looper runs, instead
        // of being asserted at once.
        idleUntil(() -> apps.getAdapter().getItemCount() == 12);

        share.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home clears the task, so going back from home does not return here.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        share.findViewById(R.id.imgClose).performClick();
        // Close finishes the share screen itself.
        assertTrue(share.isFinishing());
    }
}
