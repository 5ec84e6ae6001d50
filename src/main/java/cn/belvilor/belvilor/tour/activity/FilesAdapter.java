/*
 * Binds a list of jcifs SMB entries to RecyclerView rows built from the item_file binding. Each
 * row shows the entry name without its trailing slash and a folder or file icon, and file rows
 * also show a readable size. A tap passes the bound SmbFile to the optional listener, which
 * decides what to open.
 */
package cn.belvilor.belvilor.tour.activity;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ItemFileBinding;

import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Rows of an SMB folder: icon, name and size (folders show no size). A tap is reported to the
 * listener.
 */
public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(SmbFile file);
    }

    /**
     * Held by reference, not copied, so callers that change it must notify the adapter to keep the
     * count and rows in step.
     */
    private final List<SmbFile> files;
    /**
     * May be null, in which case taps do nothing.
     */
    private final OnItemClickListener listener;

    public FilesAdapter(List<SmbFile> files, OnItemClickListener listener) {
        this.files = files;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(ItemFileBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        SmbFile file = files.get(position);
        // Folder names from jcifs end with "/", which is dropped for display.
        String name = file.getName();
        holder.binding.fileName.setText(name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
        boolean directory;
        // isDirectory can fail on the share; the trailing slash then decides, so a name like
        // "docs/" still gets the folder icon and no size.
        try {
            directory = file.isDirectory();
        } catch (SmbException | RuntimeException e) {
            directory = name.endsWith("/");
        }
        holder.binding.fileIcon.setImageResource(directory ? R.drawable.ic_folder : R.drawable.ic_file);
        if (directory) {
            holder.binding.fileSize.setText("");
        } else {
            long size;
            // A failed length lookup is shown as zero bytes, so the row still gets a size.
            try {
                size = file.length();
            } catch (SmbException | RuntimeException e) {
                size = 0;
            }
            holder.binding.fileSize.setText(Formatter.formatFileSize(holder.itemView.getContext(), size));
        }
        // A new listener is set on every bind so a recycled row reports the file it shows now, not
        // the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        final ItemFileBinding binding;

        FileViewHolder(ItemFileBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
