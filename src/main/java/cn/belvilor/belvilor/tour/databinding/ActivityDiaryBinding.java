/*
 * Wraps the views of the activity_diary layout in one object, so callers reach them as typed
 * fields instead of repeating id lookups. Control runs from inflate to bind to the private
 * constructor: inflate builds the view tree, bind looks up each of the fourteen required child
 * views by id, and the constructor stores them. Each field is final and set once, so an instance
 * always points at one fixed tree. A missing view makes bind throw at once, rather than leave a
 * null field for later code to trip over.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * ActivityDiaryBinding
 * <p>
 * 自动生成的 ViewBinding 类，用于访问 activity_diary.xml 中的视图。
 */
public final class ActivityDiaryBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot. bind casts the given root to LinearLayout, so the
     * layout's top element must be a LinearLayout; otherwise bind fails with a ClassCastException
     * after all lookups have succeeded.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton addDiaryButton;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final RecyclerView calendarRecyclerView;

    @NonNull
    public final RecyclerView diaryRecyclerView;

    @NonNull
    public final TextView emptyText;

    /**
     * Bound as a plain Button here, while the detail screen binds its export_button as an
     * ImageButton. Each binding types a shared id by its own layout, so the two cannot be handled
     * through one typed reference.
     */
    @NonNull
    public final Button exportButton;

    @NonNull
    public final LinearLayout monthNavigationBar;

    @NonNull
    public final TextView monthYearText;

    @NonNull
    public final ImageButton nextMonthButton;

    @NonNull
    public final ImageButton prevMonthButton;

    @NonNull
    public final Button recycleBinButton;

    @NonNull
    public final Button viewCalendar;

    @NonNull
    public final Button viewTimeline;

    /**
     * Private, so instances come only from bind, which ensures every argument was found and is
     * non-null before it is stored. Several parameters share a type, so the argument order must
     * match the call in bind.
     */
    private ActivityDiaryBinding(@NonNull LinearLayout rootView, @NonNull ImageButton addDiaryButton, @NonNull ImageButton backButton, @NonNull BottomNavigationView bottomNavigation, @NonNull RecyclerView calendarRecyclerView, @NonNull RecyclerView diaryRecyclerView, @NonNull TextView emptyText, @NonNull Button exportButton, @NonNull LinearLayout monthNavigationBar, @NonNull TextView monthYearText, @NonNull ImageButton nextMonthButton, @NonNull ImageButton prevMonthButton, @NonNull Button recycleBinButton, @NonNull Button viewCalendar, @NonNull Button viewTimeline) {
        this.rootView = rootView;
        this.addDiaryButton = addDiaryButton;
        this.backButton = backButton;
        this.bottomNavigation = bottomNavigation;
        this.calendarRecyclerView = calendarRecyclerView;
        this.diaryRecyclerView = diaryRecyclerView;
        this.emptyText = emptyText;
        this.exportButton = exportButton;
        this.monthNavigationBar = monthNavigationBar;
        this.monthYearText = monthYearText;
        this.nextMonthButton = nextMonthButton;
        this.prevMonthButton = prevMonthButton;
        this.recycleBinButton = recycleBinButton;
        this.viewCalendar = viewCalendar;
        this.viewTimeline = viewTimeline;
    }

    /**
     * The return type narrows ViewBinding's View to LinearLayout, so callers get the root's
     * concrete type without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as calling the three-argument inflate with a null parent and attachToParent false, so
     * the root is left detached and gets no layout params from a container.
     */
    @NonNull
    public static ActivityDiaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets parent only to turn the root's layout attributes into fitting layout
     * params, and attachToRoot stays false. Had the inflater attached the root, it would return
     * parent instead of the new view, and bind would then cast the parent. When attachToParent is
     * true, parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static ActivityDiaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_diary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the views in a fixed order and writes each id into the shared local id before its
     * lookup. When a lookup returns null and breaks out of the labelled block, id still names the
     * missing view. Only the first missing view is reported; later ones go unchecked. Example: if
     * month_year_text were absent, the eight lookups before it succeed, id holds
     * R.id.month_year_text, and the message ends with that view's full name.
     */
    @NonNull
    public static ActivityDiaryBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.add_diary_button;
            ImageButton addDiaryButton = ViewBindings.findChildViewById(rootView, id);
            if (addDiaryButton == null) {
                break missingId;
            }

            id = R.id.back_button;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.bottom_navigation;
            // The result is cast to the variable's type, so a view with this id but of another
            // class throws ClassCastException here, not the missing-view exception.
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.calendar_recycler_view;
            RecyclerView calendarRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (calendarRecyclerView == null) {
                break missingId;
            }

            id = R.id.diary_recycler_view;
            RecyclerView diaryRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (diaryRecyclerView == null) {
                break missingId;
            }

            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.export_button;
            Button exportButton = ViewBindings.findChildViewById(rootView, id);
            if (exportButton == null) {
                break missingId;
            }

            id = R.id.month_navigation_bar;
            LinearLayout monthNavigationBar = ViewBindings.findChildViewById(rootView, id);
            if (monthNavigationBar == null) {
                break missingId;
            }

            id = R.id.month_year_text;
            TextView monthYearText = ViewBindings.findChildViewById(rootView, id);
            if (monthYearText == null) {
                break missingId;
            }

            id = R.id.next_month_button;
            ImageButton nextMonthButton = ViewBindings.findChildViewById(rootView, id);
            if (nextMonthButton == null) {
                break missingId;
            }

            id = R.id.prev_month_button;
            ImageButton prevMonthButton = ViewBindings.findChildViewById(rootView, id);
            if (prevMonthButton == null) {
                break missingId;
            }

            id = R.id.recycle_bin_button;
            Button recycleBinButton = ViewBindings.findChildViewById(rootView, id);
            if (recycleBinButton == null) {
                break missingId;
            }

            id = R.id.view_calendar;
            Button viewCalendar = ViewBindings.findChildViewById(rootView, id);
            if (viewCalendar == null) {
                break missingId;
            }

            id = R.id.view_timeline;
            Button viewTimeline = ViewBindings.findChildViewById(rootView, id);
            if (viewTimeline == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups succeeded. The cast of rootView happens here,
            // after the lookups.
            return new ActivityDiaryBinding((LinearLayout) rootView, addDiaryButton, backButton,
                    bottomNavigation, calendarRecyclerView, diaryRecyclerView, emptyText,
                    exportButton, monthNavigationBar, monthYearText, nextMonthButton, prevMonthButton,
                    recycleBinButton, viewCalendar, viewTimeline);
        }
        // Reached only through a break. getResourceName gives the full name, e.g.
        // "cn.belvilor.belvilor.tour:id/back_button".
        String missingId = rootView.getResources().getResourceName(id);
        // Callers that want to handle a layout lacking one of these views must catch
        // NullPointerException; the message carries the missing view's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
