/*
 * Gives typed access to the four required child views of the activity_diary_recycle_bin layout,
 * under a LinearLayout root. inflate builds the tree and calls bind. bind looks each view up by id
 * and either builds the binding through the private constructor or throws, naming the first
 * missing view.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * Holds only final references, so one instance stays tied to one inflated tree for its whole life.
 */
public final class ActivityDiaryRecycleBinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton clearRecycleBin;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView recycleBinRecyclerView;

  /**
   * Private, so instances come only from bind. The two ImageButton parameters, backButton and
   * clearRecycleBin, must stay in the order bind passes them.
   */
  private ActivityDiaryRecycleBinBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull ImageButton clearRecycleBin,
      @NonNull TextView emptyText, @NonNull RecyclerView recycleBinRecyclerView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearRecycleBin = clearRecycleBin;
    this.emptyText = emptyText;
    this.recycleBinRecyclerView = recycleBinRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiaryRecycleBinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Uses parent only for layout params during inflation. Attaching happens through addView when
   * attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static ActivityDiaryRecycleBinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_diary_recycle_bin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks back_button, clear_recycle_bin, empty_text and recycle_bin_recycler_view in that order.
   * Example: if only empty_text were missing, the first two lookups pass and the exception names
   * empty_text.
   */
  @NonNull
  public static ActivityDiaryRecycleBinBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clear_recycle_bin;
      ImageButton clearRecycleBin = ViewBindings.findChildViewById(rootView, id);
      if (clearRecycleBin == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.recycle_bin_recycler_view;
      RecyclerView recycleBinRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recycleBinRecyclerView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups pass.
      return new ActivityDiaryRecycleBinBinding((LinearLayout) rootView, backButton, clearRecycleBin,
          emptyText, recycleBinRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
