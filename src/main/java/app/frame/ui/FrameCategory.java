/*
 * Enumerates the editor's tool categories, each with an English label that serves both as its
 * identity and as the key for a localized title. all returns every constant in declaration order,
 * with UNKNOWN last. getDisplayName switches on the label to fetch the matching string resource.
 * isSameType compares two categories by label rather than by reference.
 */
package app.frame.ui;

import android.content.Context;

import com.solvenor.catcamera.R;

public enum FrameCategory {
    LAYOUT_TYPE("Layout"),
    RATIO_TYPE("Ratio"),
    BORDER_TYPE("Border"),
    CORNER_TYPE("Corner"),
    PHOTO_FRAME_TYPE("Photo Frames"),
    FILTER_TYPE("Filter"),
    BACKGROUND_TYPE("Background"),
    SHAPE_COLOR_TYPE("Shape Color"),
    STICKER_TYPE("Sticker"),
    GHOST_TYPE("Ghost"),
    DRAW_TYPE("Draw"),
    TEXT_TYPE("Text"),
    TOOLS_TYPE("Tools"),
    EFFECT_TYPE("Effect"),
    BRUSH_TYPE("Brush"),
    OVERLAY_TYPE("Overlay"),
    TRANSFORM_TYPE("Transform"),
    ADD_MORE_TYPE("Add More"),
    UNKNOWN("");


    /**
     * Builds a new array on each call, so callers may change it without touching the constants;
     * its order matches values().
     */
    public static FrameCategory[] all() {
        return new FrameCategory[]{
                LAYOUT_TYPE,
                RATIO_TYPE,
                BORDER_TYPE,
                CORNER_TYPE,
                PHOTO_FRAME_TYPE,
                FILTER_TYPE,
                BACKGROUND_TYPE,
                SHAPE_COLOR_TYPE,
                STICKER_TYPE,
                GHOST_TYPE,
                DRAW_TYPE,
                TEXT_TYPE,
                TOOLS_TYPE,
                EFFECT_TYPE,
                BRUSH_TYPE,
                OVERLAY_TYPE,
                TRANSFORM_TYPE,
                ADD_MORE_TYPE,
                UNKNOWN
        };
    }

    /**
     * A label outside the listed cases, and UNKNOWN's empty label, both give an empty string.
     * ADD_MORE_TYPE is shown with the add_more_description resource, while every other category
     * uses a resource ending in _title.
     */
    public String getDisplayName(Context context) {
        switch (label) {
            case "Layout":
                return context.getResources().getString(R.string.layout_title);
            case "Ratio":
                return context.getResources().getString(R.string.ratio_title);
            case "Border":
                return context.getResources().getString(R.string.border_title);
            case "Corner":
                return context.getResources().getString(R.string.corner_title);
            case "Photo Frames":
                return context.getResources().getString(R.string.photoframes_title);
            case "Filter":
                return context.getResources().getString(R.string.filter_title);
            case "Background":
                return context.getResources().getString(R.string.background_title);
            case "Shape Color":
                return context.getResources().getString(R.string.shape_color_title);
            case "Sticker":
                return context.getResources().getString(R.string.sticker_title);
            case "Ghost":
                return context.getResources().getString(R.string.ghost_title);
            case "Draw":
                return context.getResources().getString(R.string.draw_title);
            case "Text":
                return context.getResources().getString(R.string.text_title);
            case "Tools":
                return context.getResources().getString(R.string.tools_title);
            case "Effect":
                return context.getResources().getString(R.string.effect_title);
            case "Brush":
                return context.getResources().getString(R.string.brush_title);
            case "Overlay":
                return context.getResources().getString(R.string.overlay_title);
            case "Transform":
                return context.getResources().getString(R.string.transform_title);
            case "Add More":
                return context.getResources().getString(R.string.add_more_description);
            case "":
                return "";
        }
        return "";
    }

    /**
     * Public and not final, so changing it also changes which case getDisplayName takes and what
     * isSameType matches.
     */
    public String label;

    FrameCategory(String label) {
        this.label = label;
    }

    /**
     * Two constants match when their labels are equal: LAYOUT_TYPE against itself gives true, and
     * against RATIO_TYPE it gives false. A null argument throws NullPointerException at getLabel.
     */
    public boolean isSameType(FrameCategory type) {
        return label.equals(type.getLabel());
    }

    public String getLabel() {
        return label;
    }
}
