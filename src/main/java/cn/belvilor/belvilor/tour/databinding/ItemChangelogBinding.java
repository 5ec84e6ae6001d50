/*
 * Inflates item_changelog, a CardView holding a RecyclerView and two TextViews, and exposes them
 * as typed fields. bind checks each ID in turn and builds the instance only when all three are
 * present; both inflate overloads reach it after inflation. The RecyclerView is only bound here
 * and gets no adapter or layout manager, so whoever holds the binding must set those up.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemChangelogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RecyclerView changesRecyclerView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView versionText;

  private ItemChangelogBinding(@NonNull CardView rootView,
      @NonNull RecyclerView changesRecyclerView, @NonNull TextView dateText,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.changesRecyclerView = changesRecyclerView;
    this.dateText = dateText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChangelogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChangelogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attachment is applied by hand below, so the
    // returned root is the layout's own CardView and never the parent.
    View root = inflater.inflate(R.layout.item_changelog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChangelogBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block so the first missing ID is reported.
    int id;
    missingId: {
      // changes_recycler_view is checked first, so when several IDs are missing, the message names
      // this one.
      id = R.id.changes_recycler_view;
      RecyclerView changesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (changesRecyclerView == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      return new ItemChangelogBinding((CardView) rootView, changesRecyclerView, dateText,
          versionText);
    }
    // The label missingId and this local String may share a name because Java keeps statement
    // labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
