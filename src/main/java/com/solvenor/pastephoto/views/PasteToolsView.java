package com.solvenor.pastephoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.pastephoto.R;

/**
 * Four tool buttons of which one is highlighted at a time with color_secondary while the others
 * get color_secondary_t. Selecting a tool also notifies the listener.
 */
public class PasteToolsView extends ConstraintLayout implements View.OnClickListener {
    public ItemToolView firstTool;
    public ItemToolView secondTool;
    public ItemToolView thirdTool;
    public ItemToolView fourthTool;
    public FreeStyleToolsListener listener;

    public interface FreeStyleToolsListener {
        void onFourthTool();

        void onThirdTool();

        void onSecondTool();

        void onFirstTool();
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
        firstTool = view.findViewById(R.id.itv_first_tool);
        secondTool = view.findViewById(R.id.itv_second_tool);
        thirdTool = view.findViewById(R.id.itv_third_tool);
        fourthTool = view.findViewById(R.id.itv_fourth_tool);
    }

    public final void init(Context context) {
        View view = inflate(context, R.layout.layout_free_style_tools, this);
        setViews(view);
        bindClickListeners();
        // The first tool starts highlighted. No reset runs here and the listener is not called, so
        // the other tools keep the background from the layout.
        firstTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
    }


    /**
     * Public so a selection can also be made from code. It updates the highlight and fires the
     * same callback as a tap.
     */
    public void selectFirstTool() {
        // The reset must come before the highlight. In the other order, the reset would wipe out
        // the colour just set.
        resetToolColors();
        firstTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
        // The listener is optional. The highlight still moves when none is set, unlike
        // ImageToolsView, which ignores taps entirely.
        if (listener != null) {
            listener.onFirstTool();
        }
    }

    public void selectSecondTool() {
        resetToolColors();
        secondTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
        if (listener != null) {
            listener.onSecondTool();
        }
    }

    public void selectThirdTool() {
        resetToolColors();
        thirdTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
        if (listener != null) {
            listener.onThirdTool();
        }
    }

    public void selectFourthTool() {
        resetToolColors();
        fourthTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
        if (listener != null) {
            listener.onFourthTool();
        }
    }

    /**
     * Puts all four tools in the unselected colour. It is called at the start of each select
     * method.
     */
    public final void resetToolColors() {
        firstTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary_t));
        secondTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary_t));
        thirdTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary_t));
        fourthTool.setBackgroundColor(getContext().getResources().getColor(R.color.color_secondary_t));
    }

    public final void bindClickListeners() {
        firstTool.setOnClickListener(this);
        secondTool.setOnClickListener(this);
        thirdTool.setOnClickListener(this);
        fourthTool.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Maps each tool's id to its select method. Taps on other ids are ignored.
        if (v.getId() == R.id.itv_first_tool) {
            selectFirstTool();
        } else if (v.getId() == R.id.itv_second_tool) {
            selectSecondTool();
        } else if (v.getId() == R.id.itv_third_tool) {
            selectThirdTool();
        } else if (v.getId() == R.id.itv_fourth_tool) {
            selectFourthTool();
        }
    }
}
