/*
 * Shows wallpaper thumbnails in a list. A tap opens the detail screen with the whole list and the
 * tapped position. A long press opens a popup menu whose three actions (home wallpaper, lock
 * wallpaper, save to gallery) are handed to the host WallpaperActivity, using the full image URL
 * rather than the thumbnail.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.activity.WallpaperActivity;
import cn.belvilor.belvilor.tour.activity.WallpaperDetailActivity;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
    private List<ApiService.Wallpaper> wallpaperList;
    /**
     * Both the detail screen launch and the menu actions go through this activity.
     */
    private WallpaperActivity activity;

    public WallpaperAdapter(List<ApiService.Wallpaper> wallpaperList, WallpaperActivity activity) {
        this.wallpaperList = wallpaperList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position) {
        ApiService.Wallpaper wallpaper = wallpaperList.get(position);
        // The thumbnail URL is used only for the list image; the menu actions use image_url.
        Glide.with(holder.imageView.getContext())
                .load(wallpaper.thumbnail_url)
                .placeholder(R.drawable.default_post_image)
                .into(holder.imageView);

        // 点击事件：进入详情页
        holder.imageView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, WallpaperDetailActivity.class);
            // The cast fails unless the list instance is Serializable (for example an ArrayList),
            // and its elements must be serializable for the extra to be written.
            intent.putExtra("wallpaper_list", (Serializable) wallpaperList);
            // The detail screen gets the index as of bind time, pointing into the list passed
            // alongside it.
            intent.putExtra("position", position);
            activity.startActivity(intent);
        });

        // 长按事件：弹出菜单
        holder.imageView.setOnLongClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(holder.imageView.getContext(), holder.imageView);
            popupMenu.getMenuInflater().inflate(R.menu.wallpaper_options, popupMenu.getMenu());
            
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.action_set_home_wallpaper) {
                        activity.setAsHomeWallpaper(wallpaper.image_url);
                        return true;
                    } else if (id == R.id.action_set_lock_wallpaper) {
                        activity.setAsLockWallpaper(wallpaper.image_url);
                        return true;
                    } else if (id == R.id.action_save_gallery) {
                        activity.saveToGallery(wallpaper.image_url);
                        return true;
                    }
                    // Unknown menu ids return false, which marks the click as not handled.
                    return false;
                }
            });
            popupMenu.show();
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return wallpaperList.size();
    }

    /**
     * Static and holds only the image view, looked up once per inflated layout.
     */
    static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wallpaper_image);
        }
    }
}
