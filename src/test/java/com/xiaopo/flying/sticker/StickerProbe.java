package com.xiaopo.flying.sticker;

import android.graphics.Typeface;

import java.lang.reflect.Field;

/** Reads what a sticker view shows of a sticker: its corners, whether it is mirrored, its typeface. */
public final class StickerProbe {

    /** Left-top, right-top, left-bottom, right-bottom corners in view coordinates (x,y pairs). */
    public static float[] corners(Sticker sticker) {
        return sticker.corners();
    }

    public static boolean flipped(Sticker sticker) {
        return sticker.flipped;
    }

    public static Typeface typeface(TextSticker sticker) throws ReflectiveOperationException {
        Field field = TextSticker.class.getDeclaredField("typeface");
        field.setAccessible(true);
        return (Typeface) field.get(sticker);
    }
}
