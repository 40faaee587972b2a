/*
 * Lets the user crop an image file whose path arrives in the image_path intent extra, then hands
 * the path of the cropped copy back to the caller. onCreate blocks touches, binds views, builds
 * the ratio adapter and then starts the image loading asynchronously; the load listener lifts the
 * touch block. Ratio picks and the rectangle/oval toggles reconfigure the CropImageView. The done
 * button saves the crop to a temp file through PhotoFiles and finishes with RESULT_OK and the path
 * under CROP_FILE_PATH, or with RESULT_CANCELED on a failed save or on back.
 */
package com.solvenor.catcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;

import ratio.CropRatio;
import ratio.OnRatioSelectedListener;
import ratio.RatioAdapter;
import app.content.LoadCallback;
import app.content.PhotoFiles;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, OnRatioSelectedListener {
    public static final String TAG = CropImageActivity.class
            .getName();
    /**
     * Result extra key for the absolute path of the saved crop, set only together with RESULT_OK.
     */
    public static final String CROP_FILE_PATH = "crop_file_path";
    public ImageView imgBack;
    public CropImageView cropImageView;
    public ImageView imgDone;
    public RecyclerView recyclerRatio;
    public TextView tvRectangle;
    public TextView tvOval;
    public RatioAdapter ratioAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Block touches until the image has finished loading
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Order matters: setupViews uses the views from findViews and the adapter from init, and
        // would hit null fields if it ran first.
        findViews();
        init();
        setupViews();
    }

    @Override
    public void onBackPressed() {
        // Back, and the back icon through onClick, report cancel with no data, so callers must not
        // read CROP_FILE_PATH from this result.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.img_done) {
            cropImage();
        } else if (id == R.id.tv_oval) {
            selectCropShape(CropImageView.CropShape.OVAL);
        } else if (id == R.id.tv_rectangle) {
            selectCropShape(CropImageView.CropShape.RECTANGLE);
        }
    }

    private void onImageLoaded(CropImageView view, Uri uri, Exception error) {
        // Runs whether or not error is set, so a failed load still gives the screen its touches
        // back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onRatioSelected(int position) {
        // Position 0 turns the fixed ratio off so the crop box can be dragged freely; other
        // positions take their ratio from the adapter.
        if (position == 0) {
            cropImageView.setFixedAspectRatio(false);
        } else {
            CropRatio cropRatio = ratioAdapter.getRatio(position);
            cropImageView.setAspectRatio(cropRatio.getRatioX(), cropRatio.getRatioY());
        }
    }

    public final void init() {
        ratioAdapter = new RatioAdapter(this);
    }

    public final void cropImage() {
        Bitmap cropBitmap = cropImageView.getCroppedImage();
        final File file = PhotoFiles.createTempFile(this);
        // Quality 100 is passed to the saver; the callbacks decide the result, so the screen stays
        // open until saving reports back.
        PhotoFiles.saveBitmap(this, cropBitmap, file.getAbsolutePath(), 100, new LoadCallback() {
            @Override
            public void onFailure() {
                // A failed save shows a toast and cancels, so the caller sees the same result as a
                // back press.
                Toast.makeText(CropImageActivity.this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess() {
                Intent cropIntent = new Intent();
                cropIntent.putExtra(CROP_FILE_PATH, file.getAbsolutePath());
                setResult(Activity.RESULT_OK, cropIntent);
                finish();
            }
        });
    }

    public final void findViews() {
        imgBack = findViewById(R.id.img_back);
        cropImageView = findViewById(R.id.crop_image_view);
        imgDone = findViewById(R.id.img_done);
        recyclerRatio = findViewById(R.id.recycler_ratio);
        tvRectangle = findViewById(R.id.tv_rectangle);
        tvOval = findViewById(R.id.tv_oval);
    }

    public final void setupViews() {
        if (getIntent() != null) {
            Uri imageUri = Uri.fromFile(new File(getIntent().getStringExtra("image_path")));
            // The image loads asynchronously; touches stay blocked from onCreate until the
            // completion listener below fires.
            cropImageView.setImageUriAsync(imageUri);
            cropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> {
                onImageLoaded(view, uri, error);
            });
        }
        // The ratio options scroll horizontally in their own row.
        LinearLayoutManager ratioLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerRatio.setLayoutManager(ratioLayoutManager);
        recyclerRatio.setAdapter(ratioAdapter);

        imgDone.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvRectangle.setOnClickListener(this);
        tvOval.setOnClickListener(this);

        // Starts in rectangle mode so the label highlight matches the view's shape from the first
        // frame.
        selectCropShape(CropImageView.CropShape.RECTANGLE);
    }

    public final void selectCropShape(CropImageView.CropShape shape) {
        cropImageView.setCropShape(shape);
        // Only these two shapes recolour the labels: the chosen one takes color_selected and the
        // other goes back to white.
        switch (shape) {
            case RECTANGLE:
                tvRectangle.setTextColor(ContextCompat.getColor(this, R.color.color_selected));
                tvOval.setTextColor(ContextCompat.getColor(this, android.R.color.white));

                break;
            case OVAL:
                tvOval.setTextColor(ContextCompat.getColor(this, R.color.color_selected));
                tvRectangle.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
        }
    }
}
