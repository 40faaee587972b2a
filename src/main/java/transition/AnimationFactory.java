/*
 * Builds transitions that play an Animation, taken either from a given Animation object or loaded
 * from an anim resource id. Only the first resource, and only when it did not come from the memory
 * cache, is animated; every other case gets the shared NoTransition. The AnimationTransition is
 * created on first need and reused for later builds.
 */
package transition;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.load.DataSource;

public class AnimationFactory<R> implements TransitionFactory<R> {
  /**
   * Source that AnimationTransition asks for the Animation, given a Context.
   */
  public final AnimationTransition.AnimationSource animation;
  public Transition<R> transition;

  public AnimationFactory(Animation animation) {
    this(new AnimationFactory.AnimationObjectFactory(animation));
  }

  public AnimationFactory(int resourceId) {
    this(new AnimationResourceFactory(resourceId));
  }

  public AnimationFactory(AnimationTransition.AnimationSource animation) {
    this.animation = animation;
  }

  @Override
  public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
    if (dataSource != DataSource.MEMORY_CACHE && isFirstResource) {
      // Created lazily and cached, so every animated build returns the same instance.
      if (this.transition == null) {
        this.transition = new AnimationTransition<>(this.animation);
      }

      return this.transition;
    } else {
      return NoTransition.noTransition();
    }
  }

  public static class AnimationObjectFactory implements AnimationTransition.AnimationSource {
    public final Animation animation;

    public AnimationObjectFactory(Animation animation) {
      this.animation = animation;
    }

    @Override
    public Animation load(Context context) {
      // Returns the same Animation object on every call, whatever the context.
      return this.animation;
    }
  }

  public static class AnimationResourceFactory implements AnimationTransition.AnimationSource {
      public final int resourceId;

      public AnimationResourceFactory(int resourceId) {
        this.resourceId = resourceId;
      }

      @Override
      public Animation load(Context context) {
        // Inflates a new Animation from the resource on each call.
        return AnimationUtils.loadAnimation(context, this.resourceId);
      }
    }
}
