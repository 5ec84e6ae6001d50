/*
 * Inflates item_clipboard, a LinearLayout with three TextViews, and holds them as final public
 * fields alongside the private root. Every way of building an instance ends in bind. bind looks up
 * clipboard_delete, clipboard_text and clipboard_time in that order and throws on the first one
 * that is absent.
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

public final class ItemClipboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a TextView. Nothing in this class sets listeners, so any click handling must be
   * attached by whoever holds the binding.
   */
  @NonNull
  public final TextView clipboardDelete;

  @NonNull
  public final TextView clipboardText;

  @NonNull
  public final TextView clipboardTime;

  private ItemClipboardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView clipboardDelete, @NonNull TextView clipboardText,
      @NonNull TextView clipboardTime) {
    this.rootView = rootView;
    this.clipboardDelete = clipboardDelete;
    this.clipboardText = clipboardText;
    this.clipboardTime = clipboardTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClipboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClipboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attachToParent is applied by hand just below.
    View root = inflater.inflate(R.layout.item_clipboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClipboardBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block so the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.clipboard_delete;
      TextView clipboardDelete = ViewBindings.findChildViewById(rootView, id);
      if (clipboardDelete == null) {
        break missingId;
      }

      id = R.id.clipboard_text;
      TextView clipboardText = ViewBindings.findChildViewById(rootView, id);
      if (clipboardText == null) {
        break missingId;
      }

      id = R.id.clipboard_time;
      TextView clipboardTime = ViewBindings.findChildViewById(rootView, id);
      if (clipboardTime == null) {
        break missingId;
      }

      return new ItemClipboardBinding((LinearLayout) rootView, clipboardDelete, clipboardText,
          clipboardTime);
    }
    // Reached only through a break. The successful path returns from inside the block, so this
    // line never runs when all three views are found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
