/*
 * Binds the activity_user_info layout's back button, bottom navigation bar and six text views to
 * final fields. The inflate overloads build the view tree and pass it to bind. bind resolves eight
 * IDs in order and builds the object only when each one is found; otherwise it throws a
 * NullPointerException naming the first absent ID. This class reads and sets no view content,
 * including text; it only hands out the references.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Built only by bind after all eight lookups succeed, so no public field is ever null.
 */
public final class ActivityUserInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView isAndroidUserText;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final TextView userIdText;

  @NonNull
  public final TextView userTypeText;

  @NonNull
  public final TextView usernameText;

  /**
   * Six TextView parameters follow one another, so the argument order in bind must match this list
   * exactly. Swapping two would compile and bind the wrong text views.
   */
  private ActivityUserInfoBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull BottomNavigationView bottomNavigation, @NonNull TextView emailText,
      @NonNull TextView isAndroidUserText, @NonNull TextView nicknameText,
      @NonNull TextView userIdText, @NonNull TextView userTypeText, @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomNavigation = bottomNavigation;
    this.emailText = emailText;
    this.isAndroidUserText = isAndroidUserText;
    this.nicknameText = nicknameText;
    this.userIdText = userIdText;
    this.userTypeText = userTypeText;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is not attached, and its layout_ attributes do not become layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root itself for bind, rather than
    // the parent. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_user_info, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    // A lookup failure in bind occurs after addView, so the tree stays attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityUserInfoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so the exception can name the missing view.
    int id;
    // Every break exits here with id naming the failed lookup. For example, if nickname_text is
    // missing, four lookups succeed, the fifth breaks, and the exception names nickname_text even
    // when later IDs are also missing.
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.email_text;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.is_android_user_text;
      TextView isAndroidUserText = ViewBindings.findChildViewById(rootView, id);
      if (isAndroidUserText == null) {
        break missingId;
      }

      id = R.id.nickname_text;
      TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameText == null) {
        break missingId;
      }

      id = R.id.user_id_text;
      TextView userIdText = ViewBindings.findChildViewById(rootView, id);
      if (userIdText == null) {
        break missingId;
      }

      id = R.id.user_type_text;
      TextView userTypeText = ViewBindings.findChildViewById(rootView, id);
      if (userTypeText == null) {
        break missingId;
      }

      id = R.id.username_text;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // Reached only when all eight views were found. The cast throws ClassCastException unless
      // the layout's top element is a LinearLayout.
      return new ActivityUserInfoBinding((LinearLayout) rootView, backButton, bottomNavigation,
          emailText, isAndroidUserText, nicknameText, userIdText, userTypeText, usernameText);
    }
    // getResourceName gives the ID in package:type/entry form, so the message carries the full
    // resource name rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
