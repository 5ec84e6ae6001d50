/*
 * Gives typed access to the activity_wallpaper_detail layout: a RelativeLayout root with nine
 * named children. These are title and author text, back, previous and next image views, a large
 * image view, and three buttons for saving and for the home and lock wallpaper. The inflate
 * overloads build the tree and hand it to bind. bind looks each id up in a fixed order and
 * constructs the object only if all nine are present. Otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * Instances are created only by bind, since the constructor is private.
 */
public final class ActivityWallpaperDetailBinding implements ViewBinding {
  /**
   * The root is a RelativeLayout, so getRoot and the cast in bind use that type rather than
   * LinearLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView authorTextView;

  /**
   * The back, next and previous controls are ImageView fields, not Button; a caller that wants a
   * click handler sets it on the ImageView.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView prevButton;

  @NonNull
  public final Button saveToGalleryButton;

  @NonNull
  public final Button setHomeWallpaperButton;

  @NonNull
  public final Button setLockWallpaperButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final ImageView wallpaperImageView;

  /**
   * Stores the views as bind found them; the non-null promise of each field rests on bind's
   * checks.
   */
  private ActivityWallpaperDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView authorTextView, @NonNull ImageView backButton, @NonNull ImageView nextButton,
      @NonNull ImageView prevButton, @NonNull Button saveToGalleryButton,
      @NonNull Button setHomeWallpaperButton, @NonNull Button setLockWallpaperButton,
      @NonNull TextView titleTextView, @NonNull ImageView wallpaperImageView) {
    this.rootView = rootView;
    this.authorTextView = authorTextView;
    this.backButton = backButton;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.saveToGalleryButton = saveToGalleryButton;
    this.setHomeWallpaperButton = setHomeWallpaperButton;
    this.setLockWallpaperButton = setLockWallpaperButton;
    this.titleTextView = titleTextView;
    this.wallpaperImageView = wallpaperImageView;
  }

  /**
   * The return type is narrowed to RelativeLayout so callers get the root's real type.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no LayoutParams from any container.
   */
  @NonNull
  public static ActivityWallpaperDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWallpaperDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root and not the parent; attaching,
    // if asked for, is done by addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_wallpaper_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if only set_lock_wallpaper_button is absent, six lookups pass, the seventh breaks
   * out with that id, and the message names it. The method never returns a partly filled object.
   */
  @NonNull
  public static ActivityWallpaperDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    missingId: {
      id = R.id.author_text_view;
      TextView authorTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorTextView == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.prev_button;
      ImageView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.save_to_gallery_button;
      Button saveToGalleryButton = ViewBindings.findChildViewById(rootView, id);
      if (saveToGalleryButton == null) {
        break missingId;
      }

      id = R.id.set_home_wallpaper_button;
      Button setHomeWallpaperButton = ViewBindings.findChildViewById(rootView, id);
      if (setHomeWallpaperButton == null) {
        break missingId;
      }

      id = R.id.set_lock_wallpaper_button;
      Button setLockWallpaperButton = ViewBindings.findChildViewById(rootView, id);
      if (setLockWallpaperButton == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.wallpaper_image_view;
      ImageView wallpaperImageView = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperImageView == null) {
        break missingId;
      }

      // Reached only when all nine children exist; a root that is not a RelativeLayout then fails
      // with ClassCastException here.
      return new ActivityWallpaperDetailBinding((RelativeLayout) rootView, authorTextView,
          backButton, nextButton, prevButton, saveToGalleryButton, setHomeWallpaperButton,
          setLockWallpaperButton, titleTextView, wallpaperImageView);
    }
    // getResourceName gives the id as package:type/entry text for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
