/*
 * Renders one cell per date for a calendar grid: the day of month, a shortened lunar date, a diary
 * count badge, and a background for today or for the selected day. Diary counts come from a map
 * keyed by formatted date, which the host supplies through setDiaryCountMap. Tapping a cell
 * reports the date to the listener, records it as the selected date, and redraws every cell so the
 * previously selected cell loses its highlight.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.utils.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> {
    private List<Date> days;
    private OnDayClickListener onDayClickListener;
    private Date selectedDate;
    /**
     * Keys must follow the yyyy-MM-dd pattern that onBindViewHolder formats with, or no badge
     * appears; a null map shows no badges.
     */
    private Map<String, Integer> diaryCountMap; // 日记计数映射

    public interface OnDayClickListener {
        void onDayClick(Date date);
    }

    public CalendarAdapter(List<Date> days) {
        this.days = days;
    }

    public void setDiaryCountMap(Map<String, Integer> diaryCountMap) {
        this.diaryCountMap = diaryCountMap;
        notifyDataSetChanged(); // 数据更新后重新绑定
    }

    @NonNull
    @Override
    public CalendarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_day, parent, false);
        return new CalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarViewHolder holder, int position) {
        Date date = days.get(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // 设置阳历日期
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        holder.dayText.setText(String.valueOf(day));

        // 设置农历日期
        LunarCalendar lunarCalendar = new LunarCalendar(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        String lunarDate = lunarCalendar.getLunarDateString();
        // 去掉前两个字符
        String shortenedLunarDate = lunarDate.length() > 2 ? lunarDate.substring(2) : lunarDate;
        holder.lunarText.setText(shortenedLunarDate);

        // 设置日记指示器
        String dateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        Integer diaryCount = (diaryCountMap != null) ? diaryCountMap.get(dateKey) : null;

        // A missing entry, or a count of zero or less, hides both the indicator and the number,
        // which also clears a badge left by a recycled cell.
        if (diaryCount != null && diaryCount > 0) {
            holder.diaryIndicator.setVisibility(View.VISIBLE);
            holder.diaryCountText.setVisibility(View.VISIBLE);
            holder.diaryCountText.setText(String.valueOf(diaryCount));
        } else {
            holder.diaryIndicator.setVisibility(View.GONE);
            holder.diaryCountText.setVisibility(View.GONE);
        }

        // 设置背景及选中状态
        if (isSameDay(calendar, Calendar.getInstance())) {
            holder.itemView.setBackgroundResource(R.drawable.calendar_today_background);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.calendar_day_background);
        }

        if (selectedDate != null) {
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTime(selectedDate);
            if (isSameDay(calendar, selectedCalendar)) {
                holder.itemView.setBackgroundResource(R.drawable.calendar_selected_background);
            }
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (onDayClickListener != null) {
                onDayClickListener.onDayClick(date);
            }
            selectedDate = date;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // A null day list counts as zero cells.
        return days != null ? days.size() : 0;
    }

    public void updateDays(List<Date> newDays) {
        this.days = newDays;
        notifyDataSetChanged();
    }

    public void setSelectedDate(Date date) {
        this.selectedDate = date;
        notifyDataSetChanged();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.onDayClickListener = listener;
    }

    /**
     * Year plus day of year identifies a calendar day regardless of time of day.
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
               cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    static class CalendarViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        TextView lunarText;
        View diaryIndicator;
        TextView diaryCountText;

        public CalendarViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.calendar_day_text);
            lunarText = itemView.findViewById(R.id.calendar_lunar_text);
            diaryIndicator = itemView.findViewById(R.id.diary_indicator);
            diaryCountText = itemView.findViewById(R.id.diary_count_text);
        }
    }
}
