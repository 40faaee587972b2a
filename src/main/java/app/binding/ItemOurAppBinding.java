/*
 * Binds the item_our_app layout: a ConstraintLayout root with one ImageView and one TextView,
 * found by the ids imgAppIcon and tvAppName. inflate creates the view tree and hands it to bind,
 * which builds the binding or throws when a child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cutestudio.ghost.photo.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Uses the same ids as ActivitySplashBinding but types the icon as a plain ImageView. Each binding
 * is tied to its own layout, so the two are not interchangeable.
 */
public final class ItemOurAppBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAppIcon;

  @NonNull
  public final TextView tvAppName;

  public ItemOurAppBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgAppIcon,
      @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.imgAppIcon = imgAppIcon;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOurAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOurAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false gives the root layout params for that parent
    // without adding it. A true attachToParent adds it through addView and requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.item_our_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOurAppBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.imgAppIcon;
      ImageView imgAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgAppIcon == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      return new ItemOurAppBinding((ConstraintLayout) rootView, imgAppIcon, tvAppName);
    }
    // Reached only through a break, with id holding the first absent child's id. For example, it
    // holds R.id.tvAppName when the icon is present but the text view is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
