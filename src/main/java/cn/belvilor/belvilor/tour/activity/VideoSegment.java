package cn.belvilor.belvilor.tour.activity;

import android.net.Uri;

/**
 * One picked video in the edit list: its source, a title, its length, and the in and out points
 * (milliseconds) kept when it is exported.
 */
public class VideoSegment {
    private final Uri uri;
    private final String path;
    private final String title;
    private final long duration;
    private long startTime;
    private long endTime;

    public VideoSegment(Uri uri, String path, String title, long duration) {
        this.uri = uri;
        this.path = path;
        this.title = title;
        this.duration = duration;
        this.startTime = 0;
        this.endTime = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Sets the in point, kept between the start of the video and the out point. */
    public void setStartTime(long startTime) {
        this.startTime = Math.max(0, Math.min(startTime, endTime));
    }

    /** Sets the out point, kept between the in point and the end of the video. */
    public void setEndTime(long endTime) {
        this.endTime = Math.max(startTime, Math.min(endTime, duration));
    }

    public long getTrimmedDuration() {
        return endTime - startTime;
    }
}
