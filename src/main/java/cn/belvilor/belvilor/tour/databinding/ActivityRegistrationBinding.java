/*
 * Binds the registration screen's layout, which has no bottom navigation, to typed, final fields:
 * four text views, an image view, three text inputs and a register button under a LinearLayout
 * root. The inflate overloads build the tree, and bind then resolves all nine IDs in order.
 * Construction happens only when every lookup succeeds, so each field is guaranteed non-null. A
 * layout missing any of the IDs causes an exception naming the first absent one instead of a
 * binding.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.textfield.TextInputEditText;

public final class ActivityRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activityDate;

  @NonNull
  public final TextView activityDescription;

  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final TextView activitySpots;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText participantsInput;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final Button registerButton;

  /**
   * Private, so bind is the only source of instances and the nine views it passes are already
   * known to be non-null.
   */
  private ActivityRegistrationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView activityDate, @NonNull TextView activityDescription,
      @NonNull ImageView activityImage, @NonNull TextView activitySpots,
      @NonNull TextView activityTitle, @NonNull TextInputEditText nameInput,
      @NonNull TextInputEditText participantsInput, @NonNull TextInputEditText phoneInput,
      @NonNull Button registerButton) {
    this.rootView = rootView;
    this.activityDate = activityDate;
    this.activityDescription = activityDescription;
    this.activityImage = activityImage;
    this.activitySpots = activitySpots;
    this.activityTitle = activityTitle;
    this.nameInput = nameInput;
    this.participantsInput = participantsInput;
    this.phoneInput = phoneInput;
    this.registerButton = registerButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root bind was given, typed as the LinearLayout it was cast to there.
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attaching off, so the root has no container layout params
    // and no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the parent only shapes the root's layout params, and
    // addView attaches it afterwards. Callers must pass a non-null parent whenever attachToParent
    // is true, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // The lookup order fixes which ID is reported when several are missing: activity_date comes
      // first, so a layout lacking both it and register_button reports only activity_date.
      id = R.id.activity_date;
      TextView activityDate = ViewBindings.findChildViewById(rootView, id);
      if (activityDate == null) {
        break missingId;
      }

      id = R.id.activity_description;
      TextView activityDescription = ViewBindings.findChildViewById(rootView, id);
      if (activityDescription == null) {
        break missingId;
      }

      id = R.id.activity_image;
      ImageView activityImage = ViewBindings.findChildViewById(rootView, id);
      if (activityImage == null) {
        break missingId;
      }

      id = R.id.activity_spots;
      TextView activitySpots = ViewBindings.findChildViewById(rootView, id);
      if (activitySpots == null) {
        break missingId;
      }

      id = R.id.activity_title;
      TextView activityTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityTitle == null) {
        break missingId;
      }

      id = R.id.name_input;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.participants_input;
      TextInputEditText participantsInput = ViewBindings.findChildViewById(rootView, id);
      if (participantsInput == null) {
        break missingId;
      }

      id = R.id.phone_input;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; another root type throws
      // ClassCastException before the binding exists.
      return new ActivityRegistrationBinding((LinearLayout) rootView, activityDate,
          activityDescription, activityImage, activitySpots, activityTitle, nameInput,
          participantsInput, phoneInput, registerButton);
    }
    // Only a break lands here, so id holds the failed lookup. getResourceName returns
    // package:type/entry, giving a message such as "Missing required view with ID:
    // <package>:id/phone_input" when the phone field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
