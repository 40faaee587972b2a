package transition;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * An abstract factory to wrap returning a {@link Transition} for {@link Drawable} subclasses with
 * one that uses a {@link Transition} for {@link Bitmap}s.
 *
 * @param <R> The type of resource that will be loaded.
 */
public abstract class BitmapDrawableTransitionFactory<R> implements TransitionFactory<R> {
    public final TransitionFactory<Drawable> drawableFactory;

    /**
     * Constructs the factory with the given {@link Transition} factory.
     *
     * @param drawableFactory The factory to use for transitioning to and from {@link Bitmap}s
     */
    public BitmapDrawableTransitionFactory(TransitionFactory<Drawable> drawableFactory) {
        this.drawableFactory = drawableFactory;
    }

    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
        // The Drawable transition is built on every call with the same data source and
        // first-resource flag. The wrapper only changes the resource type it accepts.
        Transition<Drawable> factory = drawableFactory.build(dataSource, isFirstResource);
        return new WrappedTransition(factory);
    }

    /**
     * Returns a bitmap from the resource being transitioned to.
     *
     * @param data The resource being transitioned in.
     */
    public abstract Bitmap toBitmap(R data);

    public final class WrappedTransition implements Transition<R> {
        public final Transition<Drawable> transition;

        public WrappedTransition(Transition<Drawable> transition) {
            this.transition = transition;
        }

        @Override
        public boolean transition(R data, ViewAdapter adapter) {
            // The bitmap is wrapped with the target view's Resources, so the drawable uses that
            // view's display density. The wrapped transition's result is returned unchanged.
            Resources resources = adapter.getView().getResources();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, toBitmap(data));
            return transition.transition(bitmapDrawable, adapter);
        }
    }
}
