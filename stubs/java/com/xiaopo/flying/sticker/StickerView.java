/* Replacement for the sticker library's view, in the modified form the app uses (not served by any
 * registry here): a FrameLayout that draws its stickers over its children, selects the touched one,
 * drags it, runs the corner icons of the selected one (delete, flip, zoom, custom) and reports
 * through a nine-method operation listener. With setDispatchToChild(true) or setLocked(true) it
 * leaves every touch to its children and the views below. */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchOutside();

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDragStarted(@NonNull Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Starts empty, so the selected sticker shows only its border until setIcons is called; the
     * library's view adds default delete, zoom and flip corner icons in its constructor.
     */
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;
    private final GestureDetector gestureDetector;
    private Sticker currentSticker;
    private BitmapStickerIcon touchedIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private boolean dispatchToChild;
    private boolean dragging;
    private boolean moved;
    private float downX, downY, centerX, centerY, downDistance, downAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        iconRadius = 14 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentSticker != null && currentSticker.contains(e.getX(), e.getY()) && listener != null) {
                    listener.onStickerDoubleTapped(currentSticker);
                }
                return true;
            }
        });
    }

    public void addSticker(Sticker sticker) {
        float scale = 1f;
        // Before layout the view is 0 by 0, so the sticker keeps scale 1 and its centre lands on
        // the view's top-left corner; the library's view instead waits to add the sticker until it
        // has been laid out.
        if (getWidth() > 0 && getHeight() > 0) {
            float side = Math.min(getWidth(), getHeight()) / 2f;
            scale = Math.min(1f, side / Math.max(sticker.getWidth(), sticker.getHeight()));
        }
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void unselectSticker() {
        currentSticker = null;
        invalidate();
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Keeps a dragged sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** True hands every touch to the children (e.g. a drawing view inside) instead of the stickers. */
    public void setDispatchToChild(boolean dispatchToChild) {
        this.dispatchToChild = dispatchToChild;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    void removeCurrentSticker() {
        Sticker removed = currentSticker;
        if (removed == null) return;
        stickers.remove(removed);
        currentSticker = null;
        invalidate();
        if (listener != null) listener.onStickerDeleted(removed);
    }

    void flipCurrentSticker() {
        if (currentSticker == null) return;
        currentSticker.flipped = !currentSticker.flipped;
        invalidate();
        if (listener != null) listener.onStickerFlipped(currentSticker);
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null || downDistance == 0) return;
        float dx = event.getX() - centerX, dy = event.getY() - centerY;
        float scale = (float) Math.hypot(dx, dy) / downDistance;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - downAngle;
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postScale(scale, scale, centerX, centerY);
        currentSticker.matrix.postRotate(angle, centerX, centerY);
        invalidate();
    }

    void zoomFinished() {
        if (currentSticker != null && listener != null) listener.onStickerZoomFinished(currentSticker);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker == null) return;
        float[] c = placeIcons();
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas, iconRadius);
        }
    }

    /** Puts each icon on its corner of the selected sticker and returns the corners. */
    private float[] placeIcons() {
        float[] c = currentSticker.corners();
        for (BitmapStickerIcon icon : icons) {
            icon.x = c[icon.gravity * 2];
            icon.y = c[icon.gravity * 2 + 1];
        }
        return c;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) return null;
        placeIcons();
        for (BitmapStickerIcon icon : icons) {
            if (icon.contains(x, y, iconRadius)) return icon;
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    private boolean handlesTouches() {
        return !dispatchToChild && !locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!handlesTouches() || ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!handlesTouches()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedIcon = findIcon(x, y);
                if (touchedIcon == null) {
                    Sticker touched = findSticker(x, y);
                    if (touched == null) {
                        currentSticker = null;
                        invalidate();
                        if (listener != null) listener.onStickerTouchOutside();
                        return false;
                    }
                    currentSticker = touched;
                    dragging = true;
                    if (listener != null) listener.onStickerDragStarted(touched);
                }
                moved = false;
                downX = x;
                downY = y;
                downMatrix.set(currentSticker.matrix);
                float[] center = currentSticker.center();
                centerX = center[0];
                centerY = center[1];
                downDistance = (float) Math.hypot(x - centerX, y - centerY);
                downAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionDown(this, event);
                }
                gestureDetector.onTouchEvent(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) moved = true;
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionMove(this, event);
                } else if (dragging && currentSticker != null) {
                    float dx = x - downX, dy = y - downY;
                    if (constrained) {
                        dx = Math.max(-centerX, Math.min(getWidth() - centerX, dx));
                        dy = Math.max(-centerY, Math.min(getHeight() - centerY, dy));
                    }
                    currentSticker.matrix.set(downMatrix);
                    currentSticker.matrix.postTranslate(dx, dy);
                    invalidate();
                }
                gestureDetector.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                gestureDetector.onTouchEvent(event);
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionUp(this, event);
                } else if (dragging && currentSticker != null && listener != null) {
                    if (moved) listener.onStickerDragFinished(currentSticker);
                    else listener.onStickerClicked(currentSticker);
                }
                touchedIcon = null;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(event);
                touchedIcon = null;
                dragging = false;
                return true;
            // Second-finger and other actions are swallowed here, so two fingers neither zoom nor
            // rotate a sticker; the library's view starts a pinch zoom on ACTION_POINTER_DOWN.
            default:
                return true;
        }
    }
}
