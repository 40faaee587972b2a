/*
 * Holds typed references to the views of the activity_share layout under a ConstraintLayout root.
 * The children are three nested ConstraintLayouts, a FrameLayout, three image views, a
 * MyBannerView, a RecyclerView, a Toolbar and three text views. inflate builds
 * R.layout.activity_share and passes the root to bind. bind resolves each child id and feeds the
 * results to the constructor in the same order as its parameters.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbenix.adsmodule.MyBannerView;
import com.cutestudio.ghost.photo.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Field names differ from layout ids. For example, moreLayout is clMore, squareLayout is clSquare,
 * feedbackLayout is flFeedback and adBanner is lnAds. To find a view in the layout, search by the
 * id used in bind, not by the field name.
 */
public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout moreLayout;

  @NonNull
  public final ConstraintLayout squareLayout;

  @NonNull
  public final FrameLayout feedbackLayout;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView homeImage;

  @NonNull
  public final ImageView resultImage;

  @NonNull
  public final ConstraintLayout llLayout;

  @NonNull
  public final MyBannerView adBanner;

  @NonNull
  public final RecyclerView appsRecycler;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView askText;

  @NonNull
  public final TextView moreText;

  @NonNull
  public final TextView shareText;

  public ActivityShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout moreLayout, @NonNull ConstraintLayout squareLayout,
      @NonNull FrameLayout feedbackLayout, @NonNull ImageView closeImage,
      @NonNull ImageView homeImage, @NonNull ImageView resultImage,
      @NonNull ConstraintLayout llLayout, @NonNull MyBannerView adBanner,
      @NonNull RecyclerView appsRecycler, @NonNull Toolbar toolbar,
      @NonNull TextView askText, @NonNull TextView moreText,
      @NonNull TextView shareText) {
    this.rootView = rootView;
    this.moreLayout = moreLayout;
    this.squareLayout = squareLayout;
    this.feedbackLayout = feedbackLayout;
    this.closeImage = closeImage;
    this.homeImage = homeImage;
    this.resultImage = resultImage;
    this.llLayout = llLayout;
    this.adBanner = adBanner;
    this.appsRecycler = appsRecycler;
    this.toolbar = toolbar;
    this.askText = askText;
    this.moreText = moreText;
    this.shareText = shareText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is detached and must be added by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // without adding the view. The explicit addView below does the attaching instead.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    // A true attachToParent needs a non-null parent, or addView is invoked on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // The lookups run in a fixed order and each one writes id first, so the first absent view
    // decides the exception. A later missing view is not reported until the earlier one is
    // restored.
    missingId: {
      id = R.id.clMore;
      ConstraintLayout moreLayout = ViewBindings.findChildViewById(rootView, id);
      if (moreLayout == null) {
        break missingId;
      }

      id = R.id.clSquare;
      ConstraintLayout squareLayout = ViewBindings.findChildViewById(rootView, id);
      if (squareLayout == null) {
        break missingId;
      }

      id = R.id.flFeedback;
      FrameLayout feedbackLayout = ViewBindings.findChildViewById(rootView, id);
      if (feedbackLayout == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.imgHome;
      ImageView homeImage = ViewBindings.findChildViewById(rootView, id);
      if (homeImage == null) {
        break missingId;
      }

      id = R.id.imgResult;
      ImageView resultImage = ViewBindings.findChildViewById(rootView, id);
      if (resultImage == null) {
        break missingId;
      }

      id = R.id.ll;
      ConstraintLayout llLayout = ViewBindings.findChildViewById(rootView, id);
      if (llLayout == null) {
        break missingId;
      }

      // Unlike every other lookup here, this id comes from the R class of another package. The
      // view in activity_share must carry that id, and the search still covers only the views
      // under rootView.
      id = com.darsh.multipleimageselect.R.id.lnAds;
      MyBannerView adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.recyclerApps;
      RecyclerView appsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (appsRecycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAsk;
      TextView askText = ViewBindings.findChildViewById(rootView, id);
      if (askText == null) {
        break missingId;
      }

      id = R.id.tvMore;
      TextView moreText = ViewBindings.findChildViewById(rootView, id);
      if (moreText == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. Swapping two views of the same
      // type, such as two ConstraintLayouts, would compile but wire the wrong views. The cast
      // requires the layout root to be a ConstraintLayout.
      return new ActivityShareBinding((ConstraintLayout) rootView, moreLayout, squareLayout,
          feedbackLayout, closeImage, homeImage, resultImage, llLayout, adBanner, appsRecycler,
          toolbar, askText, moreText, shareText);
    }
    // Example: with every view present except toolbar, id still holds R.id.toolbar here, and the
    // message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
