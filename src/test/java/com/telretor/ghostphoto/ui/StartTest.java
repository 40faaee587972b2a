/*
 * Robolectric tests of the app's first screens. The launcher opens a splash that finishes and
 * starts the home screen only after about five seconds, even when it is recreated mid-wait. Back
 * on the home screen asks before finishing. Time is advanced by hand on the main looper, so each
 * idleFor is a precise step of the splash timer.
 */
package com.telretor.ghostphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.cutestudio.ghost.photo.editor.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSplashWaitsThenOpensHomeWithFourTiles() {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        splash.getOnBackPressedDispatcher().onBackPressed();
        // Back during the wait does not finish the splash, and at 4900 ms it is still waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(splash.isFinishing());

        // 200 ms more makes 5100 ms in total, which passes the delay, so the delay lies between
        // 4.9 and 5.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Each row is an icon id, a label id and the string that label must show.
        int[][] tiles = {{R.id.imgPaste, R.id.tvPast, R.string.paste}, {R.id.imgPhotoEditor, R.id.tvPhotoEditor, R.string.photo_editor},
                {R.id.imgPhotoFrame, R.id.tvPhotoFrame, R.string.frames}, {R.id.imgMyPhoto, R.id.tvMyPhoto, R.string.my_photos}};
        for (int[] tile : tiles) {
            assertTrue(home.findViewById(tile[0]).isShown());
            assertEquals(home.getString(tile[2]), ((TextView) home.findViewById(tile[1])).getText().toString());
        }
    }

    @Test
    public void splashRecreatedDuringWaitOpensHomeOnce() {
        // The application's queue sees starts from any activity instance, including the new one
        // that recreate makes.
        ShadowApplication app = shadowOf((Application) ApplicationProvider.getApplicationContext());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        splash.recreate();

        // At 5100 ms from the first setup, the old timer would have fired; since nothing has
        // started, recreate dropped it and the new instance waits afresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(app.getNextStartedActivity());

        // At 7100 ms, which is 5100 ms after recreate, the new instance has opened home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.get().isFinishing());
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // A second start, for example from the first instance's timer, would show up here.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void backOnHomeAsksBeforeExit() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button only closes the dialog; the positive button, at the next back,
        // finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // AlertDialog dismisses after a button click through a posted message, so the looper must
        // run before isShowing changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.getOnBackPressedDispatcher().onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
