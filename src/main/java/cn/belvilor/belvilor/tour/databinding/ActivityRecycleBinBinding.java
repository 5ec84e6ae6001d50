/*
 * Binds the recycle bin screen's layout to typed, final fields for a bottom navigation bar, a list
 * view and two buttons, with a LinearLayout root. An inflate overload builds the tree and passes
 * its root to bind, which looks up each child ID in turn. The private constructor runs only after
 * every lookup returns a view, so all fields are non-null for the life of the binding. Any missing
 * ID ends binding with an exception naming that ID.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityRecycleBinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button clearAllButton;

  @NonNull
  public final RecyclerView deletedRecordsRecyclerView;

  @NonNull
  public final Button restoreAllButton;

  /**
   * Private, so bind is the sole caller and every argument has already passed a null check.
   */
  private ActivityRecycleBinBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Button clearAllButton,
      @NonNull RecyclerView deletedRecordsRecyclerView, @NonNull Button restoreAllButton) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.clearAllButton = clearAllButton;
    this.deletedRecordsRecyclerView = deletedRecordsRecyclerView;
    this.restoreAllButton = restoreAllButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecycleBinBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecycleBinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView rather than the inflater, so parent only supplies layout params
    // at this step. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_recycle_bin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecycleBinBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.clear_all_button;
      Button clearAllButton = ViewBindings.findChildViewById(rootView, id);
      if (clearAllButton == null) {
        break missingId;
      }

      id = R.id.deleted_records_recycler_view;
      RecyclerView deletedRecordsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (deletedRecordsRecyclerView == null) {
        break missingId;
      }

      id = R.id.restore_all_button;
      Button restoreAllButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreAllButton == null) {
        break missingId;
      }

      // Needs the layout's root to be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityRecycleBinBinding((LinearLayout) rootView, bottomNavigation,
          clearAllButton, deletedRecordsRecyclerView, restoreAllButton);
    }
    // Reached only after a break, with id left at the ID that failed. For an absent list view the
    // message ends in id/deleted_records_recycler_view, in getResourceName's package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
