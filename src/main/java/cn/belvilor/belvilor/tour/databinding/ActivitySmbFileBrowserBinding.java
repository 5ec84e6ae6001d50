/*
 * Binds the file browser screen's layout to typed, final fields: a path label, a file list, a
 * progress bar, four buttons and a preview area holding image and video views. Unlike
 * LinearLayout-rooted screens, its root is a FrameLayout, and that type is what getRoot returns.
 * An inflate overload builds the tree and bind resolves ten child IDs in sequence. The private
 * constructor receives them only when every one is found, so all fields are non-null. A missing ID
 * fails binding with an exception that names it.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ActivitySmbFileBrowserBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the layout root to that type; exposed only through
   * getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button closePreviewButton;

  @NonNull
  public final TextView currentPathText;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final RecyclerView filesRecyclerView;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final ImageView previewImageView;

  /**
   * A LinearLayout found by ID below the FrameLayout root, alongside the separate previewImageView
   * and previewVideoView fields.
   */
  @NonNull
  public final LinearLayout previewLayout;

  @NonNull
  public final VideoView previewVideoView;

  @NonNull
  public final Button uploadButton;

  /**
   * Private, so the ten views always come from bind's checked lookups and none can be null here.
   */
  private ActivitySmbFileBrowserBinding(@NonNull FrameLayout rootView, @NonNull Button backButton,
      @NonNull Button closePreviewButton, @NonNull TextView currentPathText,
      @NonNull Button downloadButton, @NonNull RecyclerView filesRecyclerView,
      @NonNull ProgressBar loadingProgressBar, @NonNull ImageView previewImageView,
      @NonNull LinearLayout previewLayout, @NonNull VideoView previewVideoView,
      @NonNull Button uploadButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closePreviewButton = closePreviewButton;
    this.currentPathText = currentPathText;
    this.downloadButton = downloadButton;
    this.filesRecyclerView = filesRecyclerView;
    this.loadingProgressBar = loadingProgressBar;
    this.previewImageView = previewImageView;
    this.previewLayout = previewLayout;
    this.previewVideoView = previewVideoView;
    this.uploadButton = uploadButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the root view passed to bind, typed as FrameLayout.
    return rootView;
  }

  @NonNull
  public static ActivitySmbFileBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params for the root, and the binding comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmbFileBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; parent, if given, only supplies layout params,
    // and addView attaches the root afterwards. A true attachToParent therefore needs a non-null
    // parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_smb_file_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmbFileBrowserBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // Each step sets id before searching, so a break leaves id naming the view that was absent;
      // lookups run in the order written, starting with back_button.
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.close_preview_button;
      Button closePreviewButton = ViewBindings.findChildViewById(rootView, id);
      if (closePreviewButton == null) {
        break missingId;
      }

      id = R.id.current_path_text;
      TextView currentPathText = ViewBindings.findChildViewById(rootView, id);
      if (currentPathText == null) {
        break missingId;
      }

      id = R.id.download_button;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.files_recycler_view;
      RecyclerView filesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filesRecyclerView == null) {
        break missingId;
      }

      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.preview_image_view;
      ImageView previewImageView = ViewBindings.findChildViewById(rootView, id);
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      LinearLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.preview_video_view;
      VideoView previewVideoView = ViewBindings.findChildViewById(rootView, id);
      if (previewVideoView == null) {
        break missingId;
      }

      id = R.id.upload_button;
      Button uploadButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }

      // This cast requires the layout's root to be a FrameLayout; a LinearLayout or other root
      // throws ClassCastException here instead of the missing-view exception.
      return new ActivitySmbFileBrowserBinding((FrameLayout) rootView, backButton,
          closePreviewButton, currentPathText, downloadButton, filesRecyclerView, loadingProgressBar,
          previewImageView, previewLayout, previewVideoView, uploadButton);
    }
    // Only a break from the labeled block reaches this line. getResourceName returns
    // package:type/entry, so a layout without the video preview yields "Missing required view with
    // ID: <package>:id/preview_video_view". If it also lacks back_button, only back_button is
    // named, since that lookup runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
