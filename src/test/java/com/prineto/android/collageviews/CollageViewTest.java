/*
 * Drives a CollageView inside a Robolectric activity with synthetic touches and direct calls, then
 * checks how cards are selected, dragged, removed, deselected and erased. Each test lays the view
 * out at 1000x1000 through content-view layout params. It then adds a bitmap card at a relative
 * position and idles the main looper so the card is placed before its coordinates are read. The
 * shared collage field is the target that touch() sends events to, so it must be set before any
 * touch. In the first test the callback both records each event and performs the requested change,
 * so later steps see the resulting selection and removal.
 */
package com.prineto.android.collageviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {
    /**
     * Set by each test, or by show(), before touch() or tapCard() are used.
     */
    private CollageView collage;

    /**
     * Sends one event to the whole collage, in collage coordinates, with down time and event time
     * both set to the current uptime and no modifier state.
     */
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
        // Each callback appends its name and then applies the change it asks for. The final list
        // shows both the order of the events and that the badge press was reported as a removal
        // rather than another selection.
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
        // Lets the posted layout run so the card exists in cards and has its final position before
        // the first press.
        shadowOf(Looper.getMainLooper()).idle();
        CardView card = collage.cards.get(0);

        // The press at 500,500 is inside the card, so it selects it. The move from 500,500 to
        // 530,510 appears as a translation of exactly 30 by 10.
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 530, 510);
        touch(MotionEvent.ACTION_UP, 530, 510);
        assertEquals(30f, card.getTranslationX(), 0.01f);
        assertEquals(10f, card.getTranslationY(), 0.01f);

        // The point 50,50 lies outside every card, so this press reaches onCollageTouched.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The selected card draws its delete badge in its top-left corner, now at 430,460.
        card.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // The badge corner is at 400+30 by 450+10, so 440,470 is 10 pixels inside it on both axes.
        touch(MotionEvent.ACTION_DOWN, 440, 470);
        touch(MotionEvent.ACTION_UP, 440, 470);
        // One "selected" from the first press, one "touched" from the blank press and one
        // "removed" from the badge tap.
        assertEquals(Arrays.asList("selected", "touched", "removed"), calls);
        // The count is zero only because onCardRemoved called removeCard.
        assertEquals(0, collage.getCount());
    }

    /**
     * Same activity and 1000x1000 layout as the first test, shared by the later tests.
     */
    private void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        collage = new CollageView(activity);
        activity.setContentView(collage, new ViewGroup.LayoutParams(1000, 1000));
    }

    /**
     * Adds the card's layout left and top to card-local x, y; translation is not included. For
     * example, a card at left 400 tapped at x 40 gets a collage x of 440.
     */
    private void tapCard(CardView card, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, card.getLeft() + x, card.getTop() + y);
        touch(MotionEvent.ACTION_UP, card.getLeft() + x, card.getTop() + y);
    }

    @Test
    public void cardAddedAfterLayoutIsShownAndMinusOneClearsSelection() {
        show();
        collage.addLocatedBitmapCard(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 0.5f, 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        // Each add is followed by an idle, so both cards are laid out before the child count is
        // checked.
        collage.addLocatedBitmapCard(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 0.2f, 0.2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, collage.getChildCount());

        collage.setSelectedPosition(1);
        // Passing -1 clears the selection: position reads back as -1 and the card that was
        // selected reports isSelected false.
        collage.setSelectedPosition(-1);
        assertEquals(-1, collage.getSelectedPosition());
        assertFalse(collage.cards.get(1).isSelected);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eraserClearsTheBitmapUnderTheFingerAtFitScaleAndAfterRotate() {
        show();
        Bitmap photo = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // A solid red photo lets every erased pixel show up as alpha 0 against red pixels
        // elsewhere.
        photo.eraseColor(Color.RED);
        collage.addLocatedBitmapCard(photo, 0.5f, 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        CardView card = collage.cards.get(0);
        collage.setSelectedPosition(0);
        collage.enableErase();
        // With offset 0 the eraser works at the finger point itself, so view points map straight
        // to pixels.
        collage.setEraseOffset(0);

        // The 2000x1000 photo is fitted to a 1500x750 card: view (750, 375) is pixel (1000, 500),
        // and the 50-wide stroke is 66 pixels wide.
        assertEquals(1500, card.getWidth());
        // Scale is 2000/1500 = 4/3, so card-local 750,375 becomes pixel 750*4/3 = 1000 and 375*4/3
        // = 500.
        tapCard(card, 750, 375);
        assertEquals(0, Color.alpha(photo.getPixel(1000, 500)));
        // Pixel 1030 is 30 from the centre, inside the 33-pixel half-width of the 66-pixel stroke.
        assertEquals(0, Color.alpha(photo.getPixel(1030, 500)));
        // Pixel 750,375 is 250 pixels from the stroke and keeps its red. This proves the eraser
        // scaled view coordinates instead of using them as pixel coordinates.
        assertEquals(Color.RED, photo.getPixel(750, 375));

        // Turned, the 1000x2000 picture is shown 750x1500: view (375, 375) is pixel (500, 500).
        collage.rotateSelected();
        // Rotation replaces the bitmap and relayouts the card, so idle before using its new size.
        shadowOf(Looper.getMainLooper()).idle();
        tapCard(card, 375, 375);
        // Reads card.getBitmap() rather than photo because after rotation the card shows a new
        // 1000x2000 bitmap; 375*4/3 = 500.
        assertEquals(0, Color.alpha(card.getBitmap().getPixel(500, 500)));
    }
}
