/*
 * Lists activities fetched from the API in a RecyclerView and offers a refresh button and bottom
 * navigation. onCreate creates the backing list and adapter before the first request starts. Each
 * successful load maps the response into new Activity objects, adds a plain-text description of at
 * most 100 characters plus an ellipsis, and passes the whole new list to the adapter. Failures
 * only log and show a toast, and they do not call the adapter.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.ActivityAdapter;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 活动列表视图
 */
public class ActivityListActivity extends AppCompatActivity {

    private RecyclerView activitiesRecyclerView;
    private Button refreshButton;
    private ActivityAdapter activityAdapter;
    /**
     * Created in initViews and passed to the adapter's constructor. Later loads pass a new list
     * through updateActivities instead of changing this one.
     */
    private List<Activity> activityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        // initViews must run before setupRecyclerView, because it creates activityList and finds
        // the RecyclerView. The request is asynchronous, so the listeners set up after
        // loadActivities are in place before its callback runs.
        initViews();
        setupRecyclerView();
        loadActivities();
        setupClickListeners();
        setupBottomNavigation();
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // Same routing as the detail screen: the dashboard item returns true without navigating,
        // and an unknown id returns false.
        bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                Intent intent = new Intent(this, IndexActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                Intent intent = new Intent(this, ToolboxActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                Intent intent = new Intent(this, VideoEditActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_profile) {
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                return true;
            }
            return false;
        });
    }

    private void initViews() {
        activitiesRecyclerView = findViewById(R.id.activities_recycler_view);
        refreshButton = findViewById(R.id.refresh_button);
        activityList = new ArrayList<>();
    }

    private void setupRecyclerView() {
        activityAdapter = new ActivityAdapter(activityList);
        activitiesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        activitiesRecyclerView.setAdapter(activityAdapter);
    }

    /**
     * Every call, from onCreate or from refresh, starts a new request with the same fixed
     * arguments, 1 and 100. On success it replaces the adapter's content.
     */
    private void loadActivities() {
        // 调用API获取活动列表
        ApiService apiService = ApiClient.getApiService();
        Call<List<ApiService.Activity>> call = apiService.getActivities(1, 100);
        
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can update the adapter and show toasts.
        call.enqueue(new Callback<List<ApiService.Activity>>() {
            @Override
            public void onResponse(Call<List<ApiService.Activity>> call, Response<List<ApiService.Activity>> response) {
                // A successful status with a null body is treated like an HTTP error, so it is
                // logged and gets a toast.
                if (response.isSuccessful() && response.body() != null) {
                    List<ApiService.Activity> apiActivities = response.body();
                    List<Activity> activities = new ArrayList<>();
                    
                    // 将API返回的数据转换为本地模型
                    for (ApiService.Activity apiActivity : apiActivities) {
                        // Copies each response item into a fresh object. Every field is read
                        // directly except featured_image, which goes through its getter.
                        Activity activity = new Activity();
                        activity.setId(apiActivity.id);
                        activity.setTitle(apiActivity.title);
                        activity.setContent(apiActivity.content);
                        activity.setFeatured_image(apiActivity.getFeatured_image());
                        activity.setDate(apiActivity.date);
                        activity.setAvailable_spots(apiActivity.available_spots);
                        activity.setTotal_spots(apiActivity.total_spots);

                        // 设置活动描述
                        if (apiActivity.content != null && !apiActivity.content.isEmpty()) {
                            // Html.fromHtml strips the tags to plain text. A 130-character text
                            // becomes its first 100 characters plus "...", 103 characters in all.
                            String description = Html.fromHtml(apiActivity.content).toString();
                            if (description.length() > 100) {
                                description = description.substring(0, 100) + "...";
                            }
                            // When content is null or empty, no description is set on that item.
                            activity.setDescription(description);
                        }

                        activities.add(activity);
                    }
                    
                    activityAdapter.updateActivities(activities);
                    // The logged count is the API list size, which equals the mapped list size
                    // because every item is added.
                    Log.d("ActivityListActivity", "加载活动列表成功，共" + apiActivities.size() + "个活动");
                } else {
                    Log.e("ActivityListActivity", "获取活动列表失败: " + response.message());
                    Toast.makeText(ActivityListActivity.this, "获取活动列表失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<ApiService.Activity>> call, Throwable t) {
                Log.e("ActivityListActivity", "获取活动列表失败", t);
                // Called for errors such as network or conversion failures, where no HTTP response
                // is delivered. The list on screen stays as it was.
                Toast.makeText(ActivityListActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupClickListeners() {
        refreshButton.setOnClickListener(v -> refreshActivities());
    }

    /**
     * Shows a toast, then repeats the same request as the first load.
     */
    private void refreshActivities() {
        // 刷新活动列表
        Toast.makeText(this, "刷新活动列表", Toast.LENGTH_SHORT).show();
        loadActivities();
    }
}
