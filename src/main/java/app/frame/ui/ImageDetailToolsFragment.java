/*
 * Shows an ImageDetailToolsView with the to-top, zoom-in, zoom-out and rotate controls hidden. The
 * view's clicks go to the host activity when it implements ImageDetailToolsListener.
 */
package app.frame.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.editor2.EditorFragment;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.widget.ImageDetailToolsView;

public class ImageDetailToolsFragment extends EditorFragment {
    public ImageDetailToolsView.ImageDetailToolsListener listener;
    public ImageDetailToolsView toolsView;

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
        View view = inflater.inflate(R.layout.fragment_image_detail_tools, container, false);
        toolsView = view.findViewById(R.id.frame_detail_tools_view);
        // onAttach runs before onCreateView, so listener is already known here. When the host does
        // not implement the interface, the view gets no click listener.
        if (listener != null) {
            toolsView.setOnFrameDetailToolsClickListener(listener);
        }
        // These controls are hidden with GONE, so they also give up their space in the layout.
        toolsView.setToTopVisibility(View.GONE);
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return view;
    }

    public static ImageDetailToolsFragment newInstance() {
        return new ImageDetailToolsFragment();
    }
}
