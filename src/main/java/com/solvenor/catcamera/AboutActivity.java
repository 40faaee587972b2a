/*
 * Shows an about screen with a toolbar and the app's version name from BuildConfig, formatted
 * through a string resource; the toolbar's up arrow closes the screen.
 */
package com.solvenor.catcamera;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.cutestudio.ghost.photo.editor.BuildConfig;
import com.solvenor.catcamera.commom.BaseActivity;

public class AboutActivity extends BaseActivity {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.about));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView versionNumber = findViewById(R.id.tv_version);
        // The version_format resource receives VERSION_NAME as its argument, so the shown text
        // follows whatever that build defines.
        versionNumber.setText(getString(R.string.version_format, BuildConfig.VERSION_NAME));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and finishes the screen; any other item goes
        // to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
