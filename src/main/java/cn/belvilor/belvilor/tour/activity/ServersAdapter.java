/*
 * Shows a list of server address strings in a RecyclerView, one text row each, and reports the
 * string of a tapped row to the OnItemClickListener given at construction.
 */
package cn.belvilor.belvilor.tour.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;

import java.util.List;

/**
 * 服务器适配器
 */
public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ServerViewHolder> {
    
    /**
     * Kept by reference with no copy, so whoever owns this list must notify the adapter after
     * changing it.
     */
    private List<String> serversList;
    private OnItemClickListener listener;
    
    public interface OnItemClickListener {
        void onItemClick(String server);
    }
    
    public ServersAdapter(List<String> serversList, OnItemClickListener listener) {
        this.serversList = serversList;
        this.listener = listener;
    }
    
    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_server, parent, false);
        return new ServerViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        // The string is read at bind time, so a rebound row always shows the current list entry.
        String server = serversList.get(position);
        holder.bind(server, listener);
    }
    
    @Override
    public int getItemCount() {
        return serversList.size();
    }
    
    static class ServerViewHolder extends RecyclerView.ViewHolder {
        private TextView serverAddressText;
        
        public ServerViewHolder(View itemView) {
            super(itemView);
            serverAddressText = itemView.findViewById(R.id.server_address_text);
        }
        
        public void bind(String server, OnItemClickListener listener) {
            serverAddressText.setText(server);
            // The click listener is replaced on every bind, so a recycled view always reports the
            // string it currently shows; with a null listener a tap does nothing.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(server);
                }
            });
        }
    }
}
