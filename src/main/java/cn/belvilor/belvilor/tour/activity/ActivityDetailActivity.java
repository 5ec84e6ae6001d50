/*
 * Shows one activity's details, built from extras in the launching Intent, and renders its HTML
 * content as alternating text views and image views. The values are copied into currentActivity.
 * The register button passes that object to a RegistrationDialog, and the favorite button adds or
 * removes it in a JSON list kept in default SharedPreferences under "favorite_activities".
 * Favorites are matched by id, and the button label is read back from that stored list on load and
 * after every toggle. onCreate must call initViews before loadActivityDetails, because loading
 * writes into the views.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.dialog.RegistrationDialog;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.Gson;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityDetailActivity extends AppCompatActivity {

    private ImageView activityImage;
    private TextView activityTitle;
    private TextView activityDate;
    private LinearLayout contentContainer;
    private TextView activitySpots;
    private Button registerButton;
    private Button favoriteButton;
    /**
     * Set only by loadActivityDetails. Both button handlers return early while it is null.
     */
    private Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Binds the views and click listeners first, because setupBottomNavigation and
        // loadActivityDetails use the views that initViews finds.
        initViews();
        setupBottomNavigation();
        loadActivityDetails();
    }

    private void initViews() {
        activityImage = findViewById(R.id.activity_image);
        activityTitle = findViewById(R.id.activity_title);
        activityDate = findViewById(R.id.activity_date);
        contentContainer = findViewById(R.id.content_container);
        activitySpots = findViewById(R.id.activity_spots);
        registerButton = findViewById(R.id.register_button);
        favoriteButton = findViewById(R.id.favorite_button);

        // 设置报名按钮点击事件
        registerButton.setOnClickListener(v -> showRegistrationDialog());

        // 设置收藏按钮点击事件
        favoriteButton.setOnClickListener(v -> toggleFavorite());
    }

    /**
     * Hands the Intent-built object to the dialog. A tap before loading finishes does nothing.
     */
    private void showRegistrationDialog() {
        if (currentActivity != null) {
            RegistrationDialog dialog = new RegistrationDialog(this, currentActivity);
            dialog.show();
        }
    }

    /**
     * The dashboard item only returns true, so it is selected without opening anything. Each other
     * known item starts a new screen and leaves this one on the back stack. An unknown id returns
     * false, so that item is not shown as selected.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.navigation_home) {
                    Intent intent = new Intent(ActivityDetailActivity.this, IndexActivity.class);
                    startActivity(intent);
                    return true;
                } else if (itemId == R.id.navigation_toolbox) {
                    Intent intent = new Intent(ActivityDetailActivity.this, ToolboxActivity.class);
                    startActivity(intent);
                    return true;
                } else if (itemId == R.id.navigation_dashboard) {
                    return true;
                } else if (itemId == R.id.navigation_video_edit) {
                    Intent intent = new Intent(ActivityDetailActivity.this, VideoEditActivity.class);
                    startActivity(intent);
                    return true;
                } else if (itemId == R.id.navigation_profile) {
                    Intent intent = new Intent(ActivityDetailActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Missing extras fall back to defaults: the id becomes -1, both spot counts become 0 and the
     * strings become null. Those values are stored and shown as they are.
     */
    private void loadActivityDetails() {
        // 从Intent获取活动ID
        int activityId = getIntent().getIntExtra("activity_id", -1);
        String title = getIntent().getStringExtra("activity_title");
        String content = getIntent().getStringExtra("activity_content");
        String date = getIntent().getStringExtra("activity_date");
        String featuredImage = getIntent().getStringExtra("activity_featured_image");
        int availableSpots = getIntent().getIntExtra("activity_available_spots", 0);
        int totalSpots = getIntent().getIntExtra("activity_total_spots", 0);

        // 创建Activity对象
        currentActivity = new Activity();
        currentActivity.setId(activityId);
        currentActivity.setTitle(title);
        currentActivity.setContent(content);
        currentActivity.setDate(date);
        currentActivity.setFeatured_image(featuredImage);
        currentActivity.setAvailable_spots(availableSpots);
        currentActivity.setTotal_spots(totalSpots);

        activityTitle.setText(title);
        activityDate.setText(date);
        
        // 显示报名人数信息
        String spotsText = "剩余名额: " + availableSpots + "/" + totalSpots;
        // For example, 3 available out of 20 total makes the text end in "3/20".
        activitySpots.setText(spotsText);

        // 加载封面图片
        if (featuredImage != null && !featuredImage.isEmpty()) {
            // Glide shows the default drawable while the image loads and also if loading fails.
            Glide.with(this)
                    .load(featuredImage)
                    .placeholder(R.drawable.default_post_image)
                    .error(R.drawable.default_post_image)
                    .into(activityImage);
            activityImage.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the image from the layout entirely, so a missing or empty URL leaves no
            // blank space.
            activityImage.setVisibility(View.GONE);
        }

        // 处理内容，将图片插入到相应位置
        processActivityContent(content);
        
        // 更新收藏按钮状态
        updateFavoriteButtonState();
    }

    /**
     * Splits the HTML on img tags, passing -1 so trailing empty strings are kept. This gives
     * parts.length equal to the number of matches plus one. The matcher walks the same matches in
     * the same order, so the image for the i-th match is added right after part i. For example,
     * "A<img src=\"x\">B" splits into ["A","B"] and produces text A, then image x, then text B.
     * Content "<img src=\"x\">" splits into ["",""], which produces only the image.
     */
    private void processActivityContent(String content) {
        // Clearing first stops a second call from adding duplicate views.
        contentContainer.removeAllViews();
        
        if (content == null || content.isEmpty()) {
            return;
        }

        // 使用正则表达式匹配HTML中的img标签
        Pattern imgPattern = Pattern.compile("<img[^>]*src=\"([^\"]+)\"[^>]*/?>", Pattern.CASE_INSENSITIVE);
        // Only img tags with a double-quoted src match. Any other img tag stays inside the
        // surrounding text part and is passed to Html.fromHtml.
        String[] parts = imgPattern.split(content, -1);
        // Uses a separate matcher over the same content, because split does not expose the src
        // values.
        Matcher matcher = imgPattern.matcher(content);
        
        int partIndex = 0;
        for (String part : parts) {
            // 添加文本部分
            if (!part.trim().isEmpty()) {
                // A blank or whitespace-only part, such as the text between two adjacent images,
                // gets no TextView.
                TextView textView = new TextView(this);
                textView.setTextSize(16);
                textView.setTextColor(getResources().getColor(android.R.color.black));
                textView.setLineSpacing(4, 1);
                
                // 处理HTML实体
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // API 24 and later need an explicit mode flag; older versions only have the
                    // one-argument fromHtml.
                    textView.setText(Html.fromHtml(part.trim(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView.setText(Html.fromHtml(part.trim()));
                }
                
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are set in pixels, so the 16 below each block does not scale with screen
                // density.
                textParams.setMargins(0, 0, 0, 16);
                textView.setLayoutParams(textParams);
                
                contentContainer.addView(textView);
            }
            
            // 添加对应的图片
            if (matcher.find() && partIndex < parts.length - 1) {
                // Group 1 holds the value between the quotes of src.
                String imageUrl = matcher.group(1);
                
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                imageParams.setMargins(0, 0, 0, 16);
                imageView.setLayoutParams(imageParams);
                // With full width and a wrap_content height, adjustViewBounds lets the height
                // follow the image's aspect ratio.
                imageView.setAdjustViewBounds(true);
                
                // 加载图片
                Glide.with(this)
                        .load(imageUrl)
                        .placeholder(R.drawable.default_post_image)
                        .error(R.drawable.default_post_image)
                        .into(imageView);
                
                contentContainer.addView(imageView);
            }
            
            partIndex++;
        }
    }
    
    /**
     * Reads the stored list, removes the entry with the same id if there is one or else appends
     * currentActivity, then writes the whole list back.
     */
    private void toggleFavorite() {
        if (currentActivity == null) {
            return;
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        
        // 读取现有收藏列表
        String json = prefs.getString("favorite_activities", "[]");
        // An anonymous TypeToken subclass keeps the generic List<Activity> type, which a plain
        // class literal would lose to erasure.
        java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<List<Activity>>(){}.getType();
        // When nothing is stored yet, the "[]" default parses to an empty list, so the first
        // toggle adds the activity.
        List<Activity> favorites = gson.fromJson(json, type);
        
        // 检查是否已经收藏
        boolean isFavorite = false;
        int favoriteIndex = -1;
        // Ids are compared as primitive ints, and the loop stops at the first match, so only one
        // entry is removed per toggle.
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getId() == currentActivity.getId()) {
                isFavorite = true;
                favoriteIndex = i;
                break;
            }
        }
        
        if (isFavorite) {
            // 取消收藏
            favorites.remove(favoriteIndex);
            Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            // 添加收藏
            favorites.add(currentActivity);
            Toast.makeText(this, "已收藏活动", Toast.LENGTH_SHORT).show();
        }
        
        // 保存更新后的收藏列表
        String updatedJson = gson.toJson(favorites);
        // apply writes to disk in the background but updates the in-memory preferences at once.
        // The updateFavoriteButtonState call that follows therefore reads the new list.
        prefs.edit().putString("favorite_activities", updatedJson).apply();
        
        // 更新按钮状态
        updateFavoriteButtonState();
    }
    
    /**
     * Repeats the read done by toggleFavorite but only checks membership. The label becomes "取消收藏"
     * (unfavorite) when the id is stored and "收藏活动" (favorite activity) otherwise.
     */
    private void updateFavoriteButtonState() {
        if (currentActivity == null) {
            return;
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        
        // 读取现有收藏列表
        String json = prefs.getString("favorite_activities", "[]");
        java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<List<Activity>>(){}.getType();
        List<Activity> favorites = gson.fromJson(json, type);
        
        // 检查是否已经收藏
        boolean isFavorite = false;
        for (Activity activity : favorites) {
            if (activity.getId() == currentActivity.getId()) {
                isFavorite = true;
                break;
            }
        }
        
        // 更新按钮文本
        if (isFavorite) {
            favoriteButton.setText("取消收藏");
        } else {
            favoriteButton.setText("收藏活动");
        }
    }
}
