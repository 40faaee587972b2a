/* Replacement for the sticker library's corner icon (not served by any registry here): a drawable
 * shown at one corner of the selected sticker (gravity 0 left-top, 1 right-top, 2 left-bottom,
 * 3 right-bottom) with the action it runs when touched. */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    private final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;
    float x, y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    void draw(Canvas canvas, float radius) {
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }

    boolean contains(float px, float py, float radius) {
        return (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius;
    }
}
