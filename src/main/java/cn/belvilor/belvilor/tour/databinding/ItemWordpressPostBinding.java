/*
 * Holds references to the post item layout: a CardView with an image and text views for the title,
 * date and excerpt. The inflate overloads create the card, add it to a parent when asked, and pass
 * it to bind. bind resolves the four children by ID in the order date, excerpt, image, title. The
 * first missing child raises a NullPointerException naming its resource, so a returned binding
 * never holds a null view.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemWordpressPostBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView postDate;

  @NonNull
  public final TextView postExcerpt;

  @NonNull
  public final ImageView postImage;

  @NonNull
  public final TextView postTitle;

  private ItemWordpressPostBinding(@NonNull CardView rootView, @NonNull TextView postDate,
      @NonNull TextView postExcerpt, @NonNull ImageView postImage, @NonNull TextView postTitle) {
    this.rootView = rootView;
    this.postDate = postDate;
    this.postExcerpt = postExcerpt;
    this.postImage = postImage;
    this.postTitle = postTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWordpressPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWordpressPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given it only provides layout parameters for the inflated card; attaching
    // happens separately through addView, so attachToParent is applied exactly once.
    View root = inflater.inflate(R.layout.item_wordpress_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWordpressPostBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before its lookup. For example, if post_excerpt is missing, the break
    // happens with id equal to R.id.post_excerpt and the message names that resource, even if
    // later views are also absent.
    missingId: {
      id = R.id.post_date;
      TextView postDate = ViewBindings.findChildViewById(rootView, id);
      if (postDate == null) {
        break missingId;
      }

      id = R.id.post_excerpt;
      TextView postExcerpt = ViewBindings.findChildViewById(rootView, id);
      if (postExcerpt == null) {
        break missingId;
      }

      id = R.id.post_image;
      ImageView postImage = ViewBindings.findChildViewById(rootView, id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = ViewBindings.findChildViewById(rootView, id);
      if (postTitle == null) {
        break missingId;
      }

      return new ItemWordpressPostBinding((CardView) rootView, postDate, postExcerpt, postImage,
          postTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
