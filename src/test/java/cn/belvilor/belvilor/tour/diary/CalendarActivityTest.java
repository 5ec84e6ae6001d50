/*
 * Tests the calendar screen reached from the toolbox: its month title under the next, previous and
 * pick controls, and the lunar day labels in its grid. It also tests LunarCalendar's date strings
 * for known festivals and a leap month.
 */
package cn.belvilor.belvilor.tour.diary;

import static cn.belvilor.belvilor.tour.diary.DiaryTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.CalendarActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;
import cn.belvilor.belvilor.tour.utils.LunarCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    private CalendarActivity activity;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        click(toolbox, R.id.tool_calendar);
        Intent intent = shadowOf(toolbox).getNextStartedActivity();
        activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
    }

    /**
     * Builds the expected title for the current month plus offset, in the title's
     * year-then-two-digit-month pattern; day 1 is set before adding.
     */
    private static String month(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(c.getTime());
    }

    private void pick(int year, int month) {
        pickMonth(activity, year, month);
    }

    private String lunarOfDay(String day) {
        // Finds the cell showing the day number and reads its calendar_lunar_text label.
        View cell = cell(activity.findViewById(R.id.calendar_recycler_view), day, 1);
        return ((TextView) cell.findViewById(R.id.calendar_lunar_text)).getText().toString();
    }

    @Test
    public void monthNavigationFromToolbox() {
        assertEquals(month(0), text(activity, R.id.month_year_text));
        click(activity, R.id.next_month_button);
        assertEquals(month(1), text(activity, R.id.month_year_text));
        click(activity, R.id.prev_month_button);
        click(activity, R.id.prev_month_button);
        // Two presses back from next month must land on last month, so each press moves exactly
        // one month.
        assertEquals(month(-1), text(activity, R.id.month_year_text));
        pick(2024, 2);
        assertEquals("2024年02月", text(activity, R.id.month_year_text));
    }

    @Test
    public void gridShowsLunarMonthsOf30And29Days() {
        pick(2024, 2);
        assertEquals("三十", lunarOfDay("9"));   // 2024 年除夕：腊月有 30 天
        assertEquals("初一", lunarOfDay("10"));  // 春节
        pick(2025, 1);
        assertEquals("廿九", lunarOfDay("28"));  // 2025 年除夕：腊月只有 29 天
        // Paging from a picked month continues from that month, not from today.
        click(activity, R.id.next_month_button);
        assertEquals("2025年02月", text(activity, R.id.month_year_text));
        assertEquals("十五", lunarOfDay("12"));  // 元宵节
    }

    /**
     * Months are one-based here, as the festival dates show: (2024, 2, 10) is the first day of the
     * first lunar month.
     */
    private static String lunar(int y, int m, int d) {
        return new LunarCalendar(y, m, d).getLunarDateString();
    }

    @Test
    public void springFestivalsAndKnownDates() {
        // Pure conversion checks through LunarCalendar with no activity involved.
        assertEquals("正月初一", lunar(2024, 2, 10));
        assertEquals("正月初一", lunar(2025, 1, 29));
        assertEquals("正月十五", lunar(2025, 2, 12)); // 元宵节
        assertEquals("八月十五", lunar(2024, 9, 17)); // 中秋节
        assertEquals("五月初五", lunar(2023, 6, 22)); // 端午节
        // 2023 年有闰二月：3 月 22 日是闰二月初一
        assertEquals("闰二初一", lunar(2023, 3, 22));
        assertEquals("冬月初一", lunar(2024, 12, 1));
    }
}
