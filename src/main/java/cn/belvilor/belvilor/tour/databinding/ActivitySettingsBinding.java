/*
 * Binds the settings screen's layout to typed, final fields: a bottom navigation bar, four buttons
 * and a nested LinearLayout container under a LinearLayout root. Inflation creates the tree, and
 * bind resolves the six child IDs one by one before the private constructor stores them. The
 * constructor runs only when all six are found, so no field is ever null. If one is missing, bind
 * throws with that ID's resource name instead of returning.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button changePasswordButton;

  @NonNull
  public final Button changelogButton;

  @NonNull
  public final Button feedbackButton;

  @NonNull
  public final Button logoutButton;

  /**
   * A LinearLayout looked up by ID under the root, separate from rootView itself.
   */
  @NonNull
  public final LinearLayout privacyPolicyLinksContainer;

  /**
   * Private; reachable only from bind once all six views are confirmed non-null.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Button changePasswordButton,
      @NonNull Button changelogButton, @NonNull Button feedbackButton, @NonNull Button logoutButton,
      @NonNull LinearLayout privacyPolicyLinksContainer) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.changePasswordButton = changePasswordButton;
    this.changelogButton = changelogButton;
    this.feedbackButton = feedbackButton;
    this.logoutButton = logoutButton;
    this.privacyPolicyLinksContainer = privacyPolicyLinksContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view passed to bind, already cast to LinearLayout there.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root lacks container layout params and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call, and parent only lends layout params here. When
    // attachToParent is true, parent must be non-null because addView is invoked on it next.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.change_password_button;
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.changelog_button;
      Button changelogButton = ViewBindings.findChildViewById(rootView, id);
      if (changelogButton == null) {
        break missingId;
      }

      id = R.id.feedback_button;
      Button feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.logout_button;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.privacy_policy_links_container;
      LinearLayout privacyPolicyLinksContainer = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLinksContainer == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout for this cast to succeed; otherwise
      // ClassCastException is thrown.
      return new ActivitySettingsBinding((LinearLayout) rootView, bottomNavigation,
          changePasswordButton, changelogButton, feedbackButton, logoutButton,
          privacyPolicyLinksContainer);
    }
    // Reached only when a lookup broke out, with id still set to the failed ID. A missing logout
    // button produces a message ending in id/logout_button. When logout_button and feedback_button
    // are both missing, feedback_button is the one named, because it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
