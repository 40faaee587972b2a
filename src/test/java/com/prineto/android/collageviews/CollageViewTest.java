package com.prineto.android.collageviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import collage.CollageCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {
    private CollageView collage;

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pressSelectsDragMovesBlankTouchReportsBadgeTapRemoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        collage = new CollageView(activity);
        activity.setContentView(collage, new ViewGroup.LayoutParams(1000, 1000));
        List<String> calls = new ArrayList<>();
        collage.setCallback(new CollageCallback() {
            @Override
            public void onCardRemoved(CardView cardView) {
                calls.add("removed");
                collage.removeCard(cardView);
            }

            @Override
            public void onCardSelected(CardView cardView) {
                calls.add("selected");
                collage.setCardSelected(cardView);
            }

            @Override
            public void onCollageTouched() {
                calls.add("touched");
            }
        });
        // A 200x100 card centred in 1000x1000 spans 400..600 by 450..550.
        collage.addLocatedBitmapCard(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 0.5f, 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        CardView card = collage.cards.get(0);

        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 530, 510);
        touch(MotionEvent.ACTION_UP, 530, 510);
        assertEquals(30f, card.getTranslationX(), 0.01f);
        assertEquals(10f, card.getTranslationY(), 0.01f);

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The selected card draws its delete badge in its top-left corner, now at 430,460.
        card.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        touch(MotionEvent.ACTION_DOWN, 440, 470);
        touch(MotionEvent.ACTION_UP, 440, 470);
        assertEquals(Arrays.asList("selected", "touched", "removed"), calls);
        assertEquals(0, collage.getCount());
    }
}
