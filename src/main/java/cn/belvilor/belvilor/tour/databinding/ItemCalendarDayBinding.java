/*
 * Inflates item_calendar_day, whose root is a FrameLayout, and binds four child views to final
 * fields: three TextViews and one FrameLayout. Both inflate overloads end in bind, which resolves
 * every view by ID or throws, so each public field is non-null once an instance exists.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemCalendarDayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView calendarDayText;

  @NonNull
  public final TextView calendarLunarText;

  @NonNull
  public final TextView diaryCountText;

  @NonNull
  public final FrameLayout diaryIndicator;

  private ItemCalendarDayBinding(@NonNull FrameLayout rootView,
      @NonNull TextView calendarDayText, @NonNull TextView calendarLunarText,
      @NonNull TextView diaryCountText, @NonNull FrameLayout diaryIndicator) {
    this.rootView = rootView;
    this.calendarDayText = calendarDayText;
    this.calendarLunarText = calendarLunarText;
    this.diaryCountText = diaryCountText;
    this.diaryIndicator = diaryIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarDayBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block so the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.calendar_day_text;
      TextView calendarDayText = ViewBindings.findChildViewById(rootView, id);
      if (calendarDayText == null) {
        break missingId;
      }

      id = R.id.calendar_lunar_text;
      TextView calendarLunarText = ViewBindings.findChildViewById(rootView, id);
      if (calendarLunarText == null) {
        break missingId;
      }

      id = R.id.diary_count_text;
      TextView diaryCountText = ViewBindings.findChildViewById(rootView, id);
      if (diaryCountText == null) {
        break missingId;
      }

      id = R.id.diary_indicator;
      // The generic lookup takes its target type from this FrameLayout variable. If the view under
      // diary_indicator is of another class, this line throws ClassCastException rather than
      // returning null.
      FrameLayout diaryIndicator = ViewBindings.findChildViewById(rootView, id);
      if (diaryIndicator == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout for this cast to succeed, independent of the
      // diaryIndicator child's type.
      return new ItemCalendarDayBinding((FrameLayout) rootView, calendarDayText, calendarLunarText,
          diaryCountText, diaryIndicator);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
