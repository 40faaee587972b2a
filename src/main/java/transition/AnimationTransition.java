package transition;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * Starts an {@link Animation} on the target view; the resource itself is left to the target.
 */
public class AnimationTransition<R> implements Transition<R> {
  public final AnimationSource animationSource;

  public AnimationTransition(AnimationSource animationSource) {
    this.animationSource = animationSource;
  }

  @Override
  public boolean transition(R current, ViewAdapter adapter) {
    View view = adapter.getView();
    view.clearAnimation();
    view.startAnimation(animationSource.load(view.getContext()));
    return false;
  }

  /** Gives the animation to run for a view's context. */
  public interface AnimationSource {
    Animation load(Context context);
  }
}
