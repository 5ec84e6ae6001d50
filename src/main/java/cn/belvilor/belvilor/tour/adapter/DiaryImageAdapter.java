/*
 * Shows a list of image path strings as image rows, choosing how Glide loads each one from the
 * string's prefix: an http or https URL, a content URI, or else a local file path. One flag shows
 * or hides the delete button on every row at once. A tap on a row reports its path to the click
 * listener, and a tap on the delete button reports the row's position to the delete listener. The
 * list is kept by reference, so whoever changes it must notify the adapter.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class DiaryImageAdapter extends RecyclerView.Adapter<DiaryImageAdapter.ImageViewHolder> {

    private Context context;
    /**
     * Stored as given, not copied; getItemCount and onBindViewHolder read it directly, so adding
     * or removing paths elsewhere needs a matching notify call.
     */
    private List<String> imagePaths;
    /**
     * Starts false in the constructor and applies to all rows, not to individual items.
     */
    private boolean showDeleteButton;
    private OnImageClickListener clickListener;
    private OnImageDeleteListener deleteListener;

    public interface OnImageClickListener {
        void onImageClick(String imagePath);
    }

    public interface OnImageDeleteListener {
        void onImageDelete(int position);
    }

    public DiaryImageAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.showDeleteButton = false;
    }

    public void setShowDeleteButton(boolean show) {
        this.showDeleteButton = show;
        // A full rebind is needed because visibility is set only in onBindViewHolder; rows already
        // on screen would otherwise keep the old state.
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        this.deleteListener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_diary_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // A null entry is logged as "null", then throws at startsWith inside the try, so the row
        // ends up with the error icon.
        String imagePath = imagePaths.get(position);
        Log.d("DiaryImageAdapter", "加载图片位置 " + position + ": " + imagePath);

        // 处理图片路径 - 支持多种格式
        try {
            // 检查是否是网络URL (http:// 或 https://)
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                Log.d("DiaryImageAdapter", "加载网络图片: " + imagePath);
                Glide.with(context)
                        .load(imagePath)
                        .centerCrop()
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .error(android.R.drawable.ic_menu_report_image)
                        .into(holder.imageView);
            }
            // 检查是否是content:// URI
            else if (imagePath.startsWith("content://")) {
                Log.d("DiaryImageAdapter", "加载Content URI: " + imagePath);
                // Passed as a parsed Uri rather than the raw string.
                Glide.with(context)
                        .load(Uri.parse(imagePath))
                        .centerCrop()
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .error(android.R.drawable.ic_menu_report_image)
                        .into(holder.imageView);
            }
            // 本地文件路径
            else {
                File imgFile = new File(imagePath);
                if (imgFile.exists()) {
                    Log.d("DiaryImageAdapter", "加载本地文件: " + imagePath + ", 大小: " + imgFile.length() + " bytes");
                    Glide.with(context)
                            .load(imgFile)
                            .centerCrop()
                            .placeholder(android.R.drawable.ic_menu_gallery)
                            .error(android.R.drawable.ic_menu_report_image)
                            .into(holder.imageView);
                } else {
                    // A missing file clears any earlier load on this view, then sets the error
                    // icon directly.
                    Log.e("DiaryImageAdapter", "图片文件不存在: " + imagePath);
                    Glide.with(context).clear(holder.imageView);
                    holder.imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                }
            }
        } catch (Exception e) {
            Log.e("DiaryImageAdapter", "加载图片失败: " + imagePath, e);
            // Any exception raised while choosing or starting a load ends here with the error
            // icon.
            holder.imageView.setImageResource(android.R.drawable.ic_menu_report_image);
        }

        // 设置删除按钮显示
        holder.deleteButton.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // Reports the path read at bind time, not a fresh lookup.
                clickListener.onImageClick(imagePath);
            }
        });

        // 删除按钮点击事件
        holder.deleteButton.setOnClickListener(v -> {
            if (deleteListener != null) {
                // Sends the position this row was bound at; the adapter removes nothing itself, so
                // the listener is the one that changes imagePaths and notifies.
                deleteListener.onImageDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    /**
     * Looks up both views once per inflated layout and reuses them across recycling.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageButton deleteButton;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            deleteButton = itemView.findViewById(R.id.delete_image_button);
        }
    }
}
