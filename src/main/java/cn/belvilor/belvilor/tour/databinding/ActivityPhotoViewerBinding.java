/*
 * Gives typed access to the six views of the activity_photo_viewer layout. The inflate overloads
 * build the view tree and pass its root to bind, and bind finds each view by id under that root. A
 * binding is built only after every lookup returns a view, so every public field is non-null; on
 * the first failed lookup bind throws instead.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.belvilor.belvilor.tour.R;

/**
 * ViewBinding for {@link R.layout#activity_photo_viewer}.
 */
public final class ActivityPhotoViewerBinding implements ViewBinding {
  /**
   * Handed out by getRoot; bind fills it by casting the given root, so a root that is not a
   * RelativeLayout fails with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final Button editButton;

  @NonNull
  public final TextView photoInfoText;

  @NonNull
  public final ViewPager2 photoViewPager;

  @NonNull
  public final Button shareButton;

  private ActivityPhotoViewerBinding(@NonNull RelativeLayout rootView,
      @NonNull Button closeButton, @NonNull Button deleteButton, @NonNull Button editButton,
      @NonNull TextView photoInfoText, @NonNull ViewPager2 photoViewPager,
      @NonNull Button shareButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.photoInfoText = photoInfoText;
    this.photoViewPager = photoViewPager;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so parent only lends its layout
    // params; the root is added by hand below, and parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_photo_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoViewerBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    // Lookups run in alphabetical order of id, and id is set before each one, so after a break it
    // names the absent view; for example, with close_button present and delete_button absent, the
    // message names delete_button.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.edit_button;
      Button editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.photo_info_text;
      TextView photoInfoText = ViewBindings.findChildViewById(rootView, id);
      if (photoInfoText == null) {
        break missingId;
      }

      id = R.id.photo_view_pager;
      ViewPager2 photoViewPager = ViewBindings.findChildViewById(rootView, id);
      if (photoViewPager == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      return new ActivityPhotoViewerBinding((RelativeLayout) rootView, closeButton, deleteButton,
          editButton, photoInfoText, photoViewPager, shareButton);
    }
    // Turns the integer id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
