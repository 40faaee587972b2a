/* Replacement for the sticker library's icon action (not served by any registry here): what a
 * corner icon of the selected sticker does while it is pressed, dragged and released. */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
