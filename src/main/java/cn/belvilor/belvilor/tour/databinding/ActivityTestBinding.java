/*
 * Binds the back button and the title and content text views of the activity_test layout to final
 * fields. The inflate overloads create the tree and pass it to bind. bind looks up three IDs in
 * order and builds the object only if all three resolve; otherwise it throws with the name of the
 * first missing ID.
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

public final class ActivityTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView testContent;

  @NonNull
  public final TextView testTitle;

  private ActivityTestBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull TextView testContent, @NonNull TextView testTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.testContent = testContent;
    this.testTitle = testTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root rather than the parent.
    // Attaching is done below instead.
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so the exception can name the missing view.
    int id;
    // Lookups run in the order back_button, test_content, test_title. For example, a layout
    // lacking test_content breaks after the second lookup, and the message names test_content even
    // if test_title is also absent.
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.test_content;
      TextView testContent = ViewBindings.findChildViewById(rootView, id);
      if (testContent == null) {
        break missingId;
      }

      id = R.id.test_title;
      TextView testTitle = ViewBindings.findChildViewById(rootView, id);
      if (testTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout, or ClassCastException is
      // thrown.
      return new ActivityTestBinding((LinearLayout) rootView, backButton, testContent, testTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
