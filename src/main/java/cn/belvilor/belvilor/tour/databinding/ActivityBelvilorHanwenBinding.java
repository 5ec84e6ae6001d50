/*
 * Turns the inflated activity_belvilor_hanwen layout into typed references to its bottom
 * navigation bar, progress bar and web view. Both inflate overloads build the layout and pass its
 * root to bind. Code that already has an inflated root can call bind directly. bind looks up each
 * view by ID and throws if any is absent, and getRoot hands back the LinearLayout that holds them
 * all.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the bottom navigation, progress bar and web view of activity_belvilor_hanwen. The
 * constructor is reached only after bind has found every view, so none of these fields is ever
 * null.
 */
public final class ActivityBelvilorHanwenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webView;

  private ActivityBelvilorHanwenBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ProgressBar progressBar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.progressBar = progressBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBelvilorHanwenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBelvilorHanwenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters here.
    // Attaching is done below, and when attachToParent is true parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_belvilor_hanwen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBelvilorHanwenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last ID tried, so a break leaves it naming the first view not found. For
    // example, if progress_bar is absent, web_view is never searched and the message names
    // progress_bar.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root passed in is not a LinearLayout.
      return new ActivityBelvilorHanwenBinding((LinearLayout) rootView, bottomNavigation,
          progressBar, webView);
    }
    // getResourceName gives a name of the form package:id/entry, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
