/*
 * Room entity for one row of diary_entries. Each private field, through its getter and setter,
 * becomes a column of the same name. id stays 0 until Room generates it on insert. The deleted
 * flag is what DiaryDao's list queries filter on and what softDelete sets.
 */
package cn.belvilor.belvilor.tour.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 日记条目。images 为逗号分隔的图片路径，date 为毫秒时间戳，deleted 表示在回收站中
 */
@Entity(tableName = "diary_entries")
public class DiaryEntry {
    /**
     * An id of 0 on insert tells Room to assign the next key; DiaryDao.insert returns the assigned
     * value.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private String content;
    /**
     * Stored in milliseconds, the same units as DiaryDao's range bounds; the list queries sort on
     * it, newest first.
     */
    private long date;
    private String weather;
    private String mood;
    private String locationName;
    /**
     * These are primitive doubles, so an entry saved without a location stores 0.0 for both
     * latitude and longitude.
     */
    private double latitude;
    private double longitude;
    private String images;
    private String audioPath;
    /**
     * This is its own column, stored separately from audioPath, and it is not derived from it.
     */
    private boolean hasAudio;
    /**
     * Set to true by DiaryDao.softDelete, which makes the getAllDiaries and date-range queries
     * leave the entry out.
     */
    private boolean deleted;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public String getWeather() { return weather; }
    public void setWeather(String weather) { this.weather = weather; }
    public String getMood() { return mood; }
    public void setMood(String mood) { this.mood = mood; }
    public String getLocationName() { return locationName; }
    public void setLocationName(String locationName) { this.locationName = locationName; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getImages() { return images; }
    public void setImages(String images) { this.images = images; }
    public String getAudioPath() { return audioPath; }
    public void setAudioPath(String audioPath) { this.audioPath = audioPath; }
    public boolean isHasAudio() { return hasAudio; }
    public void setHasAudio(boolean hasAudio) { this.hasAudio = hasAudio; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
}
