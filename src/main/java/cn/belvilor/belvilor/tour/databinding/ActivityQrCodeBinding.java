/*
 * Binds the QR code screen's layout to typed, final view fields. One of the inflate overloads
 * builds the view tree from the layout resource, and bind finds the five required child views
 * under that tree by ID. Only after every lookup succeeds does the private constructor store them
 * with the LinearLayout root. Callers can therefore read any field without a null check, and a
 * layout lacking one of the IDs makes bind throw rather than return a partial binding.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityQrCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button generateQrButton;

  @NonNull
  public final ImageView qrCodeImageView;

  @NonNull
  public final TextInputEditText qrContentEditText;

  @NonNull
  public final Button saveQrButton;

  /**
   * Private, so bind is the only way to get an instance, and each argument has already been found
   * and null-checked by then.
   */
  private ActivityQrCodeBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Button generateQrButton,
      @NonNull ImageView qrCodeImageView, @NonNull TextInputEditText qrContentEditText,
      @NonNull Button saveQrButton) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.generateQrButton = generateQrButton;
    this.qrCodeImageView = qrCodeImageView;
    this.qrContentEditText = qrContentEditText;
    this.saveQrButton = saveQrButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attaching is wanted, so the parent only
    // supplies layout params here and addView does the attaching. When attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrCodeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.generate_qr_button;
      Button generateQrButton = ViewBindings.findChildViewById(rootView, id);
      if (generateQrButton == null) {
        break missingId;
      }

      id = R.id.qr_code_image_view;
      ImageView qrCodeImageView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImageView == null) {
        break missingId;
      }

      id = R.id.qr_content_edit_text;
      TextInputEditText qrContentEditText = ViewBindings.findChildViewById(rootView, id);
      if (qrContentEditText == null) {
        break missingId;
      }

      id = R.id.save_qr_button;
      Button saveQrButton = ViewBindings.findChildViewById(rootView, id);
      if (saveQrButton == null) {
        break missingId;
      }

      // The cast means the layout's root must be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityQrCodeBinding((LinearLayout) rootView, bottomNavigation, generateQrButton,
          qrCodeImageView, qrContentEditText, saveQrButton);
    }
    // Reached only through a break, with id still holding the ID that failed. getResourceName
    // yields the package:type/entry form, so a missing save button is reported as
    // <package>:id/save_qr_button. If both bottom_navigation and save_qr_button are absent, only
    // bottom_navigation is named, because it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
