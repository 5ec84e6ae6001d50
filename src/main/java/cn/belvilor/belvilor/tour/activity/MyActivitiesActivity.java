/*
 * Shows the activities saved under "favorite_activities" in the default SharedPreferences as a
 * vertical list. onCreate builds the binding, attaches an ActivityAdapter that starts empty, and
 * wires the create button and the bottom navigation. onResume then calls loadFavoriteActivities,
 * which parses the stored JSON and replaces the adapter's whole list. Because of this, the list is
 * re-read each time the screen becomes visible, not only when it is first created.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.ActivityAdapter;
import cn.belvilor.belvilor.tour.databinding.ActivityMyActivitiesBinding;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动：显示在活动详情中收藏的活动（默认SharedPreferences中的"favorite_activities"），
 * 点击活动打开活动详情，创建活动按钮打开创建活动页面
 */
public class MyActivitiesActivity extends AppCompatActivity {

    /**
     * Set in onCreate, and every other method reaches its views through it, so none of them may
     * run before onCreate.
     */
    private ActivityMyActivitiesBinding binding;
    private ActivityAdapter activityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMyActivitiesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Starts with an empty list so the RecyclerView has an adapter from the start; the first
        // real data arrives in onResume, which always runs after onCreate.
        activityAdapter = new ActivityAdapter(new ArrayList<>());
        binding.activitiesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.activitiesRecyclerView.setAdapter(activityAdapter);

        binding.createActivityButton.setOnClickListener(v ->
                startActivity(new Intent(this, CreateActivityActivity.class)));
        setupBottomNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从详情页返回时收藏可能已变化，每次可见时重新读取
        loadFavoriteActivities();
    }

    private void loadFavoriteActivities() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing has been saved yet, the default "[]" parses to an empty list, so the
        // adapter shows no rows.
        String json = prefs.getString("favorite_activities", "[]");
        // The anonymous TypeToken subclass keeps the generic type List<Activity>, which a plain
        // class literal cannot express, so Gson builds Activity objects and not generic maps.
        List<Activity> favorites = new Gson().fromJson(json, new TypeToken<List<Activity>>(){}.getType());
        activityAdapter.updateActivities(favorites);
    }

    private void setupBottomNavigation() {
        // Returns true for the five handled ids so that item is shown as selected, and false for
        // any other id. Each press starts a new target screen and leaves this one on the back
        // stack.
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                startActivity(new Intent(this, ToolboxActivity.class));
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(this, ActivityListActivity.class));
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                startActivity(new Intent(this, VideoEditActivity.class));
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            return false;
        });
    }
}
