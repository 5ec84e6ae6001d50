/*
 * Binds a list of posts to RecyclerView rows, filling each row's title, excerpt, date and image
 * and using fixed placeholder texts for missing values. Row taps are forwarded to the listener
 * given at construction. The list is held by reference as passed in, and the adapter itself never
 * modifies it.
 */
package cn.belvilor.belvilor.tour.activity;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.bumptech.glide.Glide;

import java.util.List;

public class WordPressPostAdapter extends RecyclerView.Adapter<WordPressPostAdapter.PostViewHolder> {
    
    /**
     * A null list yields zero rows through getItemCount.
     */
    private List<ApiService.WordPressPost> posts;
    private OnPostClickListener listener;
    
    // 接口用于点击事件
    public interface OnPostClickListener {
        void onPostClick(ApiService.WordPressPost post);
    }
    
    public WordPressPostAdapter(List<ApiService.WordPressPost> posts, OnPostClickListener listener) {
        this.posts = posts;
        this.listener = listener;
    }
    
    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wordpress_post, parent, false);
        return new PostViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        ApiService.WordPressPost post = posts.get(position);
        holder.bind(post);
    }
    
    @Override
    public int getItemCount() {
        return posts != null ? posts.size() : 0;
    }
    
    /**
     * Declared as an inner, non-static class so bind can read the adapter's listener field.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView postImage;
        private TextView postTitle;
        private TextView postExcerpt;
        private TextView postDate;
        
        public PostViewHolder(View itemView) {
            super(itemView);
            postImage = itemView.findViewById(R.id.post_image);
            postTitle = itemView.findViewById(R.id.post_title);
            postExcerpt = itemView.findViewById(R.id.post_excerpt);
            postDate = itemView.findViewById(R.id.post_date);
        }
        
        public void bind(ApiService.WordPressPost post) {
            // 设置标题
            if (post.title != null) {
                postTitle.setText(post.title);
            } else {
                postTitle.setText("无标题");
            }
            
            // 设置摘要
            if (post.excerpt != null) {
                postExcerpt.setText(post.excerpt);
            } else if (post.content != null) {
                // 提取摘要（去除HTML标签）
                String plainText = Html.fromHtml(post.content, Html.FROM_HTML_MODE_LEGACY).toString();
                if (plainText.length() > 100) {
                    postExcerpt.setText(plainText.substring(0, 100) + "...");
                } else {
                    postExcerpt.setText(plainText);
                }
            } else {
                postExcerpt.setText("暂无摘要");
            }
            
            // 设置日期
            if (post.date != null) {
                postDate.setText(post.date);
            } else {
                postDate.setText("未知日期");
            }
            
            // 设置图片
            if (post.featured_image != null && !post.featured_image.isEmpty()) {
                Glide.with(itemView.getContext())
                        .load(post.featured_image)
                        .placeholder(R.drawable.default_post_image)
                        .into(postImage);
                postImage.setVisibility(View.VISIBLE);
            } else if (post.thumbnail != null && !post.thumbnail.isEmpty()) {
                Glide.with(itemView.getContext())
                        .load(post.thumbnail)
                        .placeholder(R.drawable.default_post_image)
                        .into(postImage);
                postImage.setVisibility(View.VISIBLE);
            } else {
                postImage.setVisibility(View.GONE);
            }
            
            // 设置点击事件
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPostClick(post);
                }
            });
        }
    }
}
