/*
 * Shows the user's activity registrations, one row each, with title, time, location and contact
 * text. Time, location and contact fall back to a placeholder when missing. A QR image is shown
 * only when a contact image URL exists, and tapping it opens a preview screen. The cancel button
 * hands the row position and registration id to an optional listener. updateReservations swaps the
 * whole list and redraws every row.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.activity.ImagePreviewActivity;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;

import com.bumptech.glide.Glide;

import java.util.List;

/*
 * 活动预约列表适配器
 * 功能：显示和管理用户的活动预约
 * 作用：提供预约的展示、取消等功能，显示活动详情和二维码
 */
public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {

    /**
     * Kept by reference and replaced outright by updateReservations; getItemCount calls size on
     * it, so it must not be null.
     */
    private List<Activity> reservationList;

    public ReservationAdapter(List<Activity> reservationList) {
        this.reservationList = reservationList;
    }

    /*
     * 取消点击监听器接口
     * 功能：处理预约取消事件
     * 参数：
     *   - position: 预约位置
     *   - registrationId: 预约ID
     */
    public interface OnCancelClickListener {
        void onCancelClick(int position, int registrationId);
    }

    /**
     * Optional; while null, cancel taps do nothing.
     */
    private OnCancelClickListener onCancelClickListener;

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.onCancelClickListener = listener;
    }

    @NonNull
    @Override
    public ReservationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Takes the context from the parent, so the adapter stores no Context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reservation, parent, false);
        return new ReservationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReservationViewHolder holder, int position) {
        Activity activity = reservationList.get(position);
        // The position is passed on so bind can capture it for the cancel callback.
        holder.bind(activity, position);
    }

    @Override
    public int getItemCount() {
        return reservationList.size();
    }

    /*
     * 更新预约列表
     * 功能：更新预约数据并通知列表刷新
     * 参数：
     *   - newReservations: 新的预约列表
     */
    public void updateReservations(List<Activity> newReservations) {
        this.reservationList = newReservations;
        // Uses a full refresh because the new list may differ in size and order and no item-level
        // diff is computed.
        notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so the cancel lambda reads onCancelClickListener from the adapter
     * at tap time; a listener set after binding is still used.
     */
    class ReservationViewHolder extends RecyclerView.ViewHolder {
        private ImageView qrCodeImage;
        private TextView activityTitle;
        private TextView activityTime;
        private TextView activityLocation;
        private TextView contactInfo;
        private Button cancelButton;

        public ReservationViewHolder(@NonNull View itemView) {
            super(itemView);
            qrCodeImage = itemView.findViewById(R.id.qr_code_image);
            activityTitle = itemView.findViewById(R.id.activity_title);
            activityTime = itemView.findViewById(R.id.activity_time);
            activityLocation = itemView.findViewById(R.id.activity_location);
            contactInfo = itemView.findViewById(R.id.contact_info);
            cancelButton = itemView.findViewById(R.id.cancel_button);
        }

        /*
         * 绑定预约数据
         * 功能：将预约数据显示到UI组件上
         * 参数：
         *   - activity: 预约的活动对象
         *   - position: 在列表中的位置
         */
        public void bind(Activity activity, int position) {
            // The title has no fallback text, unlike the three fields below.
            activityTitle.setText(activity.getTitle());

            // 设置活动时间 - 处理空值情况
            if (activity.getActivity_time() != null && !activity.getActivity_time().isEmpty()) {
                // Null and empty strings are treated the same, so an activity_time of "" shows the
                // 暂无 fallback.
                activityTime.setText("时间: " + activity.getActivity_time());
            } else {
                activityTime.setText("时间: 暂无");
            }

            // 设置活动地点 - 处理空值情况
            if (activity.getActivity_location() != null && !activity.getActivity_location().isEmpty()) {
                activityLocation.setText("地点: " + activity.getActivity_location());
            } else {
                activityLocation.setText("地点: 暂无");
            }

            // 设置联系方式 - 处理空值情况
            if (activity.getContact_info() != null && !activity.getContact_info().isEmpty()) {
                contactInfo.setText("联系方式: " + activity.getContact_info());
            } else {
                contactInfo.setText("联系方式: 暂无");
            }

            // 加载活动二维码
            if (activity.getContact_image() != null && !activity.getContact_image().isEmpty()) {
                // The contact image is the QR code; one default drawable serves as both
                // placeholder and error image.
                Glide.with(itemView.getContext())
                        .load(activity.getContact_image())
                        .placeholder(R.drawable.default_post_image)
                        .error(R.drawable.default_post_image)
                        .into(qrCodeImage);
                // Visibility is set in both branches because a recycled holder may carry the state
                // of an earlier row.
                qrCodeImage.setVisibility(View.VISIBLE);
                
                // 添加点击事件，跳转到图片预览界面
                qrCodeImage.setOnClickListener(v -> {
                    Context context = itemView.getContext();
                    Intent intent = new Intent(context, ImagePreviewActivity.class);
                    // The preview screen gets the URL under the "image_url" key, which has to
                    // match the key ImagePreviewActivity reads.
                    intent.putExtra("image_url", activity.getContact_image());
                    context.startActivity(intent);
                });
            } else {
                // A GONE view receives no taps, so a click listener left from an earlier binding
                // is not reached.
                qrCodeImage.setVisibility(View.GONE);
            }

            // 设置取消按钮点击事件
            cancelButton.setOnClickListener(v -> {
                if (onCancelClickListener != null) {
                    // Sends the position captured at bind time and the registration id read from
                    // the bound Activity object.
                    onCancelClickListener.onCancelClick(position, activity.getRegistrationId());
                }
            });
        }
    }
}
