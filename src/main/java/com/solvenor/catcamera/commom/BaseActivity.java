package com.solvenor.catcamera.commom;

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
}
