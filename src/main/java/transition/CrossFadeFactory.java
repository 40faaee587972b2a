package transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * Produces cross-fade transitions for Drawables, except for results served from the memory cache.
 */
public class CrossFadeFactory implements TransitionFactory<Drawable> {

  public final int duration;
  public final boolean crossFadeEnabled;
  public DrawableCrossFadeTransition crossFadeTransition;

  public CrossFadeFactory(int duration, boolean crossFadeEnabled) {
    this.duration = duration;
    this.crossFadeEnabled = crossFadeEnabled;
  }

  @Override
  public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
    // Memory-cache results appear with no animation. Every other source gets the one shared
    // cross-fade, and isFirstResource is not consulted.
    return dataSource == DataSource.MEMORY_CACHE ? NoTransition.<Drawable>noTransition()
        : getCrossFadeTransition();
  }

  /**
   * The cross-fade is created lazily on first use and reused afterwards. Its duration and flag are
   * fixed at construction.
   */
  public final Transition<Drawable> getCrossFadeTransition() {
    if (crossFadeTransition == null) {
      crossFadeTransition = new DrawableCrossFadeTransition(
          duration, crossFadeEnabled);
    }
    return crossFadeTransition;
  }


  /**
   * A factory class that produces {@link CrossFadeFactory}.
   */
  public static class Builder {
    public static final int DEFAULT_DURATION_MS = 300;
    public final int duration;
    /**
     * Stays false unless setCrossFadeEnabled is called.
     */
    public boolean crossFadeEnabled;

    /**
     * Constructor for a CrossFadeFactory with a default duration of 300ms.
     */
    public Builder() {
      this(DEFAULT_DURATION_MS);
    }

    /**
     * Constructor for a CrossFadeFactory.
     *
     * @param duration The duration that the cross fade should last.
     */
    public Builder(int duration) {
      this.duration = duration;
    }

    /**
     * Set whether the new resource should be cross-faded with any previous placeholder.
     *
     * @param isEnabled true if cross fading should happen between any existing placeholder and the
     *                  new resource.
     */
    public Builder setCrossFadeEnabled(boolean isEnabled) {
      this.crossFadeEnabled = isEnabled;
      return this;
    }

    /**
     * Returns a new instance of {@link CrossFadeFactory}.
     */
    public CrossFadeFactory build() {
      return new CrossFadeFactory(duration, crossFadeEnabled);
    }
  }
}
