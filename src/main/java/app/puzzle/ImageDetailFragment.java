package app.puzzle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;

import app.frame.ui.ImageDetailToolsFragment;

/**
 * Tools for the collage photo that was tapped. Clicks go to a host that implements
 * ImageDetailToolsListener. Pieces of a collage don't overlap, so to-top stays hidden; zoom and
 * rotate are shown.
 */
public class ImageDetailFragment extends ImageDetailToolsFragment {

    /**
     * One photo (in a shape) and several get the same tools.
     */
    public static ImageDetailFragment newInstance(boolean isSingleImage) {
        return new ImageDetailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.color.collage_panel);
        toolsView.setZoomInVisibility(View.VISIBLE);
        toolsView.setZoomOutVisibility(View.VISIBLE);
        toolsView.setRotateVisibility(View.VISIBLE);
        return view;
    }
}
