/*
 * Wraps the previous and new drawables as the two layers of a TransitionDrawable, starts it and
 * hands it to the adapter. It returns true because it animated and set the drawable itself.
 */
package transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Fades from the drawable the view shows (or from transparent) to the new one over the duration.
 */
public class DrawableCrossFadeTransition implements Transition<Drawable> {
  public final int duration;
  public final boolean crossFadeEnabled;

  public DrawableCrossFadeTransition(int duration, boolean crossFadeEnabled) {
    this.duration = duration;
    this.crossFadeEnabled = crossFadeEnabled;
  }

  @Override
  public boolean transition(Drawable current, ViewAdapter adapter) {
    Drawable previous = adapter.getPlaceholder();
    if (previous == null) {
      // With no current drawable, a first load fades in from transparent.
      previous = new ColorDrawable(Color.TRANSPARENT);
    }
    TransitionDrawable fade = new TransitionDrawable(new Drawable[] {previous, current});
    // With cross-fade off, the first layer stays fully drawn under the new one as it fades in.
    fade.setCrossFadeEnabled(crossFadeEnabled);
    fade.startTransition(duration);
    adapter.setDrawable(fade);
    return true;
  }
}
