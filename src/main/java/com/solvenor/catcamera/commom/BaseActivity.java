package com.solvenor.catcamera.commom;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * The base of every screen in the app.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Drops the images Glide keeps in memory.
     */
    public void clearMemory() {
        Glide.get(this).clearMemory();
    }

    /**
     * Analytics event of a screen. No analytics service is part of the app, so the event is only
     * written to the log under its category.
     */
    public void logItemEvent(String action, String label, String category) {
        Log.d(category, action + " " + label);
    }
}
