/*
 * Starts AboutActivity and checks its action-bar title and version text, then sends the home (up)
 * menu item and expects the activity to finish.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTitleAndVersionAndUpCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // android.R.id.home is the action-bar up arrow; finishing shows the activity's menu
        // handler calls finish for it.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
