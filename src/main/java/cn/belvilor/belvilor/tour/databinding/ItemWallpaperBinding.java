/*
 * Binds the wallpaper item layout, a CardView that holds one ImageView. inflate creates the card,
 * adds it to the parent only when asked, and hands it to bind. bind finds the image by ID and
 * throws a NullPointerException naming the resource if the image is missing.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemWallpaperBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView wallpaperImage;

  private ItemWallpaperBinding(@NonNull CardView rootView, @NonNull ImageView wallpaperImage) {
    this.rootView = rootView;
    this.wallpaperImage = wallpaperImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWallpaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and calling addView below lets the parent supply layout parameters
    // while the caller's flag alone decides whether the card is attached.
    View root = inflater.inflate(R.layout.item_wallpaper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallpaperBinding bind(@NonNull View rootView) {
    int id;
    // When the image lookup yields null, the labeled block is left with id still equal to
    // R.id.wallpaper_image, so the exception below reports that resource name.
    missingId: {
      id = R.id.wallpaper_image;
      ImageView wallpaperImage = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperImage == null) {
        break missingId;
      }

      return new ItemWallpaperBinding((CardView) rootView, wallpaperImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
