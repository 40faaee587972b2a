/*
 * Same rule as AnimationFactory, but for ViewAnimationTransition. Only the first resource, and
 * only when it did not come from the memory cache, gets the transition, which is created once and
 * reused. Every other case gets NoTransition.
 */
package transition;

import com.bumptech.glide.load.DataSource;

public class ViewAnimationFactory<R> implements TransitionFactory<R> {
  public final ViewAnimationTransition.ViewAnimationSource animation;
  public ViewAnimationTransition<R> transition;

  public ViewAnimationFactory(ViewAnimationTransition.ViewAnimationSource  animation) {
    this.animation = animation;
  }

  @Override
  public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
    if (dataSource != DataSource.MEMORY_CACHE && isFirstResource) {
      // Created on first need and kept, so later animated builds share one instance.
      if (this.transition == null) {
        this.transition = new ViewAnimationTransition<>(this.animation);
      }

      return this.transition;
    } else {
      return NoTransition.noTransition();
    }
  }
}
