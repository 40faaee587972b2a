package transition;

import com.bumptech.glide.load.DataSource;

/**
 * A {@link Transition} that applies no animation to the given view when transitioning or in a
 * {@link TransitionFactory} when producing
 * {@link Transition}s.
 *
 */
public class NoTransition<R> implements Transition<R> {
  public static final NoTransition<?> NO_TRANSITION = new NoTransition<Object>();

  public static final TransitionFactory<?> NO_TRANSITION_FACTORY =
      new NoTransitionFactory<Object>();

  /**
   * Returns a singleton reference to an instance of this transition.
   *
   * @param <R> The type that will be loaded as a resource.
   */
  @SuppressWarnings("unchecked")
  public static <R> Transition<R> noTransition() {
    // The unchecked cast holds because transition never reads the resource, so one shared instance
    // serves every type.
    return (Transition<R>) NO_TRANSITION;
  }

  /**
   * Returns a singleton reference to an instance of a factory for this transition.
   *
   * @param <R> The type that will be loaded as a resource.
   */
  @SuppressWarnings("unchecked")
  public static <R> TransitionFactory<R> noTransitionFactory() {
    return (TransitionFactory<R>) NO_TRANSITION_FACTORY;
  }

  @Override
  public boolean transition(Object data, ViewAdapter adapter) {
    // Reports that no animation was performed and leaves the view untouched.
    return false;
  }

  public static class NoTransitionFactory<R> implements TransitionFactory<R> {

    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
      // Every build returns the same shared no-op transition, whatever the data source or flag.
      return (Transition<R>) NO_TRANSITION;
    }
  }
}
