package transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A factory for converting a Bitmap resource into a drawable during a transition.
 */
public class IdentityBitmapFactory extends BitmapDrawableTransitionFactory<Bitmap> {

  /**
   * Constructs the factory to work with the given factory.
   *
   * @param factory The factory to use for the wrapped {@link Drawable} transition.
   */
  public IdentityBitmapFactory(@NonNull TransitionFactory<Drawable> factory) {
    super(factory);
  }

  @NonNull
  @Override
  public Bitmap toBitmap(@NonNull Bitmap bitmap) {
    // A Bitmap resource needs no conversion. The loaded bitmap itself is wrapped in a
    // BitmapDrawable by the parent class.
    return bitmap;
  }
}
