/*
 * Shows the picture from the "image_path" file and a row of effect buttons built from two parallel
 * string arrays of names and configs. A tap renders the chosen config over the untouched source
 * bitmap, so effects replace each other instead of stacking. Save hands the shown bitmap to
 * PhotoFiles and finishes only when the write succeeds.
 */
package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.File;

import app.content.LoadCallback;
import app.content.PhotoFiles;

/**
 * Applies an effect to the picture at the "image_path" extra. Each effect is a renderer config; a
 * tap shows it on the picture, and Save writes the shown picture to a temp file and returns its
 * path as "effect_file" and the config as "config_key" with RESULT_OK. Back returns no result.
 */
public class EffectActivity extends BaseActivity {
    /**
     * Extra keys of the result Intent, read by the activity that started this one.
     */
    public static final String EFFECT_FILE = "effect_file";
    public static final String CONFIG_KEY = "config_key";

    public ImageView imageView;
    public LinearLayout effectBar;
    public Bitmap sourceBitmap;
    /**
     * The bitmap on screen and the one that is saved; it is sourceBitmap itself until a non-empty
     * config is applied.
     */
    public Bitmap effectBitmap;
    /**
     * Config of the effect on screen; "" is the picture as it came.
     */
    public String config = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = findViewById(R.id.img_effect);
        effectBar = findViewById(R.id.layout_effects);
        // decodeFile returns null for a missing or unreadable file; applyEffect then ignores taps.
        sourceBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image_path"));
        effectBitmap = sourceBitmap;
        imageView.setImageBitmap(sourceBitmap);

        String[] names = getResources().getStringArray(R.array.effect_names);
        String[] configs = getResources().getStringArray(R.array.effect_configs);
        // names and configs pair by index; the loop runs over names, so configs needs at least as
        // many entries.
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_effect, effectBar, false);
            item.setText(names[i]);
            // Copied into a local so that the lambda captures this iteration's config.
            String effectConfig = configs[i];
            item.setOnClickListener(v -> applyEffect(effectConfig));
            effectBar.addView(item);
        }
    }

    public final void applyEffect(String effectConfig) {
        if (sourceBitmap == null) {
            return;
        }
        config = effectConfig;
        effectBitmap = TextUtils.isEmpty(config) ? sourceBitmap
                : CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, config, 1.0f);
        imageView.setImageBitmap(effectBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_save) {
            saveEffect();
        }
        // Every item counts as handled, including items that match neither branch.
        return true;
    }

    public final void saveEffect() {
        final File file = PhotoFiles.createTempFile(this);
        // The picture is written at quality 100. The result is set only in onSuccess, so a failed
        // write keeps the screen open and shows a toast.
        PhotoFiles.saveBitmap(this, effectBitmap, file.getAbsolutePath(), 100, new LoadCallback() {
            @Override
            public void onSuccess() {
                Intent data = new Intent();
                data.putExtra(EFFECT_FILE, file.getAbsolutePath());
                data.putExtra(CONFIG_KEY, config);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure() {
                Toast.makeText(EffectActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
