/*
 * Robolectric tests of the image transition factories on one ImageView whose current drawable
 * serves as the placeholder. Animations and view animators run only for a first resource not
 * loaded from the memory cache. The cross-fade runs for any source except memory and fades from
 * the placeholder to the new image, bitmaps included.
 */
package transition;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransitionFactoryTest {
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh view and adapter.
     */
    private final Transition.ViewAdapter adapter = new Transition.ViewAdapter() {
        @Override public View getView() { return view; }
        @Override public void setDrawable(Drawable drawable) { view.setImageDrawable(drawable); }
        @Override public Drawable getPlaceholder() { return view.getDrawable(); }
    };
    private final Drawable image = new ColorDrawable(0xFF00FF00);

    @Test
    public void animationFactoriesAnimateOnlyFirstResourceNotFromMemory() {
        Animation animation = new AlphaAnimation(0f, 1f);
        AnimationFactory<Drawable> factory = new AnimationFactory<>(animation);
        // For a memory load, or a resource that is not the first, no animation is attached and
        // transition reports false.
        assertFalse(factory.build(DataSource.MEMORY_CACHE, true).transition(image, adapter));
        assertFalse(factory.build(DataSource.REMOTE, false).transition(image, adapter));
        assertNull(view.getAnimation());
        factory.build(DataSource.REMOTE, true).transition(image, adapter);
        assertSame(animation, view.getAnimation());

        ViewAnimationFactory<Drawable> viewFactory = new ViewAnimationFactory<>(v -> v.setAlpha(0.25f));
        viewFactory.build(DataSource.MEMORY_CACHE, true).transition(image, adapter);
        // Alpha still at 1 shows the animator was skipped for a memory-cache load.
        assertEquals(1f, view.getAlpha(), 0f);
        viewFactory.build(DataSource.DATA_DISK_CACHE, true).transition(image, adapter);
        assertEquals(0.25f, view.getAlpha(), 0f);
    }

    @Test
    public void crossFadeFadesFromPlaceholderToNewImage() {
        Drawable placeholder = new ColorDrawable(0xFFFF0000);
        view.setImageDrawable(placeholder);
        CrossFadeFactory factory = new CrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // A memory hit leaves the placeholder in place and returns false.
        assertFalse(factory.build(DataSource.MEMORY_CACHE, true).transition(image, adapter));
        assertSame(placeholder, view.getDrawable());

        // Unlike the animation factories, the cross-fade runs even when the resource is not the
        // first.
        assertTrue(factory.build(DataSource.REMOTE, false).transition(image, adapter));
        TransitionDrawable fade = (TransitionDrawable) view.getDrawable();
        assertSame(placeholder, fade.getDrawable(0));
        assertSame(image, fade.getDrawable(1));

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // IdentityBitmapFactory lets the drawable cross-fade take a Bitmap: the bitmap ends up
        // wrapped in a BitmapDrawable as the fade's second layer.
        assertTrue(new IdentityBitmapFactory(factory).build(DataSource.LOCAL, true).transition(bitmap, adapter));
        fade = (TransitionDrawable) view.getDrawable();
        assertSame(bitmap, ((BitmapDrawable) fade.getDrawable(1)).getBitmap());
    }
}
