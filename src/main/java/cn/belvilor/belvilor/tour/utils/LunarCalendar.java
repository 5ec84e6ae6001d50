/*
 * Works out the lunar month, day and leap-month flag once, in the constructor, using ICU's
 * ChineseCalendar; month and day are 1-based inputs. getLunarDateString then builds the text from
 * the two name tables.
 */
package cn.belvilor.belvilor.tour.utils;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

/**
 * 农历日期：由公历年月日换算出农历月和日（依据系统 ICU 的中国历法计算）。
 * getLunarDateString 返回“月名两字 + 日名两字”，如“正月初一”“腊月廿九”“闰四十五”，
 * 日历格子去掉前两个字只显示日名。
 */
public class LunarCalendar {
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private final int lunarMonth; // 1-12
    private final int lunarDay;   // 1-30
    private final boolean leapMonth;

    public LunarCalendar(int year, int month, int day) {
        // 以 GMT 正午定位这一天，避免时区让日期错到前一天或后一天
        GregorianCalendar solar = new GregorianCalendar(TimeZone.GMT_ZONE, ULocale.ROOT);
        solar.clear();
        // Subtracts 1 from month because ICU months are 0-based.
        solar.set(year, month - 1, day, 12, 0, 0);
        ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE, ULocale.ROOT);
        lunar.setTimeInMillis(solar.getTimeInMillis());
        // ChineseCalendar months are also 0-based; adding 1 gives 1 to 12, which
        // getLunarDateString turns back into an index with lunarMonth - 1.
        lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        leapMonth = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
    }

    public String getLunarDateString() {
        // A leap month puts "闰" in front and drops "月", so the name stays two characters; leap
        // month 4 gives "闰四".
        String monthName = leapMonth ? "闰" + MONTH_NAMES[lunarMonth - 1] : MONTH_NAMES[lunarMonth - 1] + "月";
        return monthName + dayName(lunarDay);
    }

    private static String dayName(int day) {
        // Whole tens need their own names because the general rule would give "十十" for 10 and "廿十"
        // for 20 and 30.
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        // For example, 9 gives "初九", 15 gives "十五" and 23 gives "廿三".
        String tens = day < 10 ? "初" : day < 20 ? "十" : "廿";
        return tens + DAY_DIGITS[day % 10];
    }
}
