/*
 * Collects the six views of the activity_poster layout, four buttons, an image view and a bottom
 * navigation bar, into final fields of one object. The inflate overloads create the view tree and
 * delegate to bind, which looks each view up by id beneath the root and throws on the first one
 * that is absent, so a returned binding has no null fields.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * ViewBinding for {@link R.layout#activity_poster}.
 */
public final class ActivityPosterBinding implements ViewBinding {
  /**
   * The root of the whole tree, exposed through getRoot; bind casts the given root to LinearLayout
   * to fill it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addStickerButton;

  @NonNull
  public final Button addTextButton;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView posterImageView;

  @NonNull
  public final Button savePosterButton;

  @NonNull
  public final Button selectImageButton;

  private ActivityPosterBinding(@NonNull LinearLayout rootView, @NonNull Button addStickerButton,
      @NonNull Button addTextButton, @NonNull BottomNavigationView bottomNavigation,
      @NonNull ImageView posterImageView, @NonNull Button savePosterButton,
      @NonNull Button selectImageButton) {
    this.rootView = rootView;
    this.addStickerButton = addStickerButton;
    this.addTextButton = addTextButton;
    this.bottomNavigation = bottomNavigation;
    this.posterImageView = posterImageView;
    this.savePosterButton = savePosterButton;
    this.selectImageButton = selectImageButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPosterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the three-argument overload never reaches
    // addView, which runs only when attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater only borrows parent's layout params; when
    // attachToParent is true the root is added afterwards, and a null parent then throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_poster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPosterBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    // Lookups follow alphabetical order of id name, not layout order, and id is updated before
    // each search; if add_sticker_button is missing, the first check breaks and the error names it
    // even when later views are missing too.
    missingId: {
      id = R.id.add_sticker_button;
      Button addStickerButton = ViewBindings.findChildViewById(rootView, id);
      if (addStickerButton == null) {
        break missingId;
      }

      id = R.id.add_text_button;
      Button addTextButton = ViewBindings.findChildViewById(rootView, id);
      if (addTextButton == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.poster_image_view;
      ImageView posterImageView = ViewBindings.findChildViewById(rootView, id);
      if (posterImageView == null) {
        break missingId;
      }

      id = R.id.save_poster_button;
      Button savePosterButton = ViewBindings.findChildViewById(rootView, id);
      if (savePosterButton == null) {
        break missingId;
      }

      id = R.id.select_image_button;
      Button selectImageButton = ViewBindings.findChildViewById(rootView, id);
      if (selectImageButton == null) {
        break missingId;
      }

      return new ActivityPosterBinding((LinearLayout) rootView, addStickerButton, addTextButton,
          bottomNavigation, posterImageView, savePosterButton, selectImageButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
