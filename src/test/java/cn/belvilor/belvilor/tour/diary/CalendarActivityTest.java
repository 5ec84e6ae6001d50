package cn.belvilor.belvilor.tour.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.CalendarActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;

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
        toolbox.findViewById(R.id.tool_calendar).performClick();
        Intent intent = shadowOf(toolbox).getNextStartedActivity();
        activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.month_year_text)).getText().toString();
    }

    private static String month(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(c.getTime());
    }

    private void pick(int year, int month) {
        DiaryTests.pickMonth(activity, year, month);
    }

    private String lunarOfDay(String day) {
        View cell = DiaryTests.cell(activity.findViewById(R.id.calendar_recycler_view), day, 1);
        return ((TextView) cell.findViewById(R.id.calendar_lunar_text)).getText().toString();
    }

    @Test
    public void monthNavigationFromToolbox() {
        assertEquals(month(0), title());
        activity.findViewById(R.id.next_month_button).performClick();
        assertEquals(month(1), title());
        activity.findViewById(R.id.prev_month_button).performClick();
        activity.findViewById(R.id.prev_month_button).performClick();
        assertEquals(month(-1), title());
        pick(2024, 2);
        assertEquals("2024年02月", title());
    }

    @Test
    public void gridShowsLunarMonthsOf30And29Days() {
        pick(2024, 2);
        assertEquals("三十", lunarOfDay("9"));   // 2024 年除夕：腊月有 30 天
        assertEquals("初一", lunarOfDay("10"));  // 春节
        pick(2025, 1);
        assertEquals("廿九", lunarOfDay("28"));  // 2025 年除夕：腊月只有 29 天
        activity.findViewById(R.id.next_month_button).performClick();
        assertEquals("2025年02月", title());
        assertEquals("十五", lunarOfDay("12"));  // 元宵节
    }
}
