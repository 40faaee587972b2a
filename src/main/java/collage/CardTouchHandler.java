package collage;

import android.view.MotionEvent;
import android.view.View;

import com.prineto.android.collageviews.CardView;

/**
 * Touches of one collage card. One finger drags the card; two fingers scale it and turn it about
 * its centre; each of the three can be switched off. Pressing the card selects it through the
 * callback, except on its delete badge: a tap there (the top-left box CardView reports while it
 * draws the badge) removes the card instead.
 */
public class CardTouchHandler implements View.OnTouchListener {
    public boolean translateEnabled = true;
    public boolean scaleEnabled = true;
    public boolean rotateEnabled = true;
    public CollageCallback callback;
    public CardView cardView;
    public int deleteWidth;
    public int deleteHeight;

    /**
     * The card point under the dragging finger. Moving the card by the finger's offset from it
     * keeps that point under the finger.
     */
    public float downX;
    public float downY;
    public boolean deletePressed;
    public float startSpan;
    public float startAngle;
    public float startScale;
    public float startRotation;

    public void setDeleteButtonSize(int width, int height) {
        deleteWidth = width;
        deleteHeight = height;
    }

    public void setCallback(CollageCallback callback) {
        this.callback = callback;
    }

    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    public final boolean isOnDeleteBadge(MotionEvent event) {
        return event.getX() < deleteWidth && event.getY() < deleteHeight;
    }

    /**
     * The two fingers in the parent's orientation and scale (their shared offset does not matter
     * here): {x0, y0, x1, y1}.
     */
    public final float[] fingers(View view, MotionEvent event) {
        float[] points = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        view.getMatrix().mapPoints(points);
        return points;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                deletePressed = isOnDeleteBadge(event);
                if (!deletePressed && callback != null) {
                    callback.onCardSelected(cardView);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float[] f = fingers(view, event);
                    startSpan = (float) Math.hypot(f[2] - f[0], f[3] - f[1]);
                    startAngle = (float) Math.toDegrees(Math.atan2(f[3] - f[1], f[2] - f[0]));
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float[] f = fingers(view, event);
                    if (scaleEnabled && startSpan > 0) {
                        float scale = startScale * (float) Math.hypot(f[2] - f[0], f[3] - f[1]) / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (rotateEnabled) {
                        view.setRotation(startRotation
                                + (float) Math.toDegrees(Math.atan2(f[3] - f[1], f[2] - f[0])) - startAngle);
                    }
                } else if (translateEnabled && !deletePressed) {
                    float[] offset = {event.getX() - downX, event.getY() - downY};
                    view.getMatrix().mapVectors(offset);
                    view.setTranslationX(view.getTranslationX() + offset[0]);
                    view.setTranslationY(view.getTranslationY() + offset[1]);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays drags on from where it is now.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                downX = event.getX(stays);
                downY = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
                if (deletePressed && isOnDeleteBadge(event) && callback != null) {
                    callback.onCardRemoved(cardView);
                }
                break;
        }
        return true;
    }
}
