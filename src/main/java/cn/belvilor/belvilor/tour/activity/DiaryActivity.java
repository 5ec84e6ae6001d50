/*
 * Shows the user's diary entries either as a time-ordered list or as a month grid, and opens the
 * detail, edit, recycle-bin and export flows from there. onCreate finds the views, builds the list
 * adapter and the calendar adapter, wires the listeners, and then loadDiaries fills the shared
 * diaryList. Each database call runs on a new Thread, and its result comes back to the views
 * through runOnUiThread. The isCalendarView flag decides which container is visible and whether
 * the month buttons, month-title taps and swipes do anything. currentCalendar holds the month on
 * display and, once setupCalendar has set it, changes only through month navigation and the
 * picker; updateCalendarDisplay then rebuilds the grid and its markers.
 */
package cn.belvilor.belvilor.tour.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.CalendarAdapter;
import cn.belvilor.belvilor.tour.adapter.DiaryAdapter;
import cn.belvilor.belvilor.tour.database.DiaryDatabase;
import cn.belvilor.belvilor.tour.model.DiaryEntry;
import cn.belvilor.belvilor.tour.utils.DiaryAutoBackup;
import cn.belvilor.belvilor.tour.utils.DiaryExportHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * View fields, diaryList and currentCalendar are read and changed only on the UI thread, either in
 * listeners or inside runOnUiThread blocks. The worker threads started here get plain values or a
 * cloned Calendar.
 */
public class DiaryActivity extends AppCompatActivity {

    private static final String TAG = "DiaryActivity";

    private RecyclerView diaryRecyclerView;
    private RecyclerView calendarRecyclerView;
    private TextView emptyText;
    /**
     * Shows the displayed month as year and month text; in calendar mode, tapping it opens the
     * year and month picker.
     */
    private TextView monthYearText;

    // 当前显示模式：true=日历视图，false=时间线视图
    private boolean isCalendarView = false;

    // 日记适配器
    private DiaryAdapter diaryAdapter;
    // 日历适配器
    private CalendarAdapter calendarAdapter;

    /**
     * A single list object shared with diaryAdapter: it is cleared and refilled in place and never
     * reassigned after setupRecyclerView. It holds either every diary or, after a calendar day
     * with several entries is opened, only that day's entries, until the next loadDiaries replaces
     * them.
     */
    private List<DiaryEntry> diaryList;
    /**
     * Assigned in onCreate before setupCalendar runs, because setupCalendar already starts a
     * marker query on a worker thread that reads this field.
     */
    private DiaryDatabase database;

    // 当前日历显示的年月
    private Calendar currentCalendar;

    // 滑动手势检测器
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);

        database = DiaryDatabase.getInstance(this);

        // Order matters here: initViews must fill the view fields before any setup method touches
        // them, and setupRecyclerView must create diaryList before loadDiaries or a view switch
        // reads it.
        initViews();
        setupRecyclerView();
        setupCalendar();
        setupClickListeners();
        setupBottomNavigation();

        // onResume follows onCreate and also calls loadDiaries, so on first start two loads run.
        // Each one clears and refills diaryList, so the list ends up with whichever result arrives
        // last.
        loadDiaries();
    }

    private void initViews() {
        diaryRecyclerView = findViewById(R.id.diary_recycler_view);
        calendarRecyclerView = findViewById(R.id.calendar_recycler_view);
        emptyText = findViewById(R.id.empty_text);
        monthYearText = findViewById(R.id.month_year_text);

        // 默认显示时间线视图
        diaryRecyclerView.setVisibility(View.VISIBLE);
        calendarRecyclerView.setVisibility(View.GONE);

        // 隐藏月份导航栏（默认时间线视图时不显示）
        View monthNavBar = findViewById(R.id.month_navigation_bar);
        // The month bar is hidden only if the inflated layout actually contains it.
        if (monthNavBar != null) {
            monthNavBar.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        // diaryList is handed to the adapter by reference, so every later change to diaryList
        // needs notifyDataSetChanged before the list redraws.
        diaryList = new ArrayList<>();
        diaryAdapter = new DiaryAdapter(diaryList, this);
        // Opens the detail screen with the entry id under the key "diary_id"; the calendar path
        // and the list dialog pass ids under the same key.
        diaryAdapter.setOnDiaryClickListener(entry -> {
            Intent intent = new Intent(DiaryActivity.this, DiaryDetailActivity.class);
            intent.putExtra("diary_id", entry.getId());
            startActivity(intent);
        });
        // The adapter's delete callback goes straight to deleteDiary, which updates the database
        // and then reloads the list.
        diaryAdapter.setOnDeleteClickListener(entry -> deleteDiary(entry));

        // 设置线性布局（时间线）
        diaryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        diaryRecyclerView.setAdapter(diaryAdapter);
    }

    /**
     * updateCalendarDisplay creates calendarAdapter on its first call, so the day-click listener
     * can only be attached after it. The grid uses seven columns to match the week rows that
     * generateDaysForMonth builds.
     */
    private void setupCalendar() {
        // Starts at the current moment. Month changes keep the day of month, and Calendar.add
        // clamps it, so the 31st moved back one month lands on the last day of a shorter month.
        // selectMonthYear resets the day to 1.
        currentCalendar = Calendar.getInstance();

        // 设置网格布局（日历）
        calendarRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));

        // 禁用嵌套滚动，确保手势可以正常传递
        calendarRecyclerView.setNestedScrollingEnabled(false);

        // 加载日历数据
        updateCalendarDisplay();

        // 设置日历点击事件
        calendarAdapter.setOnDayClickListener(date -> showDiariesForDate(date));

        // 设置上下滑动切换月份
        setupSwipeGesture();
    }

    /**
     * 设置滑动手势，用于切换月份
     */
    private void setupSwipeGesture() {
        // Only vertical flings change the month. The movement must be more vertical than
        // horizontal, longer than 100 pixels, and faster than 100 pixels per second. For example,
        // a drag from y=600 to y=400 with velocityY of -900 gives diffY=-200 and moves to the next
        // month.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // onFling may get a null starting event when the down event was not seen; such a
                // gesture is ignored.
                if (e1 == null || e2 == null) return false;

                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // 垂直滑动（上下滑动）
                if (Math.abs(diffY) > Math.abs(diffX)) {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen y grows downward, so a positive diffY means the finger moved
                        // down.
                        if (diffY > 0) {
                            previousMonth();  // 向下滑动：上个月
                        } else {
                            nextMonth();      // 向上滑动：下个月
                        }
                        // True marks the fling as consumed, but the touch listener below ignores
                        // what the detector returns.
                        return true;
                    }
                }
                return false;
            }
        });

        // 为日历视图设置触摸监听
        calendarRecyclerView.setOnTouchListener((v, event) -> {
            if (isCalendarView) {
                gestureDetector.onTouchEvent(event);
            }
            // Returning false leaves each event to the RecyclerView, so taps on day cells still
            // reach the adapter while the detector watches the same stream.
            return false;
        });
    }

    /**
     * 更新日历显示
     */
    private void updateCalendarDisplay() {
        // Every month change goes through here: header text first, then the 42 grid cells, then a
        // new marker query for currentCalendar.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
        monthYearText.setText(sdf.format(currentCalendar.getTime()));

        // 生成本月的所有日期
        List<Date> days = generateDaysForMonth(currentCalendar);

        // The adapter is created once and afterwards only given new days, so the listener attached
        // in setupCalendar survives month changes.
        if (calendarAdapter == null) {
            calendarAdapter = new CalendarAdapter(days);
            calendarRecyclerView.setAdapter(calendarAdapter);
        } else {
            calendarAdapter.updateDays(days);
        }

        // 加载日记标记
        loadDiaryMarkers();
    }

    /**
     * 加载日记标记（哪些日期有日记）
     */
    private void loadDiaryMarkers() {
        // The month is cloned on the UI thread before the thread starts. Later month changes
        // therefore cannot alter the range being queried, and the result can be checked against
        // currentCalendar when it returns.
        final Calendar monthCal = (Calendar) currentCalendar.clone();
        new Thread(() -> {
            // The range runs from the first day at 00:00:00.000 to the last day at 23:59:59.999 in
            // the device time zone. For a leap-year February, getActualMaximum gives 29, so the
            // range ends on the 29th.
            Calendar startCal = (Calendar) monthCal.clone();
            startCal.set(Calendar.DAY_OF_MONTH, 1);
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            long startTime = startCal.getTimeInMillis();

            Calendar endCal = (Calendar) monthCal.clone();
            endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            endCal.set(Calendar.HOUR_OF_DAY, 23);
            endCal.set(Calendar.MINUTE, 59);
            endCal.set(Calendar.SECOND, 59);
            endCal.set(Calendar.MILLISECOND, 999);
            long endTime = endCal.getTimeInMillis();

            // 查询本月所有日记的日期
            List<Long> diaryDates = database.diaryDao().getDiaryDatesInRange(startTime, endTime);

            // 转换为 "yyyy-MM-dd" 格式的Map
            Map<String, Integer> diaryCountMap = new HashMap<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // Each timestamp is reduced to a "yyyy-MM-dd" key in the default time zone, and
            // entries on the same day add up under one key. For example, entries at 09:00 and
            // 21:30 on one day give that key the value 2.
            for (Long dateMillis : diaryDates) {
                String dateKey = sdf.format(new Date(dateMillis));
                Integer count = diaryCountMap.get(dateKey);
                if (count == null) {
                    diaryCountMap.put(dateKey, 1);
                } else {
                    diaryCountMap.put(dateKey, count + 1);
                }
            }

            runOnUiThread(() -> {
                // Only updates the markers if the calendar adapter exists and the queried month
                // is still the one shown when the background query finishes.
                if (calendarAdapter != null
                        && monthCal.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                        && monthCal.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)) {
                    calendarAdapter.setDiaryCountMap(diaryCountMap);
                }
            });
        }).start();
    }

    /**
     * 生成指定月份的所有日期
     */
    private List<Date> generateDaysForMonth(Calendar calendar) {
        // Always returns exactly 42 dates. For example, a 30-day month whose first day has
        // DAY_OF_WEEK 4 (Wednesday) gets 3 padding days from the month before, its own 30 days,
        // and 9 days from the month after.
        List<Date> days = new ArrayList<>();

        // Every cursor is a clone, so the caller's Calendar is left untouched. The returned Dates
        // keep the caller's time of day, and only the day fields change.
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);

        Calendar end = (Calendar) calendar.clone();
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));

        // 获取本月第一天是星期几（1=周日, 2=周一, ...）
        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // 填充上个月的日期（补齐）
        Calendar prevCal = (Calendar) cal.clone();
        // Adds firstDayOfWeek-1 days taken from before the 1st, so the 1st lands in its weekday
        // column with Sunday as column zero: none when the month starts on a Sunday, six when it
        // starts on a Saturday.
        for (int i = firstDayOfWeek - 1; i > 0; i--) {
            prevCal.add(Calendar.DAY_OF_MONTH, -1);
            days.add(prevCal.getTime());
            prevCal = (Calendar) prevCal.clone();
        }

        // 添加本月的所有日期
        Calendar currentCal = (Calendar) cal.clone();
        // end carries the same time of day as the cursor, so after(end) first becomes true one day
        // past the last day, and the last day itself is included.
        while (!currentCal.after(end)) {
            days.add(currentCal.getTime());
            currentCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // 填充下个月的日期（补齐到42个，6行x7列）
        int totalCells = 42;
        // Never negative: at most 6 padding days plus 31 month days is 37, so at least 5 cells are
        // left for the next month.
        int remaining = totalCells - days.size();
        // Counting from the last day of the month makes the first trailing cell the 1st of the
        // next month.
        Calendar nextCal = (Calendar) end.clone();
        for (int i = 0; i < remaining; i++) {
            nextCal.add(Calendar.DAY_OF_MONTH, 1);
            days.add(nextCal.getTime());
            nextCal = (Calendar) nextCal.clone();
        }

        return days;
    }

    /**
     * 显示指定日期的日记
     */
    private void showDiariesForDate(Date date) {
        // Padding cells can belong to the neighbouring month; the query still covers the tapped
        // day from local midnight to 23:59:59.999, whichever month that is.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long endTime = cal.getTimeInMillis();

        new Thread(() -> {
            List<DiaryEntry> dayDiaries = database.diaryDao().getDiariesByDateRange(startTime, endTime);

            // The result count picks the route: none shows a toast, exactly one opens that entry's
            // detail screen, and more than one filters the timeline list to that day.
            runOnUiThread(() -> {
                if (dayDiaries.isEmpty()) {
                    Toast.makeText(this, "该日期没有日记", Toast.LENGTH_SHORT).show();
                } else if (dayDiaries.size() == 1) {
                    Intent intent = new Intent(this, DiaryDetailActivity.class);
                    intent.putExtra("diary_id", dayDiaries.get(0).getId());
                    startActivity(intent);
                } else {
                    showDayDiariesList(dayDiaries, date);
                }
            });
        }).start();
    }

    /**
     * 切换到时间线视图并显示指定日期的日记
     */
    private void showDayDiariesList(List<DiaryEntry> dayDiaries, Date date) {
        // 切换回时间线视图
        switchToTimelineView();

        // 显示提示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        // switchToTimelineView has already set list and empty-text visibility from the old
        // diaryList contents, so the lines below override that for the day's entries.
        String dateStr = sdf.format(date);
        Toast.makeText(this, dateStr + " 的日记 (" + dayDiaries.size() + "篇)", Toast.LENGTH_SHORT).show();

        // 更新日记列表
        diaryList.clear();
        // Replacing diaryList also changes what export works on, until loadDiaries brings back the
        // full list, for example on the next onResume.
        diaryList.addAll(dayDiaries);
        diaryAdapter.notifyDataSetChanged();

        // 显示列表，隐藏空状态
        emptyText.setVisibility(View.GONE);
        diaryRecyclerView.setVisibility(View.VISIBLE);

        // 滚动到顶部
        diaryRecyclerView.scrollToPosition(0);
    }





    /**
     * 显示日记列表弹窗（简化版，备用）
     */
    private void showDiaryListDialog(List<DiaryEntry> diaries, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        String dateStr = sdf.format(date);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // titles and diaryIds are parallel arrays: the row at position i opens diaryIds[i].
        String[] titles = new String[diaries.size()];
        int[] diaryIds = new int[diaries.size()];

        for (int i = 0; i < diaries.size(); i++) {
            DiaryEntry entry = diaries.get(i);
            // A null or empty title shows a placeholder. Each row reads as the entry time in HH:mm
            // followed by the title, so an entry at 08:05 titled Beach becomes "08:05 Beach".
            String title = entry.getTitle() != null && !entry.getTitle().isEmpty() ?
                    entry.getTitle() : "无标题";
            String time = timeFormat.format(new Date(entry.getDate()));
            titles[i] = time + " " + title;
            diaryIds[i] = entry.getId();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dateStr + " 的日记 (" + diaries.size() + "篇)");

        ListView listView = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);

        // Picking a row starts the detail screen without dismissing the dialog.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DiaryDetailActivity.class);
            intent.putExtra("diary_id", diaryIds[position]);
            startActivity(intent);
        });

        builder.setView(listView);
        builder.setNegativeButton("关闭", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The view-mode buttons act only when the mode would actually change. The month controls do
     * nothing in timeline mode even though the lambdas stay attached.
     */
    private void setupClickListeners() {
        // 返回按钮
        ImageButton backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(v -> finish());

        // 新建日记按钮
        ImageButton addBtn = findViewById(R.id.add_diary_button);
        addBtn.setOnClickListener(v -> {
            Intent intent = new Intent(DiaryActivity.this, DiaryEditActivity.class);
            startActivity(intent);
        });

        // 时间线视图
        findViewById(R.id.view_timeline).setOnClickListener(v -> {
            if (isCalendarView) switchToTimelineView();
        });

        // 日历视图
        findViewById(R.id.view_calendar).setOnClickListener(v -> {
            if (!isCalendarView) switchToCalendarView();
        });

        // 导出按钮
        findViewById(R.id.export_button).setOnClickListener(v -> showExportDialog());
// 回收站按钮
        findViewById(R.id.recycle_bin_button).setOnClickListener(v -> {
            Intent intent = new Intent(DiaryActivity.this, DiaryRecycleBinActivity.class);
            startActivity(intent);
        });

        // 上月按钮
        findViewById(R.id.prev_month_button).setOnClickListener(v -> {
            if (isCalendarView) previousMonth();
        });

        // 下月按钮
        findViewById(R.id.next_month_button).setOnClickListener(v -> {
            if (isCalendarView) nextMonth();
        });

        // 点击月份可直接选择
        monthYearText.setOnClickListener(v -> {
            if (isCalendarView) selectMonthYear();
        });
    }

    /**
     * Calendar.add rolls the year over when needed, so one month back from January gives December
     * of the previous year.
     */
    private void previousMonth() {
        currentCalendar.add(Calendar.MONTH, -1);
        updateCalendarDisplay();
        // The toast reads currentCalendar after it moved, so it names the new month.
        Toast.makeText(this, "已切换到" + getMonthYearString(), Toast.LENGTH_SHORT).show();
    }

    private void nextMonth() {
        currentCalendar.add(Calendar.MONTH, 1);
        updateCalendarDisplay();
        Toast.makeText(this, "已切换到" + getMonthYearString(), Toast.LENGTH_SHORT).show();
    }

    private String getMonthYearString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
        return sdf.format(currentCalendar.getTime());
    }

    /**
     * Visibility follows diaryList at the moment of switching: an empty list shows the empty text
     * instead of the list.
     */
    private void switchToTimelineView() {
        isCalendarView = false;
        diaryRecyclerView.setVisibility(diaryList.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(diaryList.isEmpty() ? View.VISIBLE : View.GONE);
        calendarRecyclerView.setVisibility(View.GONE);
        findViewById(R.id.month_navigation_bar).setVisibility(View.GONE);
    }

    private void switchToCalendarView() {
        isCalendarView = true;
        diaryRecyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        calendarRecyclerView.setVisibility(View.VISIBLE);
        View monthNavBar = findViewById(R.id.month_navigation_bar);
        if (monthNavBar != null) {
            monthNavBar.setVisibility(View.VISIBLE);
            Log.d(TAG, "月份导航栏已显示");
        } else {
            Log.e(TAG, "月份导航栏未找到！");
        }
        // Markers are recounted each time calendar mode is entered, so deletions made in timeline
        // mode show up on the grid.
        loadDiaryMarkers();
        Toast.makeText(this, "已切换到日历视图", Toast.LENGTH_SHORT).show();
    }

    private void selectMonthYear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择年月");

        // Both pickers are looked up inside the inflated dialog view, not the activity layout.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_month_year_picker, null);
        NumberPicker yearPicker = dialogView.findViewById(R.id.year_picker);
        NumberPicker monthPicker = dialogView.findViewById(R.id.month_picker);

        // The year range is ten years either side of the displayed year, not the current year, so
        // repeated use can keep moving the range.
        int currentYear = currentCalendar.get(Calendar.YEAR);
        yearPicker.setMinValue(currentYear - 10);
        yearPicker.setMaxValue(currentYear + 10);
        yearPicker.setValue(currentYear);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The picker counts months from 1 while Calendar.MONTH counts from 0, hence +1 here and -1
        // when the choice is applied.
        monthPicker.setValue(currentCalendar.get(Calendar.MONTH) + 1);

        builder.setView(dialogView);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            int year = yearPicker.getValue();
            int month = monthPicker.getValue();
            currentCalendar.set(Calendar.YEAR, year);
            currentCalendar.set(Calendar.MONTH, month - 1);
            // Calendar fields are resolved lazily, so setting the day to 1 before the next read
            // keeps a carried day such as 31 from rolling a shorter target month over.
            currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
            updateCalendarDisplay();
        });

        builder.show();
    }

    /**
     * Each handled tab starts its screen and finishes this one, so this activity leaves the back
     * stack. An unknown id returns false, which leaves the selected item unchanged.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);

        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.navigation_home) {
                Intent intent = new Intent(DiaryActivity.this, IndexActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                Intent intent = new Intent(DiaryActivity.this, ToolboxActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                Intent intent = new Intent(DiaryActivity.this, ActivityListActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                Intent intent = new Intent(DiaryActivity.this, VideoEditActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (itemId == R.id.navigation_profile) {
                Intent intent = new Intent(DiaryActivity.this, ProfileActivity.class);
                startActivity(intent);
                finish();
                return true;
            }

            return false;
        });
    }

    /**
     * Reads every diary off the UI thread and swaps the result into diaryList. Visibility changes
     * only in timeline mode, so the calendar stays on screen if this runs in calendar mode.
     */
    private void loadDiaries() {
        new Thread(() -> {
            List<DiaryEntry> entries = database.diaryDao().getAllDiaries();

            runOnUiThread(() -> {
                diaryList.clear();
                diaryList.addAll(entries);
                diaryAdapter.notifyDataSetChanged();

                if (!isCalendarView) {
                    if (diaryList.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        diaryRecyclerView.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        diaryRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // 每次加载日记时，执行一次自动备份（备份所有日记）
            if (!entries.isEmpty()) {
                // Runs on the worker thread after the UI update has only been posted, so the two
                // can overlap; an empty result skips the backup.
                DiaryAutoBackup.backupAllDiaries(DiaryActivity.this, entries);
            }
        }).start();
    }

    /**
     * Because loadDiaries refills the list from getAllDiaries, deleting from a day-filtered list
     * brings back the full list. In calendar mode, the markers are recounted as well.
     */
    private void deleteDiary(DiaryEntry entry) {
        new Thread(() -> {
            // 使用软删除
            database.diaryDao().softDelete(entry.getId());

            runOnUiThread(() -> {
                Toast.makeText(this, "日记已删除", Toast.LENGTH_SHORT).show();
                loadDiaries();
                if (isCalendarView) {
                    loadDiaryMarkers();
                }
            });
        }).start();
    }

    /**
     * Refreshing on every resume shows changes made while another screen was on top. Both branches
     * reload the list; calendar mode also recounts the markers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isCalendarView) {
            loadDiaryMarkers();
            loadDiaries();
        } else {
            loadDiaries();
        }
    }

    /**
     * 显示导出格式选择对话框（先询问作者）
     */
    private void showExportDialog() {
        // Export works on diaryList as it is now, so after a calendar day has been opened as a
        // list, only that day's entries are exported.
        if (diaryList.isEmpty()) {
            Toast.makeText(this, "没有日记可以导出", Toast.LENGTH_SHORT).show();
            return;
        }

        // 先询问作者名称
        DiaryExportHelper.showAuthorInputDialog(this, authorName -> {
            // 获取到作者后，显示格式选择
            String[] formats = {"导出为纯文本", "导出为长图", "导出为压缩包（含图片）"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择导出格式");
            // which is the index into formats: 0 plain text, 1 long image, 2 zip. Each case shows
            // the chosen author before starting.
            builder.setItems(formats, (dialog, which) -> {
                switch (which) {
                    case 0:
                        Toast.makeText(this, "作者: " + authorName, Toast.LENGTH_SHORT).show();
                        exportAsText(authorName);
                        break;
                    case 1:
                        Toast.makeText(this, "作者: " + authorName, Toast.LENGTH_SHORT).show();
                        exportAsImage(authorName);
                        break;
                    case 2:
                        Toast.makeText(this, "作者: " + authorName, Toast.LENGTH_SHORT).show();
                        exportAsZip(authorName);
                        break;
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        });
    }

    /**
     * Unlike the text, image and zip paths, success here shows the file path but does not open the
     * share sheet.
     */
    private void exportAsPDF(String authorName) {
        Toast.makeText(this, "正在导出PDF...", Toast.LENGTH_SHORT).show();
        DiaryExportHelper.exportToPDF(this, diaryList, authorName, new DiaryExportHelper.ExportCallback() {
            @Override
            public void onSuccess(File file) {
                // The helper may call back from another thread, so each callback posts to the UI
                // thread; runOnUiThread runs the block at once if it is already on the UI thread.
                runOnUiThread(() -> {
                    Toast.makeText(DiaryActivity.this,
                            "导出成功！\n文件位置: " + file.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();
                });
            }
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Text, image and zip exports share one flow: a progress toast, the helper call, then on
     * success a toast with the absolute path followed by shareFile. On failure, the helper's
     * message is shown.
     */
    private void exportAsText(String authorName) {
        Toast.makeText(this, "正在导出文本...", Toast.LENGTH_SHORT).show();
        DiaryExportHelper.exportToText(this, diaryList, authorName, new DiaryExportHelper.ExportCallback() {
            @Override
            public void onSuccess(File file) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryActivity.this,
                            "导出成功！\n文件位置: " + file.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();
                    shareFile(file);
                });
            }
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void exportAsImage(String authorName) {
        Toast.makeText(this, "正在生成长图...", Toast.LENGTH_SHORT).show();
        DiaryExportHelper.exportToImage(this, diaryList, authorName, new DiaryExportHelper.ExportCallback() {
            @Override
            public void onSuccess(File file) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryActivity.this,
                            "导出成功！\n文件位置: " + file.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();
                    shareFile(file);
                });
            }
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * If the helper's file name ends in .zip, getMimeType labels it application/zip for the
     * receiving app.
     */
    private void exportAsZip(String authorName) {
        Toast.makeText(this, "正在导出压缩包...", Toast.LENGTH_SHORT).show();
        DiaryExportHelper.exportToZip(this, diaryList, authorName, new DiaryExportHelper.ExportCallback() {
            @Override
            public void onSuccess(File file) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryActivity.this,
                            "导出成功！\n文件位置: " + file.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();
                    shareFile(file);
                });
            }
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * 分享导出的文件
     */
    private void shareFile(File file) {
        try {
            // Shares a content URI from the app's FileProvider with read permission granted to the
            // receiving app. Any exception while building or starting the chooser is logged and
            // shown as a toast instead of being thrown.
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(getMimeType(file));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "慢的你 - 日记导出");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "这是我导出的日记，来自「慢的你」应用");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // createChooser shows the app picker every time, even if the user has set a default
            // handler for this type.
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        } catch (Exception e) {
            Log.e(TAG, "分享文件失败", e);
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private String getMimeType(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".txt")) return "text/plain";
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/*";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "*/*";
    }

}
