/*
 * Shows one month as a seven-column grid of dates and, when a day is tapped, a toast with its
 * solar and lunar forms. The single piece of shared state is currentCalendar, which is always left
 * on day 1. The previous/next buttons and the year-month dialog change it, and then showMonth
 * rebuilds the 42 grid dates from it and refreshes the title. Taps reach this code through the
 * adapter's day-click listener, and LunarCalendar converts the tapped date.
 */
package cn.belvilor.belvilor.tour.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.CalendarAdapter;
import cn.belvilor.belvilor.tour.databinding.DialogMonthYearPickerBinding;
import cn.belvilor.belvilor.tour.utils.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 万年历：按月显示公历日期和农历日期，可切换上/下个月，点击月份可直接选择年月
 */
public class CalendarActivity extends AppCompatActivity {

    /**
     * Shows currentCalendar as year and month; tapping it opens the year-month picker.
     */
    private TextView monthYearText;
    private CalendarAdapter calendarAdapter;
    // 当前显示的年月
    private Calendar currentCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        monthYearText = findViewById(R.id.month_year_text);
        RecyclerView calendarRecyclerView = findViewById(R.id.calendar_recycler_view);
        calendarRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));

        currentCalendar = Calendar.getInstance();
        // Keeping day 1 means later month changes never land on a day the target month lacks, and
        // it gives the grid builder a fixed start.
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // The adapter starts with the 42 dates of the current month and is refilled later through
        // updateDays.
        calendarAdapter = new CalendarAdapter(generateDaysForMonth(currentCalendar));
        calendarRecyclerView.setAdapter(calendarAdapter);
        // 点击某天显示完整的公历和农历日期
        calendarAdapter.setOnDayClickListener(date -> {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH is 0-based while the lunar conversion is given a 1-based month, hence
            // the +1.
            String lunar = new LunarCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH)).getLunarDateString();
            String solar = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
            Toast.makeText(this, solar + " 农历" + lunar, Toast.LENGTH_SHORT).show();
        });
        // Must run after currentCalendar is set, because the title is formatted from it.
        updateMonthTitle();

        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.prev_month_button).setOnClickListener(v -> changeMonth(-1));
        findViewById(R.id.next_month_button).setOnClickListener(v -> changeMonth(1));
        monthYearText.setOnClickListener(v -> selectMonthYear());
    }

    private void changeMonth(int offset) {
        // add carries across years, so December plus one gives January of the next year, still on
        // day 1.
        currentCalendar.add(Calendar.MONTH, offset);
        showMonth();
    }

    private void showMonth() {
        calendarAdapter.updateDays(generateDaysForMonth(currentCalendar));
        updateMonthTitle();
    }

    private void updateMonthTitle() {
        monthYearText.setText(new SimpleDateFormat("yyyy年MM月", Locale.getDefault())
                .format(currentCalendar.getTime()));
    }

    /**
     * 与日记日历相同的年月选择对话框（前后各 10 年）
     */
    private void selectMonthYear() {
        // The year range is centred on the displayed year Y, giving Y-10 to Y+10; months run 1 to
        // 12 and are shifted back to 0-based on confirm.
        DialogMonthYearPickerBinding binding = DialogMonthYearPickerBinding.inflate(getLayoutInflater());
        int currentYear = currentCalendar.get(Calendar.YEAR);
        binding.yearPicker.setMinValue(currentYear - 10);
        binding.yearPicker.setMaxValue(currentYear + 10);
        binding.yearPicker.setValue(currentYear);
        binding.monthPicker.setMinValue(1);
        binding.monthPicker.setMaxValue(12);
        binding.monthPicker.setValue(currentCalendar.get(Calendar.MONTH) + 1);

        new AlertDialog.Builder(this)
                .setTitle("选择年月")
                .setView(binding.getRoot())
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // All three fields are set before showMonth reads the calendar, and day 1 is
                    // restored so the grid and later month steps start from the first.
                    currentCalendar.set(Calendar.YEAR, binding.yearPicker.getValue());
                    currentCalendar.set(Calendar.MONTH, binding.monthPicker.getValue() - 1);
                    currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    showMonth();
                })
                .show();
    }

    /**
     * 生成 6 行 x 7 列共 42 格，第一列为周日，前后用上月和下月的日期补齐
     */
    private List<Date> generateDaysForMonth(Calendar month) {
        List<Date> days = new ArrayList<>();
        // Cloned so that walking through the grid does not move currentCalendar.
        Calendar cal = (Calendar) month.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back to the Sunday on or before the 1st. If the 1st is a Wednesday, DAY_OF_WEEK is
        // 4 and SUNDAY is 1, so it steps back 3 days.
        cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        // 42 cells are six weeks. This covers the worst case: a 31-day month starting on Saturday
        // has 6 leading cells plus 31 days, 37 in all, which is more than five rows.
        for (int i = 0; i < 42; i++) {
            // getTime returns a new Date each time, so every cell holds its own value even though
            // cal keeps moving.
            days.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
