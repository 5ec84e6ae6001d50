/*
 * Inflates item_delivery_info, a LinearLayout with two TextViews, context_text and time_text, and
 * exposes them as non-null fields. Callers either use one of the inflate overloads or bind a view
 * that is already inflated. Both paths go through bind's ordered lookups.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemDeliveryInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contextText;

  @NonNull
  public final TextView timeText;

  private ItemDeliveryInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contextText, @NonNull TextView timeText) {
    // Only bind calls this constructor, and only after every lookup has succeeded, which is what
    // keeps the non-null annotations on the fields true.
    this.rootView = rootView;
    this.contextText = contextText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeliveryInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeliveryInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value the layout's own root; if the inflater
    // attached it, the parent would come back instead and the cast in bind would not hold.
    View root = inflater.inflate(R.layout.item_delivery_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeliveryInfoBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block so the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.context_text;
      TextView contextText = ViewBindings.findChildViewById(rootView, id);
      if (contextText == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Example: for a layout with time_text but no context_text, the first check fails, so the
      // message names context_text and time_text is never looked up.
      return new ItemDeliveryInfoBinding((LinearLayout) rootView, contextText, timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
