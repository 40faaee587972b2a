package transition;

import com.bumptech.glide.load.DataSource;

/**
 * An interface for producing {@link Transition}s.
 *
 * @param <R> The type of resource the produced animation will transition to.
 */
public interface TransitionFactory<R> {
    /**
     * Implementations may choose a transition by resource source and by whether it is the first
     * resource.
     */
    Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
