/*
 * Binds Activity objects to item_activity rows: title, date, description, a remaining/total spots
 * line, and a featured image loaded through Glide. Tapping a row starts ActivityDetailActivity and
 * passes the activity's id, title, content, date, image and spot counts as intent extras.
 * updateActivities swaps in a whole new list and rebinds every visible row.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.activity.ActivityDetailActivity;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;

import java.util.List;

/**
 * 活动列表适配器，点击活动打开活动详情
 */
public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

    /**
     * Replaced as a whole by updateActivities. It must never be null, because getItemCount reads
     * its size.
     */
    private List<Activity> activityList;

    public ActivityAdapter(List<Activity> activityList) {
        this.activityList = activityList;
    }

    public void updateActivities(List<Activity> activities) {
        this.activityList = activities;
        // The new list is not diffed against the old one, so the adapter reports the full data set
        // as changed and every visible row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Activity activity = activityList.get(position);
        holder.titleText.setText(activity.getTitle());
        holder.dateText.setText(activity.getDate());
        holder.descriptionText.setText(activity.getDescription());
        // For example, 3 available spots out of 20 gives "剩余名额: 3/20".
        holder.spotsText.setText("剩余名额: " + activity.getAvailable_spots() + "/" + activity.getTotal_spots());
        // The same default image serves as the placeholder while the image loads and as the image
        // shown when the load fails.
        Glide.with(holder.itemView.getContext())
                .load(activity.getFeatured_image())
                .placeholder(R.drawable.default_post_image)
                .error(R.drawable.default_post_image)
                .into(holder.imageView);

        // Each bind sets a new listener that captures this position's Activity, so a recycled row
        // opens the item it currently shows. The extra keys must match the names
        // ActivityDetailActivity reads.
        holder.itemView.setOnClickListener(v -> {
            Context context = v.getContext();
            Intent intent = new Intent(context, ActivityDetailActivity.class);
            intent.putExtra("activity_id", activity.getId());
            intent.putExtra("activity_title", activity.getTitle());
            intent.putExtra("activity_content", activity.getContent());
            intent.putExtra("activity_date", activity.getDate());
            intent.putExtra("activity_featured_image", activity.getFeatured_image());
            intent.putExtra("activity_available_spots", activity.getAvailable_spots());
            intent.putExtra("activity_total_spots", activity.getTotal_spots());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return activityList.size();
    }

    /**
     * Looks up the five child views once, when the holder is created, so binding a row does no
     * further view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleText;
        TextView dateText;
        TextView descriptionText;
        TextView spotsText;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.activity_image);
            titleText = itemView.findViewById(R.id.activity_title);
            dateText = itemView.findViewById(R.id.activity_date);
            descriptionText = itemView.findViewById(R.id.activity_description);
            spotsText = itemView.findViewById(R.id.activity_spots);
        }
    }
}
