/*
 * A four-button tool bar (gallery, background, sticker, text) built from ItemToolViews, with one
 * button highlighted at a time. A click, or a direct call to one of the select methods, resets all
 * four buttons to the color_secondary_t background and paints the chosen one color_secondary. It
 * then notifies the FreeStyleToolsListener if one is set. After init the gallery button starts
 * highlighted without any listener call.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.pastephoto.R;

public class PasteToolsView extends ConstraintLayout implements View.OnClickListener {
    public ItemToolView galleryToolView;
    public ItemToolView backgroundToolView;
    public ItemToolView stickerToolView;
    public ItemToolView textToolView;
    /**
     * May be null: selection and highlighting still happen, and only the callback is skipped.
     */
    public FreeStyleToolsListener listener;

    public interface FreeStyleToolsListener {
        void onTextTool();

        void onStickerTool();

        void onBackgroundTool();

        void onGalleryTool();
    }

    public PasteToolsView(Context context) {
        super(context);
        init(context);
    }

    public PasteToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasteToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setOnFreeStyleToolsClickListener(FreeStyleToolsListener listener) {
        this.listener = listener;
    }

    private void setViews(View view) {
        galleryToolView = view.findViewById(R.id.itv_first_tool);
        backgroundToolView = view.findViewById(R.id.itv_second_tool);
        stickerToolView = view.findViewById(R.id.itv_third_tool);
        textToolView = view.findViewById(R.id.itv_fourth_tool);
    }

    public final void init(Context context) {
        View view = inflate(context, R.layout.layout_free_style_tools, this);
        setViews(view);
        bindClickListeners();
        // This is View's own setBackgroundColor on the ItemToolView, so it colors the outer view
        // rather than the inner container that holds the attribute-driven color.
        galleryToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
    }


    /**
     * Public so the selection can be changed from code; it notifies the listener just as a tap
     * does, so calling it from inside onGalleryTool would recurse.
     */
    public void selectGalleryTool() {
        // Reset first so the previous button loses its highlight before the new one gains it;
        // reversing the order would leave all four unhighlighted.
        resetToolColors();
        galleryToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
        if (listener != null) {
            listener.onGalleryTool();
        }
    }

    public void selectBackgroundTool() {
        resetToolColors();
        backgroundToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
        if (listener != null) {
            listener.onBackgroundTool();
        }
    }

    public void selectStickerTool() {
        resetToolColors();
        stickerToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
        if (listener != null) {
            listener.onStickerTool();
        }
    }

    public void selectTextTool() {
        resetToolColors();
        textToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
        if (listener != null) {
            listener.onTextTool();
        }
    }

    /**
     * Sets every button to the unselected color, including the one about to be selected.
     */
    public final void resetToolColors() {
        galleryToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary_t));
        backgroundToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary_t));
        stickerToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary_t));
        textToolView.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary_t));
    }

    public final void bindClickListeners() {
        galleryToolView.setOnClickListener(this);
        backgroundToolView.setOnClickListener(this);
        stickerToolView.setOnClickListener(this);
        textToolView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Ids outside these four are ignored.
        if (v.getId() == R.id.itv_first_tool) {
            selectGalleryTool();
        } else if (v.getId() == R.id.itv_second_tool) {
            selectBackgroundTool();
        } else if (v.getId() == R.id.itv_third_tool) {
            selectStickerTool();
        } else if (v.getId() == R.id.itv_fourth_tool) {
            selectTextTool();
        }
    }
}
