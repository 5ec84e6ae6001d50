/*
 * Holds direct references to the views of the video segment row, a LinearLayout with two image
 * views and two text views. Callers either inflate the layout through one of the two inflate
 * overloads, both of which end in bind, or pass an already inflated row straight to bind. bind
 * looks up each required child by ID and throws as soon as one is absent, so a binding that is
 * returned always has all four views set.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemVideoSegmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView segmentDuration;

  @NonNull
  public final ImageView segmentThumbnail;

  @NonNull
  public final TextView segmentTitle;

  private ItemVideoSegmentBinding(@NonNull LinearLayout rootView, @NonNull ImageView dragHandle,
      @NonNull TextView segmentDuration, @NonNull ImageView segmentThumbnail,
      @NonNull TextView segmentTitle) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.segmentDuration = segmentDuration;
    this.segmentThumbnail = segmentThumbnail;
    this.segmentTitle = segmentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoSegmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the row gets its layout parameters, with attachToParent false.
    // Attaching is then done by addView below, so the row is added once and only when the caller
    // asks for it.
    View root = inflater.inflate(R.layout.item_video_segment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoSegmentBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, and each one writes id before it searches. When a search
    // returns null, the break leaves id holding the ID that was not found, and the code after the
    // block turns it into a resource name for the exception message.
    missingId: {
      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.segment_duration;
      TextView segmentDuration = ViewBindings.findChildViewById(rootView, id);
      if (segmentDuration == null) {
        break missingId;
      }

      id = R.id.segment_thumbnail;
      ImageView segmentThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (segmentThumbnail == null) {
        break missingId;
      }

      id = R.id.segment_title;
      TextView segmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (segmentTitle == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new ItemVideoSegmentBinding((LinearLayout) rootView, dragHandle, segmentDuration,
          segmentThumbnail, segmentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
