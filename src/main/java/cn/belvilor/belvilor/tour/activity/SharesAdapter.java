/*
 * Lists share names as buttons. A tap reports the share name to the OnItemClickListener. A long
 * press opens SmbFileBrowserActivity for that share and passes the server address and credentials
 * held by the adapter as intent extras. The address and credentials are fixed at construction and
 * reused for every row.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;

import java.util.List;

/**
 * SMB共享文件夹适配器
 */
public class SharesAdapter extends RecyclerView.Adapter<SharesAdapter.ShareViewHolder> {
    
    /**
     * Kept by reference with no copy; the owner must notify the adapter after changing it.
     */
    private List<String> sharesList;
    private OnItemClickListener listener;
    private String serverAddress;
    private String username;
    private String password;
    
    public interface OnItemClickListener {
        void onItemClick(String share);
    }
    
    public SharesAdapter(List<String> sharesList, OnItemClickListener listener, String serverAddress, String username, String password) {
        this.sharesList = sharesList;
        this.listener = listener;
        this.serverAddress = serverAddress;
        // A null username or password becomes an empty string, so the long-press intent always
        // carries a string; serverAddress is stored as given and may be null.
        this.username = username != null ? username : "";
        this.password = password != null ? password : "";
    }
    
    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share, parent, false);
        return new ShareViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        String share = sharesList.get(position);
        holder.bind(share, listener, serverAddress, username, password);
    }
    
    @Override
    public int getItemCount() {
        return sharesList.size();
    }
    
    static class ShareViewHolder extends RecyclerView.ViewHolder {
        private Button shareButton;
        
        public ShareViewHolder(View itemView) {
            super(itemView);
            shareButton = itemView.findViewById(R.id.share_button);
        }
        
        public void bind(String share, OnItemClickListener listener, String serverAddress, String username, String password) {
            shareButton.setText(share);
            // Both listeners are set again on every bind, so a recycled button always acts on the
            // share name it now shows.
            shareButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(share);
                }
            });
            
            // 添加长按监听器
            shareButton.setOnLongClickListener(v -> {
                Context context = v.getContext();
                
                // 打开该共享文件夹的文件浏览页面
                Intent intent = new Intent(context, SmbFileBrowserActivity.class);
                // The share name, server address and both credentials travel to the browser screen
                // only through these string-keyed extras.
                intent.putExtra("share_name", share);
                intent.putExtra("server_address", serverAddress);
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                context.startActivity(intent);
                
                // Returning true also keeps the button's click listener from firing on the same
                // press, so a long press never reports the share to the listener as well.
                return true; // 消费长按事件
            });
        }
    }
}
