/*
 * Shows diary entries as cards with a title, a formatted date, a content preview, and optional
 * mood, weather, location, image and audio markers. A tap on a card goes to the click listener and
 * a long press goes to the delete listener; both receive the entry object itself, not its
 * position. Rows are inflated with the context passed to the constructor, and the entry list is
 * read by reference on every bind and count.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.model.DiaryEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.DiaryViewHolder> {
    /**
     * Held by reference with no replace method here, so the caller edits this list directly and
     * then notifies the adapter.
     */
    private List<DiaryEntry> diaryList;
    private OnDiaryClickListener clickListener;
    private OnDeleteClickListener deleteListener;
    private Context context;

    public interface OnDiaryClickListener {
        void onDiaryClick(DiaryEntry diary);
    }

    public DiaryAdapter(List<DiaryEntry> diaryList, Context context) {
        this.diaryList = diaryList;
        this.context = context;
    }

    public void setOnDiaryClickListener(OnDiaryClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(DiaryEntry diary);
    }

    @NonNull
    @Override
    public DiaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the stored context rather than the parent's, so the constructor argument
        // decides the theme the rows are inflated with.
        View view = LayoutInflater.from(context).inflate(R.layout.item_diary, parent, false);
        return new DiaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DiaryViewHolder holder, int position) {
        DiaryEntry diary = diaryList.get(position);
        
        // 设置标题
        if (diary.getTitle() != null && !diary.getTitle().isEmpty()) {
            holder.titleText.setText(diary.getTitle());
        } else {
            holder.titleText.setText("无标题");
        }
        
        // 设置日期 - 显示完整的年月日时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // getDate is wrapped in new Date, so it is read as milliseconds since the epoch and shown
        // in the device time zone with a 24-hour HH:mm time.
        String dateString = sdf.format(new Date(diary.getDate()));
        holder.dateText.setText(dateString);
        
        // 设置内容预览
        if (diary.getContent() != null && !diary.getContent().isEmpty()) {
            holder.contentPreview.setText(diary.getContent());
        } else {
            holder.contentPreview.setText("无内容");
        }
        
        // 设置心情标签
        if (diary.getMood() != null && !diary.getMood().isEmpty()) {
            // Each optional tag sets visibility in both branches so a recycled card does not keep
            // a tag from its previous entry.
            holder.moodTag.setText(diary.getMood());
            holder.moodTag.setVisibility(View.VISIBLE);
        } else {
            holder.moodTag.setVisibility(View.GONE);
        }
        
        // 设置天气标签
        if (diary.getWeather() != null && !diary.getWeather().isEmpty()) {
            holder.weatherTag.setText(diary.getWeather());
            holder.weatherTag.setVisibility(View.VISIBLE);
        } else {
            holder.weatherTag.setVisibility(View.GONE);
        }
        
        // 设置地点标签
        if (diary.getLocationName() != null && !diary.getLocationName().isEmpty()) {
            holder.locationTag.setText("📍 " + diary.getLocationName());
            holder.locationTag.setVisibility(View.VISIBLE);
        } else {
            holder.locationTag.setVisibility(View.GONE);
        }
        
        // 设置图片标识
        if (diary.getImages() != null && !diary.getImages().isEmpty()) {
            // The image marker depends only on whether the image collection is non-null and
            // non-empty, not on its contents.
            holder.hasImageIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hasImageIcon.setVisibility(View.GONE);
        }
        
        // 设置录音标识
        if (diary.isHasAudio()) {
            holder.hasAudioIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hasAudioIcon.setVisibility(View.GONE);
        }
        
        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onDiaryClick(diary);
            }
        });
        
        // 设置长按事件
        holder.itemView.setOnLongClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onDeleteClick(diary);
            }
            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return diaryList.size();
    }

    static class DiaryViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView dateText;
        TextView contentPreview;
        TextView moodTag;
        TextView weatherTag;
        TextView locationTag;
        ImageView hasImageIcon;
        ImageView hasAudioIcon;

        DiaryViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.diary_title);
            dateText = itemView.findViewById(R.id.diary_date);
            contentPreview = itemView.findViewById(R.id.diary_content_preview);
            moodTag = itemView.findViewById(R.id.mood_tag);
            weatherTag = itemView.findViewById(R.id.weather_tag);
            locationTag = itemView.findViewById(R.id.location_tag);
            hasImageIcon = itemView.findViewById(R.id.has_image_icon);
            hasAudioIcon = itemView.findViewById(R.id.has_audio_icon);
        }
    }
}
