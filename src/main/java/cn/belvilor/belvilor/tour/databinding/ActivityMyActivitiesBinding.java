/*
 * Binds the activity_my_activities layout to typed references: the activities RecyclerView, the
 * BottomNavigationView and the create button. Both inflate overloads build the view tree and pass
 * its root to bind. bind looks up each required child once and calls the private constructor only
 * after all three are found, so a returned binding never holds a null view. Callers then use
 * getRoot and the public final fields.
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

public final class ActivityMyActivitiesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView activitiesRecyclerView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button createActivityButton;

  private ActivityMyActivitiesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView activitiesRecyclerView, @NonNull BottomNavigationView bottomNavigation,
      @NonNull Button createActivityButton) {
    this.rootView = rootView;
    this.activitiesRecyclerView = activitiesRecyclerView;
    this.bottomNavigation = bottomNavigation;
    this.createActivityButton = createActivityButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyActivitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyActivitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params for the root, and
    // attaching is done separately below. As a result, attachToParent true with a null parent
    // fails in addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_my_activities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyActivitiesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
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

      id = R.id.create_activity_button;
      Button createActivityButton = ViewBindings.findChildViewById(rootView, id);
      if (createActivityButton == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; otherwise bind throws
      // ClassCastException.
      return new ActivityMyActivitiesBinding((LinearLayout) rootView, activitiesRecyclerView,
          bottomNavigation, createActivityButton);
    }
    // id still holds the constant of the failed lookup: if only create_activity_button is absent,
    // the first two lookups pass and the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
