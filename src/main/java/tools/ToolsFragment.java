package tools;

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
 * Tools of the selected free-style card: change photo, to top, effect, crop, flips and rotate.
 * Cards are zoomed with two fingers, so the zoom items are hidden. Taps go to the host's
 * ImageDetailToolsListener.
 */
public class ToolsFragment extends EditorFragment {
    public ImageDetailToolsView.ImageDetailToolsListener listener;

    public static ToolsFragment getInstance() {
        return new ToolsFragment();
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
        View view = inflater.inflate(R.layout.fragment_image_detail_tools, container, false);
        ImageDetailToolsView toolsView = view.findViewById(R.id.frame_detail_tools_view);
        toolsView.setOnFrameDetailToolsClickListener(listener);
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        return view;
    }
}
