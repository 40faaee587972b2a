/*
 * Holds typed references to the views of the activity_main layout: the root ConstraintLayout plus
 * five image views, one MyNativeView and eight text views. The inflate overloads build
 * R.layout.activity_main and hand the root to bind, which looks up each child by id and passes
 * them all to the constructor. Use inflate or bind to create a binding, since the constructor does
 * no lookup of its own and stores whatever views it is given.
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

import com.lanbenix.adsmodule.MyNativeView;
import com.cutestudio.ghost.photo.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAppName;

  @NonNull
  public final ImageView imgMyPhoto;

  @NonNull
  public final ImageView imgPaste;

  @NonNull
  public final ImageView imgPhotoEditor;

  @NonNull
  public final ImageView imgPhotoFrame;

  @NonNull
  public final MyNativeView nativeView;

  @NonNull
  public final TextView tvGhost1;

  @NonNull
  public final TextView tvGhost2;

  @NonNull
  public final TextView tvGhost3;

  @NonNull
  public final TextView tvGhost4;

  @NonNull
  public final TextView tvMyPhoto;

  @NonNull
  public final TextView tvPast;

  @NonNull
  public final TextView tvPhotoEditor;

  @NonNull
  public final TextView tvPhotoFrame;

  public ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgAppName,
      @NonNull ImageView imgMyPhoto, @NonNull ImageView imgPaste, @NonNull ImageView imgPhotoEditor,
      @NonNull ImageView imgPhotoFrame, @NonNull MyNativeView nativeView,
      @NonNull TextView tvGhost1, @NonNull TextView tvGhost2, @NonNull TextView tvGhost3,
      @NonNull TextView tvGhost4, @NonNull TextView tvMyPhoto, @NonNull TextView tvPast,
      @NonNull TextView tvPhotoEditor, @NonNull TextView tvPhotoFrame) {
    this.rootView = rootView;
    this.imgAppName = imgAppName;
    this.imgMyPhoto = imgMyPhoto;
    this.imgPaste = imgPaste;
    this.imgPhotoEditor = imgPhotoEditor;
    this.imgPhotoFrame = imgPhotoFrame;
    this.nativeView = nativeView;
    this.tvGhost1 = tvGhost1;
    this.tvGhost2 = tvGhost2;
    this.tvGhost3 = tvGhost3;
    this.tvGhost4 = tvGhost4;
    this.tvMyPhoto = tvMyPhoto;
    this.tvPast = tvPast;
    this.tvPhotoEditor = tvPhotoEditor;
    this.tvPhotoFrame = tvPhotoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root comes back detached and the caller must add getRoot() to a
    // window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Parent is still
    // passed so the root gets layout params made for that parent, and attaching is left to the
    // addView step that follows.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // Each lookup writes its id into id before searching, so a break leaves id naming exactly the
    // view that failed. Reaching the return means all fourteen children were found.
    missingId: {
      id = R.id.imgAppName;
      ImageView imgAppName = ViewBindings.findChildViewById(rootView, id);
      if (imgAppName == null) {
        break missingId;
      }

      id = R.id.imgMyPhoto;
      ImageView imgMyPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgMyPhoto == null) {
        break missingId;
      }

      id = R.id.imgPaste;
      ImageView imgPaste = ViewBindings.findChildViewById(rootView, id);
      if (imgPaste == null) {
        break missingId;
      }

      id = R.id.imgPhotoEditor;
      ImageView imgPhotoEditor = ViewBindings.findChildViewById(rootView, id);
      if (imgPhotoEditor == null) {
        break missingId;
      }

      id = R.id.imgPhotoFrame;
      ImageView imgPhotoFrame = ViewBindings.findChildViewById(rootView, id);
      if (imgPhotoFrame == null) {
        break missingId;
      }

      id = R.id.nativeView;
      // findChildViewById is generic and takes its return type from this variable. A view with
      // this id that is not a MyNativeView therefore fails with a ClassCastException rather than
      // returning null.
      MyNativeView nativeView = ViewBindings.findChildViewById(rootView, id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.tvGhost1;
      TextView tvGhost1 = ViewBindings.findChildViewById(rootView, id);
      if (tvGhost1 == null) {
        break missingId;
      }

      id = R.id.tvGhost2;
      TextView tvGhost2 = ViewBindings.findChildViewById(rootView, id);
      if (tvGhost2 == null) {
        break missingId;
      }

      id = R.id.tvGhost3;
      TextView tvGhost3 = ViewBindings.findChildViewById(rootView, id);
      if (tvGhost3 == null) {
        break missingId;
      }

      id = R.id.tvGhost4;
      TextView tvGhost4 = ViewBindings.findChildViewById(rootView, id);
      if (tvGhost4 == null) {
        break missingId;
      }

      id = R.id.tvMyPhoto;
      TextView tvMyPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvMyPhoto == null) {
        break missingId;
      }

      id = R.id.tvPast;
      TextView tvPast = ViewBindings.findChildViewById(rootView, id);
      if (tvPast == null) {
        break missingId;
      }

      id = R.id.tvPhotoEditor;
      TextView tvPhotoEditor = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoEditor == null) {
        break missingId;
      }

      id = R.id.tvPhotoFrame;
      TextView tvPhotoFrame = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoFrame == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException here even when every child was found.
      return new ActivityMainBinding((ConstraintLayout) rootView, imgAppName, imgMyPhoto, imgPaste,
          imgPhotoEditor, imgPhotoFrame, nativeView, tvGhost1, tvGhost2, tvGhost3, tvGhost4,
          tvMyPhoto, tvPast, tvPhotoEditor, tvPhotoFrame);
    }
    // Example: if tvGhost3 is absent, the break happens with id equal to R.id.tvGhost3, and
    // getResourceName expands it to a full name such as <package>:id/tvGhost3, which ends the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing rather than by returning null, so callers never
    // receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
