/*
 * Holds typed references to the activity_mirror_site layout: a LinearLayout root containing a
 * WebView, a ProgressBar and a bottom navigation bar. bind resolves the three ids in field order
 * and builds the instance only once all of them are found. Otherwise it throws
 * NullPointerException naming the first id it could not find.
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
 * A view binding for activity_mirror_site XML layout file.
 */
public final class ActivityMirrorSiteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * The bar's progress and visibility stay as the layout declares them; nothing here ties them to
   * page loading.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Held as a plain reference with no settings, client or URL applied, so JavaScript stays at
   * WebView's default of disabled until the caller enables it.
   */
  @NonNull
  public final WebView webView;

  private ActivityMirrorSiteBinding(@NonNull LinearLayout rootView,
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
  public static ActivityMirrorSiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMirrorSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled after inflation, so the inflater returns this layout's root for bind's
    // LinearLayout cast; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_mirror_site, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMirrorSiteBinding bind(@NonNull View rootView) {
    int id;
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

      return new ActivityMirrorSiteBinding((LinearLayout) rootView, bottomNavigation, progressBar,
          webView);
    }
    // Converts the failed numeric id to its package:type/entry name for the message, for example
    // one ending in id/web_view when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
