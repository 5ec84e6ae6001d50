package cn.belvilor.belvilor.tour.utils;

public class LunarCalendar {
    public LunarCalendar(int year, int month, int day) {
    }

    public String getLunarDateString() {
        return "";
    }
}
