/*
 * Binds one row per FileTransferActivity.ReceivedFile in the list it is given, showing the name
 * and a "size | date" line. Each row's button checks the stored path. An empty or null path
 * reports an invalid path, and a path with nothing on disk reports a missing file. Otherwise a
 * long toast shows where the file is. The list is read directly on each bind, so the caller must
 * notify the adapter after changing it.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;

import java.io.File;
import java.util.List;

public class FileTransferAdapter extends RecyclerView.Adapter<FileTransferAdapter.ViewHolder> {

    private Context context;
    private List<FileTransferActivity.ReceivedFile> fileList;

    public FileTransferAdapter(Context context, List<FileTransferActivity.ReceivedFile> fileList) {
        this.context = context;
        this.fileList = fileList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_received_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileTransferActivity.ReceivedFile file = fileList.get(position);
        holder.fileNameText.setText(file.name);
        // Size and date are joined through their string forms with " | " between them.
        holder.fileInfoText.setText(file.size + " | " + file.date);

        // The listener is set again on every bind because holders are recycled; the lambda
        // captures the file for this position.
        holder.downloadButton.setOnClickListener(v -> {
            // The null check comes first so isEmpty and the File constructor never see a null
            // path.
            if (file.path != null && !file.path.isEmpty()) {
                File fileObj = new File(file.path);
                if (fileObj.exists()) {
                    Toast.makeText(context, "文件已保存在: " + file.path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "文件路径无效", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView fileIcon;
        TextView fileNameText;
        TextView fileInfoText;
        Button downloadButton;

        public ViewHolder(View itemView) {
            super(itemView);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileNameText = itemView.findViewById(R.id.file_name_text);
            fileInfoText = itemView.findViewById(R.id.file_info_text);
            downloadButton = itemView.findViewById(R.id.download_button);
        }
    }
}
