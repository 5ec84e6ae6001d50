/*
 * Gives typed access to the activity_wordpress_posts layout: a LinearLayout root with a bottom
 * navigation bar, two RecyclerViews for categories and posts, an empty-state text and a progress
 * bar. The inflate overloads build the tree and pass the root to bind. bind looks the five ids up
 * in order and builds the object only when all are present. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityWordpressPostsBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the LinearLayout type is fixed by the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * The two RecyclerView fields are separate views with separate ids; each needs its own adapter
   * and layout manager from the caller.
   */
  @NonNull
  public final RecyclerView categoriesRecyclerView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView postsRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Stores the views exactly as bind found them; bind has already rejected any null.
   */
  private ActivityWordpressPostsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull RecyclerView categoriesRecyclerView, @NonNull TextView emptyView,
      @NonNull RecyclerView postsRecyclerView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.categoriesRecyclerView = categoriesRecyclerView;
    this.emptyView = emptyView;
    this.postsRecyclerView = postsRecyclerView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWordpressPostsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWordpressPostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout root and not the parent;
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_wordpress_posts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, a layout without empty_view passes the first two lookups, breaks on the third
   * with id holding empty_view, and the exception names it. A partly filled object is never
   * returned.
   */
  @NonNull
  public static ActivityWordpressPostsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.categories_recycler_view;
      RecyclerView categoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.posts_recycler_view;
      RecyclerView postsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (postsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all five children exist; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ActivityWordpressPostsBinding((LinearLayout) rootView, bottomNavigation,
          categoriesRecyclerView, emptyView, postsRecyclerView, progressBar);
    }
    // getResourceName gives the failing id as package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
