/*
 * Lists video segments so they can be reordered by dragging. Each row shows a title, the trimmed
 * duration as mm:ss, and a thumbnail taken from the frame at one second on a background thread.
 * Touching a row's drag handle asks the listener to start a drag. moveItem reorders the shared
 * list in place and then notifies both the RecyclerView and the listener. getSegments returns that
 * same list, so callers see the current order.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.activity.VideoSegment;

import java.util.Collections;
import java.util.List;

public class VideoSegmentAdapter extends RecyclerView.Adapter<VideoSegmentAdapter.ViewHolder> {

    /**
     * The same list passed to the constructor and returned by getSegments; moveItem changes its
     * order in place.
     */
    private List<VideoSegment> segments;
    /**
     * Used as the media data source and cast to Activity in loadThumbnail to post results to the
     * UI thread, so it must be an Activity.
     */
    private Context context;
    private OnSegmentDragListener dragListener;

    public interface OnSegmentDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
        void onSegmentMoved(int fromPosition, int toPosition);
    }

    public VideoSegmentAdapter(Context context, List<VideoSegment> segments) {
        this.context = context;
        this.segments = segments;
    }

    public void setOnSegmentDragListener(OnSegmentDragListener listener) {
        this.dragListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_segment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoSegment segment = segments.get(position);
        holder.bind(segment, position);
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Out-of-range moves are ignored without any notification or listener call.
        if (fromPosition < 0 || toPosition < 0
                || fromPosition >= segments.size() || toPosition >= segments.size()) {
            return;
        }

        // Adjacent swaps shift the moved item along the list: moving 0 to 2 in [A,B,C,D] gives
        // [B,A,C,D], then [B,C,A,D], and the items in between move back by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(segments, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(segments, i, i - 1);
            }
        }
        // When from equals to, neither loop runs, but the notify and the listener call still
        // happen.
        notifyItemMoved(fromPosition, toPosition);

        // 通知监听器片段已移动
        if (dragListener != null) {
            dragListener.onSegmentMoved(fromPosition, toPosition);
        }
    }

    public List<VideoSegment> getSegments() {
        // Returns the live list, not a copy.
        return segments;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView duration;
        ImageView dragHandle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.segment_thumbnail);
            title = itemView.findViewById(R.id.segment_title);
            duration = itemView.findViewById(R.id.segment_duration);
            dragHandle = itemView.findViewById(R.id.drag_handle);
        }

        void bind(VideoSegment segment, int position) {
            title.setText(segment.getTitle());
            duration.setText(formatTime(segment.getTrimmedDuration()));

            // 加载缩略图
            loadThumbnail(segment.getUri());

            // 设置拖动手柄触摸监听器
            dragHandle.setOnTouchListener((v, event) -> {
                if (dragListener != null) {
                    // Runs for every touch event on the handle, not only the first; returning
                    // false leaves the event unconsumed.
                    dragListener.onStartDrag(ViewHolder.this);
                }
                return false;
            });
        }

        private void loadThumbnail(Uri uri) {
            // Cleared first so a recycled row does not show the previous segment's frame while the
            // new one loads.
            thumbnail.setImageDrawable(null);
            // A per-load token; if the holder is rebound before this thread finishes, the tag
            // changes and the stale bitmap is dropped in the check below.
            final Object token = new Object();
            thumbnail.setTag(token);
            new Thread(() -> {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    // The argument is in microseconds.
                    Bitmap frame = retriever.getFrameAtTime(1000000); // 获取1秒处的帧

                    if (frame != null) {
                        // Scaled to a fixed 60×40 pixels regardless of the source aspect ratio,
                        // without filtering.
                        Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, 60, 40, false);
                        ((Activity) context).runOnUiThread(() -> {
                            if (thumbnail.getTag() == token) {
                                thumbnail.setImageBitmap(scaledFrame);
                            }
                        });
                    }
                } catch (Exception e) {
                    // On failure the thumbnail stays empty from the clear above.
                    e.printStackTrace();
                } finally {
                    try {
                        // Done in finally so the retriever is released whether or not a frame was
                        // found.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        private String formatTime(long milliseconds) {
            // Truncates rather than rounds, and minutes are not wrapped at 60: 125999 ms gives 125
            // s, which is "02:05", and 3600000 ms gives "60:00".
            long seconds = milliseconds / 1000;
            long minutes = seconds / 60;
            seconds = seconds % 60;
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
