/*
 * Inflates item_diary_image, a FrameLayout root holding an ImageButton and an ImageView, and
 * exposes both as typed fields. bind looks up delete_image_button and then image_view, and throws
 * NullPointerException naming the first one that is absent. Both inflate overloads end there.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemDiaryImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as ImageButton, so the view under delete_image_button must be an ImageButton or a
   * subclass; otherwise the lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final ImageButton deleteImageButton;

  @NonNull
  public final ImageView imageView;

  private ItemDiaryImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton deleteImageButton, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.deleteImageButton = deleteImageButton;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiaryImageBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is attached nowhere. Its XML layout attributes have no parent to produce
    // layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiaryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_diary_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiaryImageBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block so the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.delete_image_button;
      ImageButton deleteImageButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageButton == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, matching the field and getRoot's return type.
      return new ItemDiaryImageBinding((FrameLayout) rootView, deleteImageButton, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
