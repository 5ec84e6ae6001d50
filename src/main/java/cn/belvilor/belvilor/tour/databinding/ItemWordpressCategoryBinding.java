/*
 * Wraps the category item layout, whose root is itself a TextView, so getRoot and categoryName
 * return the same view. There is no lookup by ID: inflate produces the view, optionally attaches
 * it, and bind only casts the root.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.belvilor.belvilor.tour.R;

public final class ItemWordpressCategoryBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView categoryName;

  private ItemWordpressCategoryBinding(@NonNull TextView rootView,
      @NonNull TextView categoryName) {
    this.rootView = rootView;
    this.categoryName = categoryName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWordpressCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWordpressCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_wordpress_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWordpressCategoryBinding bind(@NonNull View rootView) {
    // Casting null would succeed without error, so this check is what stops a null root from
    // producing a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with a ClassCastException.
    TextView categoryName = (TextView) rootView;

    return new ItemWordpressCategoryBinding((TextView) rootView, categoryName);
  }
}
