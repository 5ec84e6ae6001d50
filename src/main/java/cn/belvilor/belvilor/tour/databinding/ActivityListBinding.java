/*
 * Holds typed references to the activity_list layout: a LinearLayout root with a RecyclerView, a
 * bottom navigation bar and a refresh button. inflate builds the tree and hands its root to bind.
 * bind looks up the three ids in field order and either returns a fully set instance or throws
 * NullPointerException naming the first missing id.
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

/**
 * A view binding for activity_list XML layout file.
 */
public final class ActivityListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * No adapter or layout manager is set here; the caller must supply both before the list shows
   * any items.
   */
  @NonNull
  public final RecyclerView activitiesRecyclerView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Only the reference is held; any click listener is attached by the caller.
   */
  @NonNull
  public final Button refreshButton;

  private ActivityListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView activitiesRecyclerView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Button refreshButton) {
    this.rootView = rootView;
    this.activitiesRecyclerView = activitiesRecyclerView;
    this.bottomNavigation = bottomNavigation;
    this.refreshButton = refreshButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root that bind casts to LinearLayout;
    // attaching with attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id holds the failed lookup: with refresh_button missing, the first two
    // lookups succeed and the message ends in id/refresh_button.
    missingId: {
      id = R.id.activities_recycler_view;
      RecyclerView activitiesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (activitiesRecyclerView == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      return new ActivityListBinding((LinearLayout) rootView, activitiesRecyclerView,
          bottomNavigation, refreshButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
