/*
 * Binds the 29 named views of the activity_profile layout, 15 buttons, four LinearLayout
 * containers, four edit texts, three text views, an image, an image button and a bottom navigation
 * bar, to public final fields. The inflate overloads build the view tree and pass the root to
 * bind. bind finds every view by id beneath that root, in alphabetical order of id, and only then
 * calls the private constructor. A missing id stops the search and throws, so no binding is ever
 * returned with a null field.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * ViewBinding for {@link R.layout#activity_profile}.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Exposed through getRoot; its LinearLayout type is enforced by the cast in bind, which throws a
   * ClassCastException for any other root class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button agreeAllButton;

  @NonNull
  public final Button allPrintOrdersButton;

  /**
   * The id bottom_navigation also appears in the post detail and poster bindings; each binding
   * resolves it within its own tree, so each finds its own instance.
   */
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button clearCacheButton;

  @NonNull
  public final Button contactAdminButton;

  @NonNull
  public final Button editNicknameButton;

  @NonNull
  public final Button loginButton;

  /**
   * Bound as a LinearLayout and found even while hidden, since bind matches views by id regardless
   * of visibility.
   */
  @NonNull
  public final LinearLayout loginButtonsLayout;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final Button myActivitiesButton;

  @NonNull
  public final Button myReservationsButton;

  @NonNull
  public final Button printOrdersButton;

  /**
   * Bound as LinearLayout rather than View, so callers can reach its children and add views
   * without a cast.
   */
  @NonNull
  public final LinearLayout privacyPolicyLinksContainer;

  @NonNull
  public final Button settingsButton;

  @NonNull
  public final TextView toggleLoginRegister;

  /**
   * An ImageButton, not a Button; bind casts whatever carries toggle_password_visibility to this
   * type, so a plain Button there would throw a ClassCastException.
   */
  @NonNull
  public final ImageButton togglePasswordVisibility;

  @NonNull
  public final LinearLayout userAgreementLinksContainer;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final Button userInfoButton;

  @NonNull
  public final TextView userNickname;

  @NonNull
  public final TextView userStatusText;

  @NonNull
  public final Button wpCancelButton;

  @NonNull
  public final Button wpConfirmButton;

  /**
   * The four EditText fields are typed so callers can read entered text with getText directly;
   * bind checks them like every other view, so each must be present in the layout.
   */
  @NonNull
  public final EditText wpConfirmPassword;

  @NonNull
  public final EditText wpEmail;

  @NonNull
  public final Button wpLoginButton;

  /**
   * Located by id anywhere under the root, as are the wp-prefixed inputs and buttons, so whether
   * they sit inside it or beside it makes no difference to bind.
   */
  @NonNull
  public final LinearLayout wpLoginDialog;

  @NonNull
  public final EditText wpPassword;

  @NonNull
  public final EditText wpUsername;

  /**
   * Takes the root and then the 29 views in the same alphabetical order bind finds them; adding a
   * view means adding a parameter, a field and a lookup in step.
   */
  private ActivityProfileBinding(@NonNull LinearLayout rootView, @NonNull Button agreeAllButton,
      @NonNull Button allPrintOrdersButton, @NonNull BottomNavigationView bottomNavigation,
      @NonNull Button clearCacheButton, @NonNull Button contactAdminButton,
      @NonNull Button editNicknameButton, @NonNull Button loginButton,
      @NonNull LinearLayout loginButtonsLayout, @NonNull Button logoutButton,
      @NonNull Button myActivitiesButton, @NonNull Button myReservationsButton,
      @NonNull Button printOrdersButton, @NonNull LinearLayout privacyPolicyLinksContainer,
      @NonNull Button settingsButton, @NonNull TextView toggleLoginRegister,
      @NonNull ImageButton togglePasswordVisibility,
      @NonNull LinearLayout userAgreementLinksContainer, @NonNull ImageView userAvatar,
      @NonNull Button userInfoButton, @NonNull TextView userNickname,
      @NonNull TextView userStatusText, @NonNull Button wpCancelButton,
      @NonNull Button wpConfirmButton, @NonNull EditText wpConfirmPassword,
      @NonNull EditText wpEmail, @NonNull Button wpLoginButton, @NonNull LinearLayout wpLoginDialog,
      @NonNull EditText wpPassword, @NonNull EditText wpUsername) {
    // Stores references only; the views stay owned by the tree under rootView.
    this.rootView = rootView;
    this.agreeAllButton = agreeAllButton;
    this.allPrintOrdersButton = allPrintOrdersButton;
    this.bottomNavigation = bottomNavigation;
    this.clearCacheButton = clearCacheButton;
    this.contactAdminButton = contactAdminButton;
    this.editNicknameButton = editNicknameButton;
    this.loginButton = loginButton;
    this.loginButtonsLayout = loginButtonsLayout;
    this.logoutButton = logoutButton;
    this.myActivitiesButton = myActivitiesButton;
    this.myReservationsButton = myReservationsButton;
    this.printOrdersButton = printOrdersButton;
    this.privacyPolicyLinksContainer = privacyPolicyLinksContainer;
    this.settingsButton = settingsButton;
    this.toggleLoginRegister = toggleLoginRegister;
    this.togglePasswordVisibility = togglePasswordVisibility;
    this.userAgreementLinksContainer = userAgreementLinksContainer;
    this.userAvatar = userAvatar;
    this.userInfoButton = userInfoButton;
    this.userNickname = userNickname;
    this.userStatusText = userStatusText;
    this.wpCancelButton = wpCancelButton;
    this.wpConfirmButton = wpConfirmButton;
    this.wpConfirmPassword = wpConfirmPassword;
    this.wpEmail = wpEmail;
    this.wpLoginButton = wpLoginButton;
    this.wpLoginDialog = wpLoginDialog;
    this.wpPassword = wpPassword;
    this.wpUsername = wpUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root comes back detached, with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching, so parent only supplies layout params and
    // addView below does the attaching; attachToParent true with a null parent throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree containing these ids, whether it came from inflate or was built
   * elsewhere; views are looked up among the root's descendants, so the root's own id is not
   * matched.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    // Each step sets id before its search, so when a break lands after the block id holds the
    // absent view. For example, if only wp_username were missing, all 28 earlier lookups would
    // succeed and the last check would leave id as R.id.wp_username; if user_avatar and wp_email
    // were both missing, only user_avatar would be reported because it comes first.
    missingId: {
      id = R.id.agree_all_button;
      Button agreeAllButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeAllButton == null) {
        break missingId;
      }

      id = R.id.all_print_orders_button;
      Button allPrintOrdersButton = ViewBindings.findChildViewById(rootView, id);
      if (allPrintOrdersButton == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.clear_cache_button;
      Button clearCacheButton = ViewBindings.findChildViewById(rootView, id);
      if (clearCacheButton == null) {
        break missingId;
      }

      id = R.id.contact_admin_button;
      Button contactAdminButton = ViewBindings.findChildViewById(rootView, id);
      if (contactAdminButton == null) {
        break missingId;
      }

      id = R.id.edit_nickname_button;
      Button editNicknameButton = ViewBindings.findChildViewById(rootView, id);
      if (editNicknameButton == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_buttons_layout;
      LinearLayout loginButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonsLayout == null) {
        break missingId;
      }

      id = R.id.logout_button;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.my_activities_button;
      Button myActivitiesButton = ViewBindings.findChildViewById(rootView, id);
      if (myActivitiesButton == null) {
        break missingId;
      }

      id = R.id.my_reservations_button;
      Button myReservationsButton = ViewBindings.findChildViewById(rootView, id);
      if (myReservationsButton == null) {
        break missingId;
      }

      id = R.id.print_orders_button;
      Button printOrdersButton = ViewBindings.findChildViewById(rootView, id);
      if (printOrdersButton == null) {
        break missingId;
      }

      id = R.id.privacy_policy_links_container;
      LinearLayout privacyPolicyLinksContainer = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLinksContainer == null) {
        break missingId;
      }

      id = R.id.settings_button;
      Button settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.toggle_login_register;
      TextView toggleLoginRegister = ViewBindings.findChildViewById(rootView, id);
      if (toggleLoginRegister == null) {
        break missingId;
      }

      id = R.id.toggle_password_visibility;
      ImageButton togglePasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (togglePasswordVisibility == null) {
        break missingId;
      }

      id = R.id.user_agreement_links_container;
      LinearLayout userAgreementLinksContainer = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementLinksContainer == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_info_button;
      Button userInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (userInfoButton == null) {
        break missingId;
      }

      id = R.id.user_nickname;
      TextView userNickname = ViewBindings.findChildViewById(rootView, id);
      if (userNickname == null) {
        break missingId;
      }

      id = R.id.user_status_text;
      TextView userStatusText = ViewBindings.findChildViewById(rootView, id);
      if (userStatusText == null) {
        break missingId;
      }

      id = R.id.wp_cancel_button;
      Button wpCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (wpCancelButton == null) {
        break missingId;
      }

      id = R.id.wp_confirm_button;
      Button wpConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (wpConfirmButton == null) {
        break missingId;
      }

      id = R.id.wp_confirm_password;
      EditText wpConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (wpConfirmPassword == null) {
        break missingId;
      }

      id = R.id.wp_email;
      EditText wpEmail = ViewBindings.findChildViewById(rootView, id);
      if (wpEmail == null) {
        break missingId;
      }

      id = R.id.wp_login_button;
      Button wpLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (wpLoginButton == null) {
        break missingId;
      }

      id = R.id.wp_login_dialog;
      LinearLayout wpLoginDialog = ViewBindings.findChildViewById(rootView, id);
      if (wpLoginDialog == null) {
        break missingId;
      }

      id = R.id.wp_password;
      EditText wpPassword = ViewBindings.findChildViewById(rootView, id);
      if (wpPassword == null) {
        break missingId;
      }

      id = R.id.wp_username;
      EditText wpUsername = ViewBindings.findChildViewById(rootView, id);
      if (wpUsername == null) {
        break missingId;
      }

      // Reached only after all 29 lookups returned non-null views; the cast to LinearLayout is the
      // last check and throws if the root is of another class.
      return new ActivityProfileBinding((LinearLayout) rootView, agreeAllButton,
          allPrintOrdersButton, bottomNavigation, clearCacheButton, contactAdminButton,
          editNicknameButton, loginButton, loginButtonsLayout, logoutButton, myActivitiesButton,
          myReservationsButton, printOrdersButton, privacyPolicyLinksContainer, settingsButton,
          toggleLoginRegister, togglePasswordVisibility, userAgreementLinksContainer, userAvatar,
          userInfoButton, userNickname, userStatusText, wpCancelButton, wpConfirmButton,
          wpConfirmPassword, wpEmail, wpLoginButton, wpLoginDialog, wpPassword, wpUsername);
    }
    // Looks up the resource name of the failed id, in package:type/entry form, so the message
    // names the view in the layout's terms instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
