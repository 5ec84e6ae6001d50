/*
 * Lists delivery tracking entries, each row showing a time and a description, with placeholders
 * when either is null or empty. The list is held by reference; updateDeliveryInfoList replaces it
 * and redraws every row.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiService.DeliveryInfo;

import java.util.List;

/**
 * 物流轨迹信息适配器，用于显示物流轨迹信息
 */
public class DeliveryInfoAdapter extends RecyclerView.Adapter<DeliveryInfoAdapter.ViewHolder> {

    private List<DeliveryInfo> deliveryInfoList;

    public DeliveryInfoAdapter(List<DeliveryInfo> deliveryInfoList) {
        this.deliveryInfoList = deliveryInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeliveryInfo deliveryInfo = deliveryInfoList.get(position);
        String time = deliveryInfo.getTime();
        String context = deliveryInfo.getContext();
        
        // 设置时间信息
        holder.timeTextView.setText(time != null && !time.isEmpty() ? time : "时间未知");
        
        // 设置物流信息
        holder.contextTextView.setText(context != null && !context.isEmpty() ? context : "信息未知");
    }

    @Override
    public int getItemCount() {
        // The current list is read on each call, so it must not be null.
        return deliveryInfoList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeTextView;
        TextView contextTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.time_text);
            contextTextView = itemView.findViewById(R.id.context_text);
        }
    }

    /**
     * 更新物流轨迹信息列表
     * @param newList 新的物流轨迹信息列表
     */
    public void updateDeliveryInfoList(List<DeliveryInfo> newList) {
        // Swapping the reference and calling notifyDataSetChanged rebinds every row, because no
        // per-item change information is kept.
        this.deliveryInfoList = newList;
        notifyDataSetChanged();
    }
}
