/*
 * Binds the activity_ocr layout to eight required views: the navigation bar, five buttons, an
 * image preview container and a result TextView. inflate produces the tree from that layout and
 * passes it to bind. bind resolves the eight children one after another and calls the
 * nine-argument constructor only when every lookup succeeded. The resulting fields are final and
 * non-null, so callers can use them without null checks.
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

public final class ActivityOcrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button copyResultButton;

  /**
   * Typed as LinearLayout, so the view with ID image_preview_container must be a LinearLayout. A
   * mismatch throws ClassCastException in bind.
   */
  @NonNull
  public final LinearLayout imagePreviewContainer;

  @NonNull
  public final TextView ocrResult;

  @NonNull
  public final Button recognizeButton;

  @NonNull
  public final Button selectFromUrlButton;

  @NonNull
  public final Button selectImageButton;

  @NonNull
  public final Button shareResultButton;

  private ActivityOcrBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Button copyResultButton,
      @NonNull LinearLayout imagePreviewContainer, @NonNull TextView ocrResult,
      @NonNull Button recognizeButton, @NonNull Button selectFromUrlButton,
      @NonNull Button selectImageButton, @NonNull Button shareResultButton) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.copyResultButton = copyResultButton;
    this.imagePreviewContainer = imagePreviewContainer;
    this.ocrResult = ocrResult;
    this.recognizeButton = recognizeButton;
    this.selectFromUrlButton = selectFromUrlButton;
    this.selectImageButton = selectImageButton;
    this.shareResultButton = shareResultButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOcrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOcrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ocr, parent, false);
    if (attachToParent) {
      // Attaching is done here rather than by the inflater, so parent must be non-null whenever
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOcrBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Eight lookups run in ID-name order from bottom_navigation to share_result_button, and each
    // assigns id first, so a break leaves id on the failing view. If recognize_button and
    // share_result_button were both absent, the first four checks pass and the error names
    // recognize_button.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.copy_result_button;
      Button copyResultButton = ViewBindings.findChildViewById(rootView, id);
      if (copyResultButton == null) {
        break missingId;
      }

      id = R.id.image_preview_container;
      LinearLayout imagePreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (imagePreviewContainer == null) {
        break missingId;
      }

      id = R.id.ocr_result;
      TextView ocrResult = ViewBindings.findChildViewById(rootView, id);
      if (ocrResult == null) {
        break missingId;
      }

      id = R.id.recognize_button;
      Button recognizeButton = ViewBindings.findChildViewById(rootView, id);
      if (recognizeButton == null) {
        break missingId;
      }

      id = R.id.select_from_url_button;
      Button selectFromUrlButton = ViewBindings.findChildViewById(rootView, id);
      if (selectFromUrlButton == null) {
        break missingId;
      }

      id = R.id.select_image_button;
      Button selectImageButton = ViewBindings.findChildViewById(rootView, id);
      if (selectImageButton == null) {
        break missingId;
      }

      id = R.id.share_result_button;
      Button shareResultButton = ViewBindings.findChildViewById(rootView, id);
      if (shareResultButton == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the lookup order.
      // Swapping two Button arguments would compile but bind the wrong buttons.
      return new ActivityOcrBinding((LinearLayout) rootView, bottomNavigation, copyResultButton,
          imagePreviewContainer, ocrResult, recognizeButton, selectFromUrlButton, selectImageButton,
          shareResultButton);
    }
    // Converts the failing ID into a readable resource name such as package:id/ocr_result. It then
    // throws an unchecked NullPointerException that propagates through inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
