/*
 * Binds the nine views of the activity_post_detail layout to public final fields: a bottom
 * navigation bar, two LinearLayout containers, a button, an image and four text views. Either
 * inflate overload creates the tree from the layout and passes the root to bind. bind searches
 * that tree by id and constructs the binding only once all nine views are found, throwing
 * otherwise.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * ViewBinding for {@link R.layout#activity_post_detail}.
 */
public final class ActivityPostDetailBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; its LinearLayout type comes from the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final Button copyLinkButton;

  @NonNull
  public final ImageView featuredImage;

  @NonNull
  public final LinearLayout linksContainer;

  @NonNull
  public final TextView linksTitle;

  @NonNull
  public final TextView postAuthor;

  @NonNull
  public final TextView postDate;

  @NonNull
  public final TextView postTitle;

  /**
   * Private: bind is the only caller, and it passes views it has already checked for null.
   */
  private ActivityPostDetailBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull LinearLayout contentContainer,
      @NonNull Button copyLinkButton, @NonNull ImageView featuredImage,
      @NonNull LinearLayout linksContainer, @NonNull TextView linksTitle,
      @NonNull TextView postAuthor, @NonNull TextView postDate, @NonNull TextView postTitle) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.contentContainer = contentContainer;
    this.copyLinkButton = copyLinkButton;
    this.featuredImage = featuredImage;
    this.linksContainer = linksContainer;
    this.linksTitle = linksTitle;
    this.postAuthor = postAuthor;
    this.postDate = postDate;
    this.postTitle = postTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPostDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument overload with no parent and no attach, leaving the root
    // detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for its layout params; attaching is done by addView
    // below, which throws a NullPointerException if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_post_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPostDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    // Each typed local takes whatever view carries the id, so a view of another class under that
    // id throws a ClassCastException rather than a missing-view error. Views that are hidden are
    // still in the tree and are found; only ids absent from it break out.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.copy_link_button;
      Button copyLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (copyLinkButton == null) {
        break missingId;
      }

      id = R.id.featured_image;
      ImageView featuredImage = ViewBindings.findChildViewById(rootView, id);
      if (featuredImage == null) {
        break missingId;
      }

      id = R.id.links_container;
      LinearLayout linksContainer = ViewBindings.findChildViewById(rootView, id);
      if (linksContainer == null) {
        break missingId;
      }

      id = R.id.links_title;
      TextView linksTitle = ViewBindings.findChildViewById(rootView, id);
      if (linksTitle == null) {
        break missingId;
      }

      id = R.id.post_author;
      TextView postAuthor = ViewBindings.findChildViewById(rootView, id);
      if (postAuthor == null) {
        break missingId;
      }

      id = R.id.post_date;
      TextView postDate = ViewBindings.findChildViewById(rootView, id);
      if (postDate == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = ViewBindings.findChildViewById(rootView, id);
      if (postTitle == null) {
        break missingId;
      }

      return new ActivityPostDetailBinding((LinearLayout) rootView, bottomNavigation,
          contentContainer, copyLinkButton, featuredImage, linksContainer, linksTitle, postAuthor,
          postDate, postTitle);
    }
    // Reports only the first absent id in alphabetical order; for example, if both post_date and
    // post_title are missing, only post_date is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
