/*
 * Gives typed access to the activity_wallpaper_preview layout: a RelativeLayout root with the same
 * nine child ids and view types as the detail binding above. Those are title and author text,
 * three navigation image views, the main image view and three action buttons. The inflate
 * overloads build the tree and pass it to bind. bind checks the ids in order and either returns a
 * fully filled object or throws a NullPointerException naming the first absent id.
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
 * The constructor is private, so bind is the only way to build an instance.
 */
public final class ActivityWallpaperPreviewBinding implements ViewBinding {
  /**
   * The root is a RelativeLayout; bind casts to that type only after every child lookup succeeds.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView authorTextView;

  /**
   * back_button, next_button and prev_button resolve to ImageView, so click listeners go on these
   * image views rather than on Button instances.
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
   * Does no checks of its own; each field is non-null only because bind tested it before calling
   * here.
   */
  private ActivityWallpaperPreviewBinding(@NonNull RelativeLayout rootView,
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
   * The return type is narrowed to RelativeLayout, sparing callers a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root is inflated standalone, and its layout_ attributes are not turned into
   * LayoutParams.
   */
  @NonNull
  public static ActivityWallpaperPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWallpaperPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the layout root. A true attachToParent calls
    // addView on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.activity_wallpaper_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before each lookup, so after a break it holds the missing view's id. For example, a
   * layout without title_text_view passes seven lookups and then fails on the eighth.
   */
  @NonNull
  public static ActivityWallpaperPreviewBinding bind(@NonNull View rootView) {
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

      // Runs only after all nine views are found; a root of another type throws ClassCastException
      // here.
      return new ActivityWallpaperPreviewBinding((RelativeLayout) rootView, authorTextView,
          backButton, nextButton, prevButton, saveToGalleryButton, setHomeWallpaperButton,
          setLockWallpaperButton, titleTextView, wallpaperImageView);
    }
    // getResourceName produces the package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
