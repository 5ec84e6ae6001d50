/*
 * Binds the activity_photo_print layout to nine required views. These are the navigation bar, a
 * photo preview ImageView, a posts RecyclerView, a TextView with ID empty_view, the loading_layout
 * LinearLayout, and four Buttons for choosing photo, size and quantity and for ordering. inflate
 * builds the tree from that layout and hands the root to bind. bind resolves the children in
 * ID-name order and constructs the binding only when all nine are present.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityPhotoPrintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final TextView emptyView;

  /**
   * loadingLayout is typed as LinearLayout, so the view with that ID must be one; another type
   * would throw ClassCastException during bind.
   */
  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final Button orderButton;

  @NonNull
  public final ImageView photoPreview;

  @NonNull
  public final RecyclerView postsRecyclerView;

  @NonNull
  public final Button selectPhotoButton;

  @NonNull
  public final Button selectPrintSizeButton;

  @NonNull
  public final Button selectQuantityButton;

  /**
   * Parameter order after rootView follows the ID names alphabetically, matching bind's lookups.
   * The four Button parameters are easy to misplace without a compiler error.
   */
  private ActivityPhotoPrintBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull TextView emptyView,
      @NonNull LinearLayout loadingLayout, @NonNull Button orderButton,
      @NonNull ImageView photoPreview, @NonNull RecyclerView postsRecyclerView,
      @NonNull Button selectPhotoButton, @NonNull Button selectPrintSizeButton,
      @NonNull Button selectQuantityButton) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.emptyView = emptyView;
    this.loadingLayout = loadingLayout;
    this.orderButton = orderButton;
    this.photoPreview = photoPreview;
    this.postsRecyclerView = postsRecyclerView;
    this.selectPhotoButton = selectPhotoButton;
    this.selectPrintSizeButton = selectPrintSizeButton;
    this.selectQuantityButton = selectQuantityButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; when attachToParent is true the root is added through
    // parent.addView, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_photo_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoPrintBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Nine lookups run from bottom_navigation to select_quantity_button, with id set before each.
    // If only photo_preview and select_quantity_button were missing, the first four succeed and
    // the fifth breaks out, so select_quantity_button is never checked.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.order_button;
      Button orderButton = ViewBindings.findChildViewById(rootView, id);
      if (orderButton == null) {
        break missingId;
      }

      id = R.id.photo_preview;
      ImageView photoPreview = ViewBindings.findChildViewById(rootView, id);
      if (photoPreview == null) {
        break missingId;
      }

      id = R.id.posts_recycler_view;
      RecyclerView postsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (postsRecyclerView == null) {
        break missingId;
      }

      id = R.id.select_photo_button;
      Button selectPhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (selectPhotoButton == null) {
        break missingId;
      }

      id = R.id.select_print_size_button;
      Button selectPrintSizeButton = ViewBindings.findChildViewById(rootView, id);
      if (selectPrintSizeButton == null) {
        break missingId;
      }

      id = R.id.select_quantity_button;
      Button selectQuantityButton = ViewBindings.findChildViewById(rootView, id);
      if (selectQuantityButton == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views; the cast requires activity_photo_print
      // to have a LinearLayout root.
      return new ActivityPhotoPrintBinding((LinearLayout) rootView, bottomNavigation, emptyView,
          loadingLayout, orderButton, photoPreview, postsRecyclerView, selectPhotoButton,
          selectPrintSizeButton, selectQuantityButton);
    }
    // id still holds R.id.photo_preview in the example above, so the message names that view. The
    // NullPointerException is unchecked and passes through inflate uncaught.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
