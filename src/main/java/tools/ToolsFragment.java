package tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.frame.ui.ImageDetailToolsFragment;

/**
 * Tools of the selected free-style card: change photo, to top, effect, crop, flips and rotate.
 * Cards are zoomed with two fingers, so the zoom items stay hidden. Taps go to the host's
 * ImageDetailToolsListener.
 */
public class ToolsFragment extends ImageDetailToolsFragment {

    public static ToolsFragment getInstance() {
        return new ToolsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toolsView.setToTopVisibility(View.VISIBLE);
        toolsView.setRotateVisibility(View.VISIBLE);
        return view;
    }
}
