/*
 * Binds the activity_my_reservations layout to its BottomNavigationView, reservations RecyclerView
 * and TabLayout, exposed as public final fields. inflate builds the tree from that layout resource
 * and hands the root to bind. bind resolves the three children in ID-name order and constructs the
 * binding only when none is missing.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

public final class ActivityMyReservationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final RecyclerView reservationsRecyclerView;

  @NonNull
  public final TabLayout tabLayout;

  private ActivityMyReservationsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull RecyclerView reservationsRecyclerView, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.reservationsRecyclerView = reservationsRecyclerView;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyReservationsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is returned detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyReservationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_my_reservations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyReservationsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Lookups run in the order bottom_navigation, reservations_recycler_view, tab_layout, so when
    // several are absent the exception names the earliest one. With both the list and the tabs
    // missing, it reports reservations_recycler_view.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.reservations_recycler_view;
      RecyclerView reservationsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (reservationsRecyclerView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new ActivityMyReservationsBinding((LinearLayout) rootView, bottomNavigation,
          reservationsRecyclerView, tabLayout);
    }
    // getResourceName gives the full name in package:type/entry form, so the message ends in
    // id/tab_layout when only the tabs are missing. The exception is unchecked, so callers of
    // inflate see it too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
