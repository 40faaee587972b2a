package transition;

import android.view.View;

/**
 * Hands the target view to a {@link ViewAnimationSource} that animates it; the resource itself is
 * left to the target.
 */
public class ViewAnimationTransition<R> implements Transition<R> {
  public final ViewAnimationSource animationSource;

  public ViewAnimationTransition(ViewAnimationSource animationSource) {
    this.animationSource = animationSource;
  }

  @Override
  public boolean transition(R current, ViewAdapter adapter) {
    animationSource.animate(adapter.getView());
    return false;
  }

  /** Animates the given view, e.g. through {@link View#animate()}. */
  public interface ViewAnimationSource {
    void animate(View view);
  }
}
