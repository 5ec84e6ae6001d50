/*
 * Shows the posts of one WordPress category as a tappable list, with a loading indicator and an
 * empty view. onCreate hides the legacy photo controls, sets up the list, shows the loading state
 * and then chains two asynchronous Retrofit calls. The first fetches the enabled categories and
 * picks the one whose name equals a fixed string literal; the second fetches that category's posts
 * by id. Every failure or no-match path hides the loading layout and shows the empty view. The
 * adapter and the activity share one postsData list, so results are copied into it in place rather
 * than replacing it.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AndroidX兼容的照片打印Activity
 */
public class PhotoPrintActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Tag used for every Log.e call in this activity.
     */
    private static final String TAG = "PhotoPrintActivity";

    // 旧版UI组件
    private ImageView photoPreview;
    private Button selectPhotoButton;
    private Button selectPrintSizeButton;
    private Button selectQuantityButton;
    private Button orderButton;

    // 新版UI组件
    private RecyclerView postsList;
    private LinearLayout loadingLayout;
    private TextView emptyView;
    private WordPressPostAdapter postsAdapter;
    private java.util.List<ApiService.WordPressPost> postsData;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_print);

        // initViews must run first, because the later steps all use the views and adapter it
        // assigns; the load starts last, after the loading state is already visible.
        initViews();
        setupClickListeners();
        setupBottomNavigation();
        initPostsList();
        loadPrintCategoryPosts();
    }

    /**
     * Each recognised item starts a new activity without finishing this one. Returning true marks
     * the item as selected, and an unknown id returns false so the selection stays unchanged.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                // 返回首页
                startActivity(new Intent(this, IndexActivity.class));
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                // 进入工具箱
                startActivity(new Intent(this, ToolboxActivity.class));
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                // 进入活动列表
                startActivity(new Intent(this, ActivityListActivity.class));
                return true;
            } else if (itemId == R.id.navigation_profile) {
                // 进入个人资料
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            return false;
        });
    }

    /**
     * Looks up every view the activity uses, so a missing id in activity_photo_print surfaces here
     * as a NullPointerException on the first setVisibility or setLayoutManager call.
     */
    private void initViews() {
        // 初始化旧版UI组件（在本页面中隐藏）
        photoPreview = findViewById(R.id.photo_preview);
        selectPhotoButton = findViewById(R.id.select_photo_button);
        selectPrintSizeButton = findViewById(R.id.select_print_size_button);
        selectQuantityButton = findViewById(R.id.select_quantity_button);
        orderButton = findViewById(R.id.order_button);

        // 确保隐藏旧版UI组件
        photoPreview.setVisibility(View.GONE);
        selectPhotoButton.setVisibility(View.GONE);
        selectPrintSizeButton.setVisibility(View.GONE);
        selectQuantityButton.setVisibility(View.GONE);
        orderButton.setVisibility(View.GONE);

        // 初始化新版UI组件
        postsList = findViewById(R.id.posts_recycler_view);
        loadingLayout = findViewById(R.id.loading_layout);
        emptyView = findViewById(R.id.empty_view);

        // 设置LayoutManager
        postsList.setLayoutManager(new LinearLayoutManager(this));

        // 初始化适配器
        postsData = new java.util.ArrayList<>();
        postsAdapter = new WordPressPostAdapter(postsData, post -> {
            // 点击文章项，跳转到详情页面
            Intent intent = new Intent(PhotoPrintActivity.this, PostDetailActivity.class);
            // PostDetailActivity has to read the id back under the same "post_id" key.
            intent.putExtra("post_id", post.id);
            startActivity(intent);
        });
        postsList.setAdapter(postsAdapter);
    }

    private void setupClickListeners() {
    }

    /**
     * Starting state while the requests run; the loading layout stays visible until one of the
     * callbacks hides it.
     */
    private void initPostsList() {
        // 显示列表和加载指示器，隐藏空视图
        postsList.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * First step of a two-step load; the posts request is only issued from inside this callback,
     * once a category id is known.
     */
    private void loadPrintCategoryPosts() {
        // 首先获取所有启用的分类
        ApiService apiService = ApiClient.getWordpressPostsApiService();
        apiService.getEnabledWordPressCategories().enqueue(new Callback<java.util.List<ApiService.WordPressCategory>>() {
            @Override
            public void onResponse(Call<java.util.List<ApiService.WordPressCategory>> call,
                                 Response<java.util.List<ApiService.WordPressCategory>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // 查找"照片打印"分类
                    Integer photoPrintCategoryId = null;
                    for (ApiService.WordPressCategory category : response.body()) {
                        if ("\u7167\u7247\u6253\u5370".equals(category.name)) {
                            photoPrintCategoryId = category.id;
                            break;
                        }
                    }

                    // Without a matching category no posts request is made, so the loading layout
                    // has to be hidden here.
                    if (photoPrintCategoryId != null) {
                        // 找到了照片打印分类，查询该分类下的文章
                        loadPostsByCategory(photoPrintCategoryId);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        showEmptyView();
                    }
                } else {
                    // Reached on a non-2xx status or an empty body; only the log differs from the
                    // no-match case.
                    Log.e(TAG, "\u83b7\u53d6\u6587\u7ae0\u5206\u7c7b\u5931\u8d25: " + response.message());
                    loadingLayout.setVisibility(View.GONE);
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<java.util.List<ApiService.WordPressCategory>> call, Throwable t) {
                Log.e(TAG, "\u83b7\u53d6\u6587\u7ae0\u5206\u7c7b\u5931\u8d25", t);
                Toast.makeText(PhotoPrintActivity.this,
                             "\u7f51\u7edc\u9519\u8bef: " + t.getMessage(),
                             Toast.LENGTH_SHORT).show();
                loadingLayout.setVisibility(View.GONE);
                showEmptyView();
            }
        });
    }

    /**
     * The loading layout is hidden first in both callbacks, so it disappears however the request
     * ends.
     */
    private void loadPostsByCategory(int categoryId) {
        ApiService apiService = ApiClient.getWordpressPostsApiService();
        apiService.getWordPressPostsByCategory(categoryId).enqueue(new Callback<java.util.List<ApiService.WordPressPost>>() {
            @Override
            public void onResponse(Call<java.util.List<ApiService.WordPressPost>> call,
                                 Response<java.util.List<ApiService.WordPressPost>> response) {
                loadingLayout.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    java.util.List<ApiService.WordPressPost> posts = response.body();

                    // A successful response with an empty list is still routed here, and
                    // updatePostsList turns it into the empty view.
                    updatePostsList(posts);
                } else {
                    Log.e(TAG, "\u83b7\u53d6\u6587\u7ae0\u5217\u8868\u5931\u8d25: " + response.message());
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<java.util.List<ApiService.WordPressPost>> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                Log.e(TAG, "\u83b7\u53d6\u6587\u7ae0\u5217\u8868\u5931\u8d25", t);
                Toast.makeText(PhotoPrintActivity.this,
                             "\u7f51\u7edc\u9519\u8bef: " + t.getMessage(),
                             Toast.LENGTH_SHORT).show();
                showEmptyView();
            }
        });
    }



    /**
     * Replaces the shared list's contents and rebinds every row with notifyDataSetChanged. For
     * example, 3 old posts and 5 new ones leave postsData with exactly the 5 new posts. The null
     * guard skips the update if the view setup has not run.
     */
    private void updatePostsList(java.util.List<ApiService.WordPressPost> posts) {
        if (postsData != null && postsAdapter != null) {
            postsData.clear();
            postsData.addAll(posts);
            postsAdapter.notifyDataSetChanged();

            if (posts.isEmpty()) {
                showEmptyView();
            } else {
                emptyView.setVisibility(View.GONE);
                postsList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only swaps the list for the empty text; it leaves the loading layout alone, so callers hide
     * it themselves.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        postsList.setVisibility(View.GONE);
    }

}
