package cn.belvilor.belvilor.tour.diary;

import static org.junit.Assert.assertEquals;

import cn.belvilor.belvilor.tour.utils.LunarCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {
    private static String lunar(int y, int m, int d) {
        return new LunarCalendar(y, m, d).getLunarDateString();
    }

    @Test
    public void springFestivalsAndKnownDates() {
        assertEquals("正月初一", lunar(2024, 2, 10));
        assertEquals("正月初一", lunar(2025, 1, 29));
        assertEquals("正月十五", lunar(2025, 2, 12)); // 元宵节
        assertEquals("八月十五", lunar(2024, 9, 17)); // 中秋节
        assertEquals("五月初五", lunar(2023, 6, 22)); // 端午节
        // 2023 年有闰二月：3 月 22 日是闰二月初一
        assertEquals("闰二初一", lunar(2023, 3, 22));
        assertEquals("冬月初一", lunar(2024, 12, 1));
    }

    @Test
    public void lunarMonthsOf29And30Days() {
        // 2024 年除夕是腊月三十（30 天的月），2025 年除夕是腊月廿九（29 天的月）
        assertEquals("腊月三十", lunar(2024, 2, 9));
        assertEquals("腊月廿九", lunar(2025, 1, 28));
    }
}
