package transition;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Specifies how the new resource should be animated on the view.
 *
 * @param <R> The type of resource that will be animated in.
 */
public interface Transition<R> {

    /**
     * An interface for an object that allows an {@link Transition} to set
     * an {@link Drawable} on a view.
     */
    interface ViewAdapter {
        /**
         * Returns the view on which the resource will be displayed.
         */
        View getView();

        /**
         * Notifies this adapter that the given {@link Drawable} will be shown in the
         * backing view.
         */
        void setDrawable(Drawable drawable);

        /**
         * Returns the current {@link Drawable} shown by the backing view.
         */
        @Nullable
        Drawable getPlaceholder();
    }

    /**
     * Transitions the backing view to the new resource.
     *
     * @param current  The new resource.
     * @param adapter  An object that handles setting the current {@link Drawable}
     *                 on the {@link View}.
     * @return Whether we performed an animation.
     */
    boolean transition(R current, ViewAdapter adapter);
}
