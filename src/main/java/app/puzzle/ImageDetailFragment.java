package app.puzzle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.widget.ImageDetailToolsView;

import app.editor2.EditorFragment;

/**
 * Tools for the collage photo that was tapped. Clicks go to a host that implements
 * ImageDetailToolsListener. Pieces of a collage don't overlap, so to-top is hidden.
 */
public class ImageDetailFragment extends EditorFragment {
    public ImageDetailToolsView.ImageDetailToolsListener listener;
    public ImageDetailToolsView toolsView;

    /**
     * One photo (in a shape) and several get the same tools.
     */
    public static ImageDetailFragment newInstance(boolean isSingleImage) {
        return new ImageDetailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.ImageDetailToolsListener) {
            listener = (ImageDetailToolsView.ImageDetailToolsListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_image_detail, container, false);
        toolsView = view.findViewById(R.id.collage_image_detail_tools);
        toolsView.setOnFrameDetailToolsClickListener(listener);
        toolsView.setToTopVisibility(View.GONE);
        return view;
    }
}
