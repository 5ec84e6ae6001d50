/*
 * Binds the activity_photo_editor layout to fourteen required views. These are an ImageView for
 * the photo, a SeekBar and a TextView for brush size, five color Buttons, and Buttons for
 * annotate, crop, mosaic, rotate, save and undo. inflate builds the tree, and bind looks up all
 * fourteen children, constructing the binding only when every one exists. No state is held beyond
 * these final references and the LinearLayout root.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ActivityPhotoEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button annotateButton;

  @NonNull
  public final SeekBar brushSizeSeekbar;

  @NonNull
  public final TextView brushSizeText;

  /**
   * The five color buttons are separate fields with no grouping. Adding a color means a new ID,
   * field, constructor parameter and lookup step.
   */
  @NonNull
  public final Button colorBlack;

  @NonNull
  public final Button colorBlue;

  @NonNull
  public final Button colorGreen;

  @NonNull
  public final Button colorRed;

  @NonNull
  public final Button colorWhite;

  @NonNull
  public final Button cropButton;

  @NonNull
  public final Button mosaicButton;

  @NonNull
  public final ImageView photoImageView;

  @NonNull
  public final Button rotateButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Button undoButton;

  /**
   * Parameters after rootView follow the alphabetical order of the IDs, the same order bind uses.
   * Keeping both in step keeps each argument in its matching position.
   */
  private ActivityPhotoEditorBinding(@NonNull LinearLayout rootView,
      @NonNull Button annotateButton, @NonNull SeekBar brushSizeSeekbar,
      @NonNull TextView brushSizeText, @NonNull Button colorBlack, @NonNull Button colorBlue,
      @NonNull Button colorGreen, @NonNull Button colorRed, @NonNull Button colorWhite,
      @NonNull Button cropButton, @NonNull Button mosaicButton, @NonNull ImageView photoImageView,
      @NonNull Button rotateButton, @NonNull Button saveButton, @NonNull Button undoButton) {
    this.rootView = rootView;
    this.annotateButton = annotateButton;
    this.brushSizeSeekbar = brushSizeSeekbar;
    this.brushSizeText = brushSizeText;
    this.colorBlack = colorBlack;
    this.colorBlue = colorBlue;
    this.colorGreen = colorGreen;
    this.colorRed = colorRed;
    this.colorWhite = colorWhite;
    this.cropButton = cropButton;
    this.mosaicButton = mosaicButton;
    this.photoImageView = photoImageView;
    this.rotateButton = rotateButton;
    this.saveButton = saveButton;
    this.undoButton = undoButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate with attachToRoot false returns the layout's own root, which bind then casts to
    // LinearLayout.
    View root = inflater.inflate(R.layout.activity_photo_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoEditorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Fourteen lookups run from annotate_button to undo_button, and id is reassigned before each,
    // so after a break it identifies the first missing view. If color_red and undo_button were
    // both missing, six lookups succeed and the seventh reports color_red.
    missingId: {
      id = R.id.annotate_button;
      Button annotateButton = ViewBindings.findChildViewById(rootView, id);
      if (annotateButton == null) {
        break missingId;
      }

      id = R.id.brush_size_seekbar;
      SeekBar brushSizeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeSeekbar == null) {
        break missingId;
      }

      id = R.id.brush_size_text;
      TextView brushSizeText = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeText == null) {
        break missingId;
      }

      id = R.id.color_black;
      Button colorBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorBlack == null) {
        break missingId;
      }

      id = R.id.color_blue;
      Button colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.color_green;
      Button colorGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorGreen == null) {
        break missingId;
      }

      id = R.id.color_red;
      Button colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.color_white;
      Button colorWhite = ViewBindings.findChildViewById(rootView, id);
      if (colorWhite == null) {
        break missingId;
      }

      id = R.id.crop_button;
      Button cropButton = ViewBindings.findChildViewById(rootView, id);
      if (cropButton == null) {
        break missingId;
      }

      id = R.id.mosaic_button;
      Button mosaicButton = ViewBindings.findChildViewById(rootView, id);
      if (mosaicButton == null) {
        break missingId;
      }

      // photo_image_view is the only ImageView; a view of another type under that ID would fail
      // the typed assignment with ClassCastException.
      id = R.id.photo_image_view;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.rotate_button;
      Button rotateButton = ViewBindings.findChildViewById(rootView, id);
      if (rotateButton == null) {
        break missingId;
      }

      // R.id.save_button is shared with ActivityNicknameBinding; only the view under this root is
      // found.
      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.undo_button;
      Button undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // Several Button arguments sit side by side, so the compiler cannot catch two being swapped.
      // The order here mirrors the constructor and the lookup sequence.
      return new ActivityPhotoEditorBinding((LinearLayout) rootView, annotateButton,
          brushSizeSeekbar, brushSizeText, colorBlack, colorBlue, colorGreen, colorRed, colorWhite,
          cropButton, mosaicButton, photoImageView, rotateButton, saveButton, undoButton);
    }
    // The thrown NullPointerException carries the resource name, ending in id/color_red in the
    // case above. It propagates out of either inflate overload.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
