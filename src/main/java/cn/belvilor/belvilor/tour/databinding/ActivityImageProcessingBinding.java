/*
 * Holds typed references to the views of the activity_image_processing layout: a LinearLayout
 * root, one bottom navigation bar and nine buttons. Both inflate overloads build the view tree and
 * pass its root to bind. bind looks up each child by id in a fixed order and either returns an
 * instance with every field set or throws, naming the first id it could not find. Fields are final
 * and set once in the private constructor, so an instance can only come from bind.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A view binding for activity_image_processing XML layout file.
 */
public final class ActivityImageProcessingBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot so callers can hand it to
   * setContentView or to a parent.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The other screens' bindings look up their bars by the same id; each binding searches only
   * inside its own root, so sharing the id never mixes their instances.
   */
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button drawingBoardButton;

  @NonNull
  public final Button idPhotoButton;

  @NonNull
  public final Button imageCompressionButton;

  @NonNull
  public final Button imageGridButton;

  @NonNull
  public final Button photoPrintButton;

  @NonNull
  public final Button posterButton;

  @NonNull
  public final Button qrCodeButton;

  @NonNull
  public final Button videoEditButton;

  @NonNull
  public final Button wallpaperButton;

  private ActivityImageProcessingBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Button drawingBoardButton,
      @NonNull Button idPhotoButton, @NonNull Button imageCompressionButton,
      @NonNull Button imageGridButton, @NonNull Button photoPrintButton,
      @NonNull Button posterButton, @NonNull Button qrCodeButton, @NonNull Button videoEditButton,
      @NonNull Button wallpaperButton) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.drawingBoardButton = drawingBoardButton;
    this.idPhotoButton = idPhotoButton;
    this.imageCompressionButton = imageCompressionButton;
    this.imageGridButton = imageGridButton;
    this.photoPrintButton = photoPrintButton;
    this.posterButton = posterButton;
    this.qrCodeButton = qrCodeButton;
    this.videoEditButton = videoEditButton;
    this.wallpaperButton = wallpaperButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree with no parent, so the root gets no layout params from a parent and the
   * caller attaches it, for example through setContentView.
   */
  @NonNull
  public static ActivityImageProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent, because parent.addView is called on
   * it directly.
   */
  @NonNull
  public static ActivityImageProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout root itself rather than the
    // parent, which bind needs for its cast; a given parent still supplies layout params, and
    // attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.activity_image_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the LinearLayout root of this layout; the cast runs only after all ten
   * children are found, so a root of another type with every id present fails with
   * ClassCastException rather than the missing-id error.
   */
  @NonNull
  public static ActivityImageProcessingBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before looking it up, so a break leaves id holding the one that
    // failed; if drawing_board_button is absent, the eight later lookups are skipped and the
    // message names that id.
    missingId: {
      id = R.id.bottom_navigation;
      // The generic result type follows the variable, so a view found under this id but of another
      // class throws ClassCastException here instead of being reported as missing.
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.drawing_board_button;
      Button drawingBoardButton = ViewBindings.findChildViewById(rootView, id);
      if (drawingBoardButton == null) {
        break missingId;
      }

      id = R.id.id_photo_button;
      Button idPhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (idPhotoButton == null) {
        break missingId;
      }

      id = R.id.image_compression_button;
      Button imageCompressionButton = ViewBindings.findChildViewById(rootView, id);
      if (imageCompressionButton == null) {
        break missingId;
      }

      id = R.id.image_grid_button;
      Button imageGridButton = ViewBindings.findChildViewById(rootView, id);
      if (imageGridButton == null) {
        break missingId;
      }

      id = R.id.photo_print_button;
      Button photoPrintButton = ViewBindings.findChildViewById(rootView, id);
      if (photoPrintButton == null) {
        break missingId;
      }

      id = R.id.poster_button;
      Button posterButton = ViewBindings.findChildViewById(rootView, id);
      if (posterButton == null) {
        break missingId;
      }

      id = R.id.qr_code_button;
      Button qrCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeButton == null) {
        break missingId;
      }

      id = R.id.video_edit_button;
      Button videoEditButton = ViewBindings.findChildViewById(rootView, id);
      if (videoEditButton == null) {
        break missingId;
      }

      id = R.id.wallpaper_button;
      Button wallpaperButton = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperButton == null) {
        break missingId;
      }

      return new ActivityImageProcessingBinding((LinearLayout) rootView, bottomNavigation,
          drawingBoardButton, idPhotoButton, imageCompressionButton, imageGridButton,
          photoPrintButton, posterButton, qrCodeButton, videoEditButton, wallpaperButton);
    }
    // The label and this local share the name missingId without clashing, since Java keeps labels
    // and variables apart; getResourceName turns the numeric id into its package:type/entry form,
    // ending in id/drawing_board_button in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
