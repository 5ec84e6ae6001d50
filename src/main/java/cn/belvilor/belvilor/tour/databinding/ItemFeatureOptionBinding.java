/*
 * Inflates item_feature_option, a LinearLayout root, and binds its one Button, feature_title. Both
 * inflate overloads end in bind. bind returns a binding only when that Button is found and
 * otherwise throws NullPointerException naming the ID.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemFeatureOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field is a Button, so bind requires the view under feature_title to be a Button or a
   * subclass.
   */
  @NonNull
  public final Button featureTitle;

  private ItemFeatureOptionBinding(@NonNull LinearLayout rootView, @NonNull Button featureTitle) {
    this.rootView = rootView;
    this.featureTitle = featureTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeatureOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeatureOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_feature_option, parent, false);
    // If bind throws after this, the root has already been added to parent and stays there.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeatureOptionBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block so the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.feature_title;
      Button featureTitle = ViewBindings.findChildViewById(rootView, id);
      if (featureTitle == null) {
        break missingId;
      }

      // Reached only when feature_title was found; the root must also be a LinearLayout or the
      // cast throws ClassCastException.
      return new ItemFeatureOptionBinding((LinearLayout) rootView, featureTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
