/*
 * Feeds ViewPager2 one page per path. Each page inflates an ItemPhotoViewerBinding, and Glide
 * loads the file at that position's path into the page's image view. Taps are sent to one optional
 * listener, which receives no position. The adapter keeps the caller's list, so the page count
 * follows that list's current size.
 */
package cn.belvilor.belvilor.tour.activity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.belvilor.belvilor.tour.databinding.ItemPhotoViewerBinding;

import java.io.File;
import java.util.List;

/**
 * One page per photo path for the ViewPager2 of PhotoViewerActivity. A tap on a photo is reported
 * to the listener.
 */
public class PhotoPagerAdapter extends RecyclerView.Adapter<PhotoPagerAdapter.PhotoViewHolder> {

    public interface OnPhotoClickListener {
        void onPhotoClick();
    }

    /**
     * This is the caller's list, kept as is; if the owner changes it, the owner must also call a
     * notify method for the pages to update.
     */
    private final List<String> photoPaths;
    private final OnPhotoClickListener listener;

    public PhotoPagerAdapter(List<String> photoPaths, OnPhotoClickListener listener) {
        this.photoPaths = photoPaths;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes false for attaching to the parent because the RecyclerView adds the page view to
        // the hierarchy itself.
        return new PhotoViewHolder(ItemPhotoViewerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // Loading into a recycled page's image view replaces any earlier load on that view, so a
        // reused page does not end up showing the previous photo.
        Glide.with(holder.binding.photoImageView)
                .load(new File(photoPaths.get(position)))
                .into(holder.binding.photoImageView);
        // The listener is checked on every tap, so a null listener is allowed and taps are then
        // ignored.
        holder.binding.photoImageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPhotoClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ItemPhotoViewerBinding binding;

        PhotoViewHolder(ItemPhotoViewerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
