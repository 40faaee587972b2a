/*
 * Lists all frames through a FrameTypesFragment under a toolbar with an up button. Tapping a frame
 * opens FrameEditActivity for a result with request code 1003. An OK result for that code replaces
 * the list fragment with a fresh one, which rebuilds the list.
 */
package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.frame.ui.FrameTypesFragment;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Frame;

import androidx.annotation.Nullable;

public class FramesActivity extends BaseActivity implements FrameAdapter.OnFrameClickListener {

    @Override
    public void onFrameClick(Frame frame) {
        Intent i = new Intent(this, FrameEditActivity.class);
        // The frame goes into the intent under "frame_key", and request code 1003 is the one
        // matched in onActivityResult.
        i.putExtra("frame_key", frame);
        startActivityForResult(i, 1003);
    }


    public final void showFrameList() {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // replace removes any list fragment already in the container, so each call builds a new
        // list.
        fm.replace(R.id.fragment_container, FrameTypesFragment.newInstance(FrameTypesFragment.TYPE_ALL));
        fm.commit();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_frames));
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave the current list in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    // A frame was opened for editing; reload the list so its state is current
                    showFrameList();
                    break;
            }
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        setupToolbar();
        showFrameList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection is passed on to other handlers.
        return true;
    }
}
