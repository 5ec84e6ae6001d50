/*
 * Builds the app's home screen: a search box with three modes, a randomly picked row of
 * recommended features, a user-editable grid of pinned feature shortcuts, an activity list, a
 * categorised post list, a footer and bottom navigation. onCreate sets the layout and posts the
 * rest of the setup to the main thread, where views are looked up first and each section is then
 * filled by its own loader, mostly asynchronous network calls whose callbacks write into adapters
 * and containers held in fields. Pinned features live in three lists: the committed list mirrored
 * to SharedPreferences as JSON and to the server, a working copy changed in the editor, and the
 * catalog the editor offers. Feature tiles open screens by resolving a simple class name inside
 * this package at runtime. Most section methods wrap their work in try blocks that log and, for
 * user actions, toast, so a failing section usually leaves the others running.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.ActivityAdapter;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.network.PinnedFeatureService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * All screen state sits in instance fields. The view fields and most lists stay null until the
 * initialization posted from onCreate runs, so code reached before that, such as the
 * pinned-feature refresh from onStart and onResume, may meet null views and lists.
 */
public class IndexActivity extends AppCompatActivity {
    private static final String TAG = "IndexActivity";
    /**
     * The pinned list is kept as one Gson JSON array string under KEY_PINNED_FEATURES in the
     * private preferences file named by PREF_NAME. It is read by loadLocalPinnedFeatures and
     * written by saveLocalPinnedFeatures.
     */
    private static final String PREF_NAME = "pinned_features";
    private static final String KEY_PINNED_FEATURES = "pinned_features_list";
    
    private EditText searchEditText;
    private Button searchButton;
    private GridLayout featuresGrid;
    private RecyclerView activitiesList;
    private ActivityAdapter activityAdapter;
    private WordPressPostAdapter postsAdapter;
    private List<ApiService.WordPressPost> postsData;
    private HorizontalScrollView recommendedFeaturesScrollView;
    private LinearLayout pinnedFeaturesSection;
    private GridLayout pinnedFeaturesGrid;
    private LinearLayout pinnedFeaturesDisplay;
    private LinearLayout pinnedFeaturesEditor;
    private GridLayout allFeaturesGrid;
    private Button editPinnedFeaturesButton;
    private Button cancelEditPinnedFeaturesButton;
    private Button savePinnedFeaturesButton;
    private LinearLayout recommendedFeaturesContainer;
    private LinearLayout categoriesContainer;
    private RecyclerView postsList;
    private LinearLayout footerContainer;
    private TextView footerCopyright;
    private TextView footerIcp;
    private TextView footerContact;
    private TextView footerCustomLinks;
    
    /**
     * Fixed set of 18 recommendation candidates, built by setupRecommendedFeatures and not changed
     * afterwards. Dismissals are tracked separately in removedFeatures.
     */
    private List<RecommendedFeature> allRecommendedFeatures;
    /**
     * The candidates on screen right now, at most five. setRandomRecommendations clears and
     * refills it, and updateRecommendedFeaturesUI draws it or hides the row when it is empty.
     */
    private List<RecommendedFeature> currentRecommendedFeatures;
    /**
     * Ids the user dismissed with a tile's remove button. They are kept only in memory: initViews
     * creates a new list, so a new activity instance shows every candidate again. The same id may
     * appear twice, which does no harm because the list is only queried with contains.
     */
    private List<Integer> removedFeatures;
    /**
     * Committed pinned features that updatePinnedFeaturesUI draws. The server load, the local load
     * and a save each replace its contents wholesale (clear, then add), filling it with objects
     * that are not shared with selectedFeatures or allFeatures.
     */
    private List<PinnedFeatureService.PinnedFeature> pinnedFeatures;
    /**
     * Catalog offered in the editor. loadAllFeatures rebuilds it from scratch each time the editor
     * opens.
     */
    private List<PinnedFeatureService.PinnedFeature> allFeatures;
    /**
     * Editor working copy. It is seeded from pinnedFeatures when the editor opens, changed by
     * toggles and copied back into pinnedFeatures only on save, so cancelling simply leaves it
     * behind. The click handler and toggleFeatureSelection both cap it at 10 entries.
     */
    private List<PinnedFeatureService.PinnedFeature> selectedFeatures;
    /**
     * True while the editor panel is showing. togglePinnedFeatureEditor flips it, and cancel and
     * save reset it.
     */
    private boolean isEditingPinnedFeatures = false;
    
    // 下拉菜单搜索模式
    private static final int SEARCH_MODE_ACTIVITY = 0;
    private static final int SEARCH_MODE_POST = 1;
    private static final int SEARCH_MODE_DELIVERY = 2;
    /**
     * Decides what performSearch, performRealTimeSearch and the empty-box watcher do with the
     * text, and only the dropdown menu changes it. Delivery mode has no live search: it acts only
     * when performSearch runs, from the button or from a menu choice.
     */
    private int searchMode = SEARCH_MODE_POST; // 默认使用文章搜索

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If the layout cannot be inflated, the return skips the posted initialization and nothing
        // else is set up. onStart and onResume still run afterwards.
        try {
            setContentView(R.layout.activity_index);
        } catch (Exception e) {
            Log.e(TAG, "设置ContentView时发生异常", e);
            Toast.makeText(this, "界面加载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        
        // 使用Handler延后执行初始化
        new Handler().post(() -> {
            // Runs after onCreate has returned. initViews must come first because the later steps
            // read the view fields and the lists it creates; setRandomRecommendations, for
            // example, needs removedFeatures and currentRecommendedFeatures. An exception that
            // escapes a step skips the remaining ones, although most steps catch their own.
            try {
                initViews();
                // This already draws the recommendations through setRandomRecommendations. The
                // later updateRecommendedFeaturesUI call draws the same list again.
                setupRecommendedFeatures();
                setupClickListeners();
                setupRecyclerView();
                // Returns at once after starting a background thread. The loads started here run
                // concurrently, and their results can arrive in any order.
                loadActivities(); // 加载活动列表
                setupBottomNavigation(); // 设置底部导航
                // 初始化文章部分
                loadPostsSection();
                // 更新推荐功能的UI
                updateRecommendedFeaturesUI();
                // 加载底部信息
                loadFooterInfo();
                
                // 初始化固定功能列表
                if (pinnedFeatures == null) {
                    // Creates the list only when it is absent, so contents already loaded are
                    // kept.
                    pinnedFeatures = new ArrayList<>();
                }
                
                // 加载固定功能（未登录时加载本地数据）
                loadPinnedFeaturesFromServer();
            } catch (Exception e) {
                Log.e(TAG, "初始化界面组件时发生异常", e);
                Toast.makeText(IndexActivity.this, "初始化失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        // Also refreshes pinned features on every start. Together with onResume and the call in
        // the onCreate runnable, a first launch issues this load three times, and each completed
        // load replaces the list and redraws the grid.
        super.onStart();
        // activity可见时刷新固定功能
        loadPinnedFeaturesFromServer();
    }
    
    @Override
    protected void onResume() {
        // Runs after onStart on every resume, including a return from a launched screen, so the
        // pinned list is reloaded each time the screen comes back.
        super.onResume();
        // activity恢复时刷新固定功能
        loadPinnedFeaturesFromServer();
    }

    private void setupBottomNavigation() {
        try {
            BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
            if (bottomNavigationView != null) {
                // The home item is selected before the listener is attached, so this call cannot
                // fire the listener and start navigation.
                bottomNavigationView.setSelectedItemId(R.id.navigation_home);
                
                bottomNavigationView.setOnItemSelectedListener(item -> {
                    int itemId = item.getItemId();
                    
                    if (itemId == R.id.navigation_home) {
                        // 已经在首页，无需操作
                        return true;
                    } else if (itemId == R.id.navigation_toolbox) {
                        Intent toolboxIntent = new Intent(IndexActivity.this, ToolboxActivity.class);
                        startActivity(toolboxIntent);
                        // Each other tab starts its screen and finishes this one. Returning to
                        // home through the navigation therefore builds a new instance, and every
                        // load runs again.
                        finish();
                        return true;
                    } else if (itemId == R.id.navigation_dashboard) {
                        Intent activityListIntent = new Intent(IndexActivity.this, ActivityListActivity.class);
                        startActivity(activityListIntent);
                        finish();
                        return true;
                    } else if (itemId == R.id.navigation_video_edit) {
                        Intent videoEditIntent = new Intent(IndexActivity.this, VideoEditActivity.class);
                        startActivity(videoEditIntent);
                        finish();
                        return true;
                    } else if (itemId == R.id.navigation_profile) {
                        Intent profileIntent = new Intent(IndexActivity.this, ProfileActivity.class);
                        startActivity(profileIntent);
                        finish();
                        return true;
                    }
                    
                    // Returning false for an id not handled above leaves that item unselected.
                    return false;
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "设置底部导航时发生异常", e);
        }
    }

    private void initViews() {
        try {
            // The pinned-feature methods use these views without null checks, so their ids must
            // exist in activity_index. Most other sections check their views for null before use.
            searchEditText = findViewById(R.id.search_edit_text);
            searchButton = findViewById(R.id.search_button);
            featuresGrid = findViewById(R.id.features_grid);
            activitiesList = findViewById(R.id.activities_list);
            recommendedFeaturesContainer = findViewById(R.id.recommended_features_container);
            recommendedFeaturesScrollView = findViewById(R.id.recommended_features_scroll_view);
            
            // 固定功能相关视图
            pinnedFeaturesSection = findViewById(R.id.pinned_features_section);
            pinnedFeaturesDisplay = findViewById(R.id.pinned_features_display);
            pinnedFeaturesEditor = findViewById(R.id.pinned_features_editor);
            pinnedFeaturesGrid = findViewById(R.id.pinned_features_grid);
            allFeaturesGrid = findViewById(R.id.all_features_grid);
            editPinnedFeaturesButton = findViewById(R.id.edit_pinned_features_button);
            cancelEditPinnedFeaturesButton = findViewById(R.id.cancel_edit_pinned_features_button);
            savePinnedFeaturesButton = findViewById(R.id.save_pinned_features_button);
            
            // 文章相关视图
            categoriesContainer = findViewById(R.id.categories_container);
            postsList = findViewById(R.id.posts_list);
            
            // 底部信息相关视图
            footerContainer = findViewById(R.id.footer_container);
            footerCopyright = findViewById(R.id.footer_copyright);
            footerIcp = findViewById(R.id.footer_icp);
            footerContact = findViewById(R.id.footer_contact);
            footerCustomLinks = findViewById(R.id.footer_custom_links);
            
            // 初始化RecyclerView
            setupPostsRecyclerView();
            
            // 初始化推荐功能列表
            removedFeatures = new ArrayList<>();
            // Fresh lists are created on each call. setupPostsRecyclerView, called above, does not
            // depend on them.
            currentRecommendedFeatures = new ArrayList<>();
            // 初始化固定功能列表
            if (pinnedFeatures == null) {
                pinnedFeatures = new ArrayList<>();
            }
            // The catalog and working lists exist before setupPinnedFeaturesClickListeners wires
            // the buttons, so no editor click can reach them while they are null.
            allFeatures = new ArrayList<>();
            selectedFeatures = new ArrayList<>();
            
            // 设置固定功能点击监听器
            setupPinnedFeaturesClickListeners();
        } catch (Exception e) {
            Log.e(TAG, "初始化视图时发生异常", e);
        }
    }
    
    private void setupRecyclerView() {
        try {
            if (activitiesList != null) {
                // With vertical scrolling and nested scrolling both off, this list never scrolls
                // its own content, and swipes on it are left to its parents.
                activitiesList.setLayoutManager(new LinearLayoutManager(this) {
                    @Override
                    public boolean canScrollVertically() {
                        // 禁用垂直滚动
                        return false;
                    }
                });
                // Starts empty. loadActivities and searchActivities replace its contents through
                // updateActivities.
                activityAdapter = new ActivityAdapter(new ArrayList<>());
                activitiesList.setAdapter(activityAdapter);
                // 禁用嵌套滚动
                activitiesList.setNestedScrollingEnabled(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "设置活动列表时发生异常", e);
        }
    }
    
    private void setupPostsRecyclerView() {
        try {
            if (postsList != null) {
                postsList.setLayoutManager(new LinearLayoutManager(this) {
                    @Override
                    public boolean canScrollVertically() {
                        // 禁用垂直滚动
                        return false;
                    }
                });
                postsData = new ArrayList<>();
                // postsData is the list handed to the adapter here. updatePostsList clears and
                // refills that same list and then notifies the adapter, so reassigning the field
                // would detach it from what was handed over.
                postsAdapter = new WordPressPostAdapter(postsData, post -> {
                    try {
                        Intent intent = new Intent(this, PostDetailActivity.class);
                        // Only the post id is passed; the detail screen receives it under the key
                        // "post_id".
                        intent.putExtra("post_id", post.id);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "跳转到文章详情页面时发生异常", e);
                        Toast.makeText(this, "跳转文章详情失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                postsList.setAdapter(postsAdapter);
                // 禁用嵌套滚动
                postsList.setNestedScrollingEnabled(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "设置文章列表时发生异常", e);
        }
    }

    private void setupRecommendedFeatures() {
        try {
            // 定义所有可推荐的功能
            allRecommendedFeatures = new ArrayList<>();
            // Each entry pairs an id used for dismissal, a tile title, and a simple class name
            // that navigateToRecommendedFeature resolves in this package. Ids must be unique
            // because removal filters by id.
            allRecommendedFeatures.add(new RecommendedFeature(4, "证件照制作", "IdPhotoActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(5, "电子画板", "DrawingBoardActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(6, "快递查询", "DeliveryQueryActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(8, "海报制作", "PosterActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(9, "照片打印", "PhotoPrintActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(11, "图片处理", "ImageProcessingActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(12, "工具箱", "ToolboxActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(13, "视频编辑", "VideoEditActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(14, "图片压缩", "ImageCompressionActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(16, "记账本", "AccountingActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(17, "日历", "CalendarActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(18, "二维码生成", "QrCodeActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(19, "九宫格图片", "ImageGridActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(20, "壁纸", "WallpaperActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(21, "云存储同步", "CloudStorageListActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(22, "专业相机", "CameraActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(23, "剪贴板", "ClipboardActivity"));
            allRecommendedFeatures.add(new RecommendedFeature(27, "日记本", "DiaryActivity"));
            
            // 设置随机推荐
            setRandomRecommendations();
            
        } catch (Exception e) {
            Log.e(TAG, "设置推荐功能时发生异常", e);
        }
    }
    
    private void setRandomRecommendations() {
        try {
            // 过滤掉已删除的功能
            List<RecommendedFeature> availableFeatures = new ArrayList<>();
            // The candidate list is rebuilt on each call. A dismissal therefore reshuffles and
            // redraws all the tiles, not just the removed one.
            for (RecommendedFeature feature : allRecommendedFeatures) {
                if (!removedFeatures.contains(feature.getId())) {
                    availableFeatures.add(feature);
                }
            }
            
            // 随机排列功能
            shuffleArray(availableFeatures);
            
            // 设置显示的功能（5个，如果不能刚好满足，可以少于5个）
            currentRecommendedFeatures.clear();
            // This works out to min(5, available). With 18 candidates it shows 5, with 4 it shows
            // 4, with 3 it shows 3, and with 0 it shows none, which then hides the row.
            int displayCount = availableFeatures.size() >= 5 ? 5 : Math.min(4, availableFeatures.size());
            for (int i = 0; i < Math.min(displayCount, availableFeatures.size()); i++) {
                currentRecommendedFeatures.add(availableFeatures.get(i));
            }
            
            // 更新UI
            updateRecommendedFeaturesUI();
            
        } catch (Exception e) {
            Log.e(TAG, "设置随机推荐功能时发生异常", e);
        }
    }
    
    private void shuffleArray(List<RecommendedFeature> array) {
        try {
            Random rnd = new Random();
            // Fisher–Yates shuffle in place: each position from the end down to 1 swaps with a
            // random index in 0..i, so every order is equally likely. With 3 items, i=2 picks j
            // from 0..2, then i=1 picks j from 0..1.
            for (int i = array.size() - 1; i > 0; i--) {
                int j = rnd.nextInt(i + 1);
                RecommendedFeature temp = array.get(i);
                array.set(i, array.get(j));
                array.set(j, temp);
            }
        } catch (Exception e) {
            Log.e(TAG, "随机排序推荐功能时发生异常", e);
        }
    }
    
    private void updateRecommendedFeaturesUI() {
        try {
            if (recommendedFeaturesContainer != null) {
                // Old tiles are removed first, so each call redraws from
                // currentRecommendedFeatures without duplicates.
                recommendedFeaturesContainer.removeAllViews();
            }
            
            // Hides the row when nothing is left to show, for example after the user has dismissed
            // all 18 candidates.
            if (recommendedFeaturesScrollView == null || currentRecommendedFeatures == null || currentRecommendedFeatures.isEmpty()) {
                if (recommendedFeaturesScrollView != null) {
                    recommendedFeaturesScrollView.setVisibility(View.GONE);
                }
                return;
            }
            
            recommendedFeaturesScrollView.setVisibility(View.VISIBLE);
            
            for (RecommendedFeature feature : currentRecommendedFeatures) {
                // Inflating with a null parent drops the item root's layout_ attributes, so the
                // container applies its default layout params.
                View featureView = getLayoutInflater().inflate(R.layout.item_recommended_feature, null);
                
                // 设置功能名称
                TextView titleView = featureView.findViewById(R.id.feature_title);
                if (titleView != null) {
                    titleView.setText(feature.getTitle());
                }
                
                // 设置删除按钮
                TextView removeButton = featureView.findViewById(R.id.remove_feature);
                if (removeButton != null) {
                    // The listener captures this tile's feature, so each remove button dismisses
                    // its own id even though the row is rebuilt after every removal.
                    removeButton.setOnClickListener(v -> removeRecommendedFeature(feature.getId()));
                }
                
                // 设置点击事件
                featureView.setOnClickListener(v -> navigateToRecommendedFeature(feature));
                
                if (recommendedFeaturesContainer != null) {
                    recommendedFeaturesContainer.addView(featureView);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "更新推荐功能UI时发生异常", e);
        }
    }
    
    private void removeRecommendedFeature(int featureId) {
        // Dismissing one tile triggers a full reshuffle through setRandomRecommendations, so the
        // other tiles may change as well.
        try {
            // 添加到已删除列表
            removedFeatures.add(featureId);
            
            // 重新设置推荐功能
            setRandomRecommendations();
        } catch (Exception e) {
            Log.e(TAG, "移除推荐功能时发生异常", e);
        }
    }
    
    private void navigateToRecommendedFeature(RecommendedFeature feature) {
        try {
            // 根据类名启动相应的功能
            Class<?> activityClass = Class.forName("cn.belvilor.belvilor.tour.activity." + feature.getActivityClass());
            // The simple name is prefixed with this package, so "DiaryActivity" becomes
            // cn.belvilor.belvilor.tour.activity.DiaryActivity. A name with no class in that
            // package falls into the ClassNotFoundException branch and shows the "unavailable"
            // toast.
            Intent intent = new Intent(this, activityClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "找不到Activity类: " + feature.getActivityClass(), e);
            Toast.makeText(this, "功能暂不可用: " + feature.getTitle(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "启动Activity时出错: " + feature.getActivityClass(), e);
            Toast.makeText(this, "启动功能时出错: " + feature.getTitle(), Toast.LENGTH_SHORT).show();
        }
    }
    
    // 内部类，用于表示推荐功能
    private static class RecommendedFeature {
        /**
         * One recommendation: an id for dismissal, a title for the tile, and a simple class name
         * in the activity package. The fields are set only in the constructor.
         */
        private int id;
        private String title;
        private String activityClass;
        
        public RecommendedFeature(int id, String title, String activityClass) {
            this.id = id;
            this.title = title;
            this.activityClass = activityClass;
        }
        
        public int getId() {
            return id;
        }
        
        public String getTitle() {
            return title;
        }
        
        public String getActivityClass() {
            return activityClass;
        }
    }

    private void setupClickListeners() {
        try {
            // 搜索按钮点击事件
            if (searchButton != null) {
                // Each press first runs the search for the current mode, then opens the mode menu.
                // Picking a mode there runs the search again with the new mode.
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performSearch();
                        showDropdownMenu();
                    }
                });
            }
            
            // 实时搜索 - 添加防抖功能，延迟500ms执行搜索
            if (searchEditText != null) {
                // Debounces typing: each edit cancels the pending timer and schedules a new one,
                // so the search runs only after 500 ms with no further edits. A cancelled Timer
                // cannot schedule again, which is why a new one is created on every edit.
                searchEditText.addTextChangedListener(new TextWatcher() {
                    private Timer timer = new Timer();
                    private final long DELAY = 500; // 毫秒

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // 在主线程中执行搜索
                                runOnUiThread(() -> {
                                    // The task fires on the timer's own thread, so the search is
                                    // moved to the main thread. s is the field's live Editable, so
                                    // it yields the text as it is at firing time, trimmed;
                                    // whitespace-only input therefore reloads the default list.
                                    performRealTimeSearch(s.toString().trim());
                                });
                            }
                        }, DELAY);
                    }
                });
            }
            
            // 壁纸按钮点击事件
            Button wallpaperButton = findViewById(R.id.wallpaper_button);
            // Each shortcut button is optional: if the layout lacks the id, no listener is set.
            // Launch errors are logged and reported by toast rather than thrown.
            if (wallpaperButton != null) {
                wallpaperButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(IndexActivity.this, WallpaperActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "启动 WallpaperActivity 时出错", e);
                            Toast.makeText(IndexActivity.this, "启动壁纸功能时出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // 电子画板按钮点击事件
            Button drawingBoardButton = findViewById(R.id.drawing_board_button);
            if (drawingBoardButton != null) {
                drawingBoardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(IndexActivity.this, DrawingBoardActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "启动 DrawingBoardActivity 时出错", e);
                            Toast.makeText(IndexActivity.this, "启动电子画板功能时出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 图片处理按钮点击事件
            Button imageProcessButton = findViewById(R.id.image_process_button);
            // The image processing, accounting and calendar buttons check login first and only
            // show a toast when signed out. The other shortcut buttons open their screens
            // directly.
            if (imageProcessButton != null) {
                imageProcessButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 检查用户是否已登录
                        if (isUserLoggedIn()) {
                            try {
                                Intent intent = new Intent(IndexActivity.this, ImageProcessingActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "启动ImageProcessingActivity时出错", e);
                                Toast.makeText(IndexActivity.this, "启动图片处理功能时出错", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(IndexActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 记账本按钮点击事件
            Button accountingButton = findViewById(R.id.accounting_button);
            if (accountingButton != null) {
                accountingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 检查用户是否已登录
                        if (isUserLoggedIn()) {
                            try {
                                Intent intent = new Intent(IndexActivity.this, AccountingActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "启动 AccountingActivity 时出错", e);
                                Toast.makeText(IndexActivity.this, "启动记账功能时出错", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(IndexActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 计算器按钮点击事件
            Button calculatorButton = findViewById(R.id.calculator_button);
            if (calculatorButton != null) {
                calculatorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(IndexActivity.this, CalculatorActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "启动 CalculatorActivity 时出错", e);
                            Toast.makeText(IndexActivity.this, "启动计算器功能时出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 日历按钮点击事件
            Button calendarButton = findViewById(R.id.calendar_button);
            if (calendarButton != null) {
                calendarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 检查用户是否已登录
                        if (isUserLoggedIn()) {
                            try {
                                Intent intent = new Intent(IndexActivity.this, CalendarActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "启动CalendarActivity时出错", e);
                                Toast.makeText(IndexActivity.this, "启动日历功能时出错", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(IndexActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 工具箱按钮点击事件
            Button toolboxButton = findViewById(R.id.toolbox_button);
            // Unlike the other shortcuts, the toolbox failure toast also shows the exception
            // message.
            if (toolboxButton != null) {
                toolboxButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(IndexActivity.this, ToolboxActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "启动ToolboxActivity时出错", e);
                            Toast.makeText(IndexActivity.this, "启动工具箱功能时出错: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 日记本按钮点击事件
            Button diaryButton = findViewById(R.id.diary_button);
            if (diaryButton != null) {
                diaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(IndexActivity.this, DiaryActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "启动DiaryActivity时出错", e);
                            Toast.makeText(IndexActivity.this, "启动日记本功能时出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 录音机按钮点击事件
            Button audioRecorderButton = findViewById(R.id.audio_recorder_button);
            if (audioRecorderButton != null) {
                audioRecorderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(IndexActivity.this, AudioRecorderActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "启动AudioRecorderActivity时出错", e);
                            Toast.makeText(IndexActivity.this, "启动录音机功能时出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 收音机按钮点击事件
            Button radioButton = findViewById(R.id.radio_button);
            if (radioButton != null) {
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(IndexActivity.this, RadioActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "启动RadioActivity时出错", e);
                            Toast.makeText(IndexActivity.this, "启动收音机功能时出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            
            // 修改搜索输入框，当用户输入时实时搜索
            if (searchEditText != null) {
                // A second watcher on the same field. It reacts immediately to every change, while
                // the debounced watcher above reacts 500 ms later, so one keystroke can lead to
                // two searches for the same text.
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // 当输入框内容改变时，如果有内容则进行实时搜索
                         if (s.length() > 0) {
                             // Unlike the debounced path, this passes the text untrimmed, so input
                             // made only of spaces counts as a query here.
                             performRealTimeSearch(s.toString());
                         } else {
                             // 内容为空时，根据当前搜索模式加载相应内容
                             switch (searchMode) {
                                 case SEARCH_MODE_ACTIVITY:
                                     loadActivities();
                                     break;
                                 case SEARCH_MODE_POST:
                                     loadPosts();
                                     break;
                                 // In delivery mode typing neither searches nor reloads; the
                                 // number is used only when performSearch runs.
                                 case SEARCH_MODE_DELIVERY:
                                     // 快递查询模式下，清空输入框不需要额外操作
                                     break;
                             }
                         }
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "设置点击监听器时发生异常", e);
        }
    }
    
    /**
     * 检查用户是否已登录
     * @return 如果用户已登录返回true，否则返回false
     */
    private boolean isUserLoggedIn() {
        // Login state comes from the UserSessionManager instance for this context. The gated
        // buttons, pinned editing, saving and the pinned load all branch on this result.
        UserSessionManager sessionManager = UserSessionManager.getInstance(this);
        boolean isLoggedIn = sessionManager.isLoggedIn();
        Log.d(TAG, "检查用户登录状态: " + isLoggedIn);
        if (isLoggedIn) {
            Log.d(TAG, "用户ID: " + sessionManager.getUserId());
        }
        return isLoggedIn;
    }
    
    private void loadActivities() {
        // 在后台线程中执行网络请求
        new Thread(() -> {
            // Uses a plain thread with a blocking execute() rather than enqueue. The results are
            // moved to the main thread with runOnUiThread because views and the adapter are
            // touched there.
            try {
                // 调用API获取活动列表（获取前10个活动）
                ApiService apiService = ApiClient.getApiService();
                // Passes 1 and 10 straight to getActivities. Any exception thrown by execute() is
                // handled by the outer catch below.
                retrofit2.Response<List<ApiService.Activity>> response = apiService.getActivities(1, 10).execute();
                
                runOnUiThread(() -> {
                    try {
                        // HTTP errors and empty bodies lead to the failure toast. activityAdapter
                        // is checked because setupRecyclerView creates it only when the list view
                        // exists.
                        if (activityAdapter != null && response.isSuccessful() && response.body() != null) {
                            // 转换ApiService.Activity为新的Activity模型
                            List<ApiService.Activity> apiActivities = response.body();
                            List<Activity> convertedActivities = new ArrayList<>();
                            
                            for (ApiService.Activity apiActivity : apiActivities) {
                                // Activity here is the imported ApiService.Activity, so each item
                                // is rebuilt as a fresh object of the same type with a plain-text
                                // description added.
                                Activity activity = new Activity();
                                activity.setId(apiActivity.id);
                                activity.setTitle(apiActivity.title);
                                // The description below strips HTML with Html.fromHtml and keeps
                                // at most 100 characters. 250 characters of text give the first
                                // 100 plus "...", 60 characters are kept whole with no suffix, and
                                // null content gives the placeholder text.
                                activity.setContent(apiActivity.content);
                                // 截取描述前100个字符并去除HTML标签
                                activity.setDescription(apiActivity.content != null ? 
                                    Html.fromHtml(apiActivity.content).toString().substring(0, Math.min(100, Html.fromHtml(apiActivity.content).toString().length())) + 
                                    (Html.fromHtml(apiActivity.content).toString().length() > 100 ? "..." : "") : "暂无活动描述");
                                activity.setFeatured_image(apiActivity.featured_image);
                                activity.setDate(apiActivity.date);
                                activity.setAvailable_spots(apiActivity.available_spots);
                                activity.setTotal_spots(apiActivity.total_spots);
                                convertedActivities.add(activity);
                            }
                            
                            activityAdapter.updateActivities(convertedActivities);
                            Log.d(TAG, "加载活动列表成功，共" + apiActivities.size() + "个活动");
                        } else {
                            // response.message() is the HTTP reason phrase. It is only logged; the
                            // toast stays generic.
                            Log.e(TAG, "获取活动列表失败: " + response.message());
                            Toast.makeText(IndexActivity.this, "获取活动列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理活动列表响应时发生异常", e);
                    }
                });
            } catch (Exception e) {
                // Exceptions from the background thread are reported on the main thread so the
                // toast can be shown.
                runOnUiThread(() -> {
                    try {
                        Log.e(TAG, "获取活动列表失败", e);
                        Toast.makeText(IndexActivity.this, "网络错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.e(TAG, "处理活动列表失败时发生异常", ex);
                    }
                });
            }
        }).start();
    }
    
    /**
     * 执行搜索操作
     */
    private void performSearch() {
        try {
            // A missing field counts as an empty query. An empty query always reloads activities,
            // whatever searchMode is.
            String query = searchEditText != null ? searchEditText.getText().toString().trim() : "";
            if (!query.isEmpty()) {
                switch (searchMode) {
                    case SEARCH_MODE_ACTIVITY:
                        searchActivities(query);
                        break;
                    case SEARCH_MODE_POST:
                        searchPosts(query);
                        break;
                    case SEARCH_MODE_DELIVERY:
                        // Delivery mode does not search in place. It opens the delivery screen
                        // with the trimmed number in the "delivery_number" extra.
                        Toast.makeText(IndexActivity.this, "查询快递: " + query, Toast.LENGTH_SHORT).show();
                        // 启动快递查询页面
                        Intent deliveryQueryIntent = new Intent(IndexActivity.this, DeliveryQueryActivity.class);
                        deliveryQueryIntent.putExtra("delivery_number", query);
                        startActivity(deliveryQueryIntent);
                        break;
                }
            } else {
                // 如果搜索框为空，加载活动列表
                loadActivities();
            }
        } catch (Exception e) {
            Log.e(TAG, "执行搜索时发生异常", e);
        }
    }
    
    /**
     * 实时搜索操作
     */
    private void performRealTimeSearch(String query) {
        try {
            // Only activity and post modes act here; delivery mode ignores both typed and empty
            // text.
            if (!query.isEmpty()) {
                if (searchMode == SEARCH_MODE_ACTIVITY) {
                    searchActivities(query);
                } else if (searchMode == SEARCH_MODE_POST) {
                    searchPosts(query);
                }
            } else {
                // 如果搜索框为空，加载默认内容
                if (searchMode == SEARCH_MODE_ACTIVITY) {
                    loadActivities();
                } else if (searchMode == SEARCH_MODE_POST) {
                    loadPosts();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "执行实时搜索时发生异常", e);
        }
    }
    
    /**
     * 搜索活动
     */
    private void searchActivities(String query) {
        try {
            Retrofit retrofit = ApiClient.getClient();
            ApiService apiService = retrofit.create(ApiService.class);
            
            Call<List<ApiService.Activity>> call = apiService.searchActivities(query);
            // Asynchronous and never cancelled, so with live search several requests can be in
            // flight, and whichever response arrives last decides what the list shows.
            call.enqueue(new Callback<List<ApiService.Activity>>() {
                @Override
                public void onResponse(Call<List<ApiService.Activity>> call, Response<List<ApiService.Activity>> response) {
                    try {
                        // Results replace the activity list in the same form loadActivities uses.
                        if (activityAdapter != null && response.isSuccessful() && response.body() != null) {
                            // 转换ApiService.Activity为新的Activity模型
                            List<ApiService.Activity> apiActivities = response.body();
                            List<Activity> convertedActivities = new ArrayList<>();
                            
                            for (ApiService.Activity apiActivity : apiActivities) {
                                Activity activity = new Activity();
                                activity.setId(apiActivity.id);
                                activity.setTitle(apiActivity.title);
                                // The description rule is the same as in loadActivities: plain
                                // text cut to 100 characters, "..." when longer, and a placeholder
                                // for null content.
                                activity.setContent(apiActivity.content);
                                // 截取描述前100个字符并去除HTML标签
                                activity.setDescription(apiActivity.content != null ? 
                                    Html.fromHtml(apiActivity.content).toString().substring(0, Math.min(100, Html.fromHtml(apiActivity.content).toString().length())) + 
                                    (Html.fromHtml(apiActivity.content).toString().length() > 100 ? "..." : "") : "暂无活动描述");
                                activity.setFeatured_image(apiActivity.featured_image);
                                activity.setDate(apiActivity.date);
                                activity.setAvailable_spots(apiActivity.available_spots);
                                activity.setTotal_spots(apiActivity.total_spots);
                                convertedActivities.add(activity);
                            }
                            
                            activityAdapter.updateActivities(convertedActivities);
                            Log.d(TAG, "搜索活动成功，共" + apiActivities.size() + "个活动");
                        } else {
                            Log.e(TAG, "搜索活动失败: " + response.message());
                            Toast.makeText(IndexActivity.this, "搜索活动失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理搜索活动响应时发生异常", e);
                    }
                }
    
                @Override
                public void onFailure(Call<List<ApiService.Activity>> call, Throwable t) {
                    try {
                        Log.e(TAG, "搜索活动失败", t);
                        Toast.makeText(IndexActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e(TAG, "处理搜索活动失败时发生异常", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "搜索活动时发生异常", e);
        }
    }
    
    /**
     * 搜索文章
     */
    private void searchPosts(String query) {
        try {
            // 使用ApiClient获取搜索文章服务
            ApiService apiService = ApiClient.getWordpressPostsApiService();
            
            // 调用searchWordPressPosts方法搜索文章
            Call<List<ApiService.WordPressPost>> call = apiService.searchWordPressPosts(query);
            // As with activities, overlapping queries are not cancelled, and the latest response
            // to arrive replaces the posts.
            call.enqueue(new Callback<List<ApiService.WordPressPost>>() {
                @Override
                public void onResponse(Call<List<ApiService.WordPressPost>> call, Response<List<ApiService.WordPressPost>> response) {
                    try {
                        // An empty successful result still goes through updatePostsList, which
                        // then shows the "no posts" toast.
                        if (response.isSuccessful() && response.body() != null) {
                            Log.d(TAG, "搜索文章成功，共" + response.body().size() + "篇文章");
                            updatePostsList(response.body());
                        } else {
                            Log.e(TAG, "搜索文章失败: " + response.message() + ", code: " + response.code());
                            Toast.makeText(IndexActivity.this, "搜索文章失败: " + response.message() + " code:" + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理搜索文章响应时发生异常", e);
                    }
                }
                
                @Override
                public void onFailure(Call<List<ApiService.WordPressPost>> call, Throwable t) {
                    try {
                        Log.e(TAG, "搜索文章失败", t);
                        Toast.makeText(IndexActivity.this, "网络错误，请检查网络连接或稍后重试: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e(TAG, "处理搜索文章失败时发生异常", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "搜索文章时发生异常", e);
        }
    }
    
    /**
     * 显示下拉菜单
     */
    private void showDropdownMenu() {
        try {
            if (searchButton != null) {
                // A new menu is built and anchored to the search button on every press.
                PopupMenu popupMenu = new PopupMenu(this, searchButton);
                popupMenu.getMenuInflater().inflate(R.menu.search_dropdown_menu, popupMenu.getMenu());
                
                // 设置当前选中的菜单项
                switch (searchMode) {
                    // Each of the three ids must exist in search_dropdown_menu, since findItem
                    // returns null for a missing one.
                    case SEARCH_MODE_ACTIVITY:
                        popupMenu.getMenu().findItem(R.id.menu_activity_search).setChecked(true);
                        break;
                    case SEARCH_MODE_POST:
                        popupMenu.getMenu().findItem(R.id.menu_post_search).setChecked(true);
                        break;
                    case SEARCH_MODE_DELIVERY:
                        popupMenu.getMenu().findItem(R.id.menu_delivery_search).setChecked(true);
                        break;
                }
                
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        // Choosing a mode also updates the hint and runs performSearch again. With
                        // an empty box that reloads the activity list even in post or delivery
                        // mode; with text in delivery mode it opens the delivery screen straight
                        // away.
                        if (itemId == R.id.menu_activity_search) {
                            searchMode = SEARCH_MODE_ACTIVITY;
                            if (searchEditText != null) {
                                searchEditText.setHint("搜索活动");
                            }
                            performSearch(); // 重新执行搜索
                            return true;
                        } else if (itemId == R.id.menu_post_search) {
                            searchMode = SEARCH_MODE_POST;
                            if (searchEditText != null) {
                                searchEditText.setHint("搜索文章");
                            }
                            performSearch(); // 重新执行搜索
                            return true;
                        } else if (itemId == R.id.menu_delivery_search) {
                            searchMode = SEARCH_MODE_DELIVERY;
                            if (searchEditText != null) {
                                searchEditText.setHint("请输入快递单号");
                            }
                            performSearch(); // 重新执行搜索
                            return true;
                        }
                        return false;
                    }
                });
                
                popupMenu.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "显示下拉菜单时发生异常", e);
        }
    }
    
    /**
     * 加载文章部分（分类和文章）
     */
    private void loadPostsSection() {
        // Categories and posts are requested side by side; the post request does not wait for
        // categories.
        try {
            // 加载文章分类
            loadCategories();
            // 加载默认文章列表
            loadPosts();
        } catch (Exception e) {
            Log.e(TAG, "加载文章部分时发生异常", e);
        }
    }
    
    /**
     * 加载文章分类
     */
    private void loadCategories() {
        try {
            // 使用getEnabledWordPressCategories方法获取文章分类
            ApiService categoryService = ApiClient.getWordpressPostsApiService();
            Call<List<ApiService.WordPressCategory>> call = categoryService.getEnabledWordPressCategories();
            call.enqueue(new Callback<List<ApiService.WordPressCategory>>() {
                @Override
                public void onResponse(Call<List<ApiService.WordPressCategory>> call, Response<List<ApiService.WordPressCategory>> response) {
                    try {
                        // The container is rebuilt from scratch: an "all" button first, then one
                        // button per category in response order.
                        if (categoriesContainer != null && response.isSuccessful() && response.body() != null) {
                            Log.d(TAG, "加载文章分类成功，共" + response.body().size() + "个分类");
                            // 清空现有分类
                            categoriesContainer.removeAllViews();
                            
                            // 添加"全部"按钮
                            Button allButton = new Button(IndexActivity.this);
                            allButton.setText("全部");
                            // Tag 0 is the "all" marker, which loadPostsByCategory maps to the
                            // unfiltered post list; a real category with id 0 would be treated the
                            // same way.
                            allButton.setTag(0);
                            allButton.setBackgroundResource(R.drawable.category_normal_background);
                            allButton.setTextColor(getResources().getColor(R.color.black));
                            allButton.setTextSize(14);
                            // Padding and margins are in pixels and the text size is in sp, the
                            // default units of these setters.
                            allButton.setPadding(8, 10, 8, 10);
                            allButton.setMinHeight(0);
                            allButton.setMinimumHeight(0);
                            
                            LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            allParams.setMargins(0, 0, 8, 0);
                            allButton.setLayoutParams(allParams);
                            
                            allButton.setOnClickListener(v -> loadPostsByCategory(0));
                            categoriesContainer.addView(allButton);
                            
                            // 添加分类按钮
                            for (ApiService.WordPressCategory category : response.body()) {
                                Button categoryButton = new Button(IndexActivity.this);
                                // The label joins name and count: a category named News with count
                                // 12 shows "News(12)".
                                categoryButton.setText(category.name + "(" + category.count + ")");
                                categoryButton.setTag(category.id);
                                categoryButton.setBackgroundResource(R.drawable.category_normal_background);
                                categoryButton.setTextColor(getResources().getColor(R.color.black));
                                categoryButton.setTextSize(14);
                                categoryButton.setPadding(8, 10, 8, 10);
                                categoryButton.setMinHeight(0);
                                categoryButton.setMinimumHeight(0);
                                
                                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                buttonParams.setMargins(0, 0, 8, 0);
                                categoryButton.setLayoutParams(buttonParams);
                                
                                // Reads the id back from the tag at click time. The cast needs the
                                // tag to be an Integer, as set from category.id above.
                                categoryButton.setOnClickListener(v -> loadPostsByCategory((int) categoryButton.getTag()));
                                categoriesContainer.addView(categoryButton);
                            }
                        } else {
                            // On an HTTP error or an empty body, loadPosts is called again, on top
                            // of the request loadPostsSection already made.
                            Log.e(TAG, "获取文章分类失败: " + response.message() + ", code: " + response.code());
                            Toast.makeText(IndexActivity.this, "获取文章分类失败: " + response.message(), Toast.LENGTH_SHORT).show();
                            // 分类加载失败不影响文章加载
                            loadPosts();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理文章分类响应时发生异常", e);
                    }
                }
                
                @Override
                public void onFailure(Call<List<ApiService.WordPressCategory>> call, Throwable t) {
                    try {
                        // Same fallback when the network request fails.
                        Log.e(TAG, "获取文章分类失败", t);
                        Toast.makeText(IndexActivity.this, "网络错误，无法获取文章分类，请检查网络连接或稍后重试: " + t.getMessage(), Toast.LENGTH_LONG).show();
                        // 分类加载失败不影响文章加载
                         loadPosts();
                    } catch (Exception e) {
                        Log.e(TAG, "处理文章分类失败时发生异常", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "加载文章分类时发生异常", e);
        }
    }
    
    /**
     * 加载文章列表
     */
    private void loadPosts() {
        try {
            // Unfiltered list, the same request the "all" category makes. It is used at startup,
            // for an empty box in post mode, and as the fallback when categories or a category's
            // posts fail to load.
            ApiService apiService = ApiClient.getWordpressPostsApiService();
            
            Call<List<ApiService.WordPressPost>> call = apiService.getWordPressPosts();
            call.enqueue(new Callback<List<ApiService.WordPressPost>>() {
                @Override
                public void onResponse(Call<List<ApiService.WordPressPost>> call, Response<List<ApiService.WordPressPost>> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            Log.d(TAG, "加载文章列表成功，共" + response.body().size() + "篇文章");
                            updatePostsList(response.body());
                        } else {
                            Log.e(TAG, "获取文章列表失败: " + response.message() + ", code: " + response.code());
                            Toast.makeText(IndexActivity.this, "获取文章列表失败: " + response.message() + " code:" + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理文章列表响应时发生异常", e);
                    }
                }
    
                @Override
                public void onFailure(Call<List<ApiService.WordPressPost>> call, Throwable t) {
                    try {
                        Log.e(TAG, "获取文章列表失败", t);
                        Toast.makeText(IndexActivity.this, "网络错误，请检查网络连接或稍后重试: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e(TAG, "处理文章列表失败时发生异常", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "加载文章时发生异常", e);
        }
    }
    
    /**
     * 更新文章列表UI
     */
    private void updatePostsList(List<ApiService.WordPressPost> posts) {
        try {
            // Without the adapter, which exists only when the posts view does, the results are
            // dropped.
            if (postsData != null && postsAdapter != null) {
                // Clears and refills the list the adapter was built with, then notifies it in
                // full. There is no diffing, so each load redraws every row.
                postsData.clear();
                postsData.addAll(posts);
                postsAdapter.notifyDataSetChanged();
                
                // 如果没有文章，显示提示信息
                if (posts.isEmpty()) {
                    // The toast comes after the notify, so the list is already empty on screen
                    // when it appears.
                    Toast.makeText(IndexActivity.this, "暂无文章", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "更新文章列表UI时发生异常", e);
        }
    }
    
    /**
     * 按分类加载文章
     */
    private void loadPostsByCategory(int categoryId) {
        try {
            ApiService apiService = ApiClient.getWordpressPostsApiService();
            
            Call<List<ApiService.WordPressPost>> call;
            // Id 0 selects the unfiltered request; any other value is sent as the category filter.
            if (categoryId == 0) {
                // 全部分类，加载默认文章
                call = apiService.getWordPressPosts();
            } else {
                // 按分类加载文章
                call = apiService.getWordPressPostsByCategory(categoryId);
            }
            
            // Both branches above assign the call from the service, so this check matters only if
            // the service returns null.
            if (call != null) {
                call.enqueue(new Callback<List<ApiService.WordPressPost>>() {
                    @Override
                    public void onResponse(Call<List<ApiService.WordPressPost>> call, Response<List<ApiService.WordPressPost>> response) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                Log.d(TAG, "加载分类" + categoryId + "文章列表成功，共" + response.body().size() + "篇文章");
                                updatePostsList(response.body());
                            } else {
                                // Unlike the network-failure branch, an HTTP error here falls back
                                // to the default list without a toast.
                                Log.e(TAG, "获取分类文章列表失败: " + response.message() + ", code: " + response.code());
                                // 加载失败时显示默认文章
                                loadPosts();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "处理分类文章响应时发生异常", e);
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<List<ApiService.WordPressPost>> call, Throwable t) {
                        try {
                            Log.e(TAG, "获取分类文章列表失败", t);
                            Toast.makeText(IndexActivity.this, "网络错误，请检查网络连接或稍后重试: " + t.getMessage(), Toast.LENGTH_LONG).show();
                            // 加载失败时显示默认文章
                             loadPosts();
                        } catch (Exception e) {
                            Log.e(TAG, "处理分类文章失败时发生异常", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "按分类加载文章时发生异常", e);
        }
    }
    
    /**
     * 加载底部信息
     */
    private void loadFooterInfo() {
        try {
            // The footer uses its own service. The container is made visible on success, on HTTP
            // error and on network failure alike.
            Call<ApiService.FooterInfo> call = ApiClient.getFooterInfoApiService().getFooterInfo();
            
            call.enqueue(new Callback<ApiService.FooterInfo>() {
                @Override
                public void onResponse(Call<ApiService.FooterInfo> call, Response<ApiService.FooterInfo> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            ApiService.FooterInfo footerInfo = response.body();
                            
                            // 设置版权信息
                            if (footerCopyright != null) {
                                // Each text field follows the same rule: null or empty hides its
                                // view; otherwise the text is parsed as HTML and shown.
                                if (footerInfo.copyright != null && !footerInfo.copyright.isEmpty()) {
                                    try {
                                        // 支持HTML解析版权信息
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                            // On API 24 and later, FROM_HTML_MODE_LEGACY gives the
                                            // same result as the one-argument fromHtml used on
                                            // older versions.
                                            footerCopyright.setText(android.text.Html.fromHtml(footerInfo.copyright, android.text.Html.FROM_HTML_MODE_LEGACY));
                                        } else {
                                            footerCopyright.setText(android.text.Html.fromHtml(footerInfo.copyright));
                                        }
                                    } catch (Exception e) {
                                        // If parsing throws, the raw markup is shown rather than
                                        // leaving the view empty.
                                        footerCopyright.setText(footerInfo.copyright);
                                        Log.w(TAG, "解析copyright HTML时出错: " + e.getMessage());
                                    }
                                    footerCopyright.setVisibility(View.VISIBLE);
                                } else {
                                    footerCopyright.setVisibility(View.GONE);
                                }
                            }
                            
                            // 设置备案信息
                            if (footerIcp != null) {
                                if (footerInfo.icp != null && !footerInfo.icp.isEmpty()) {
                                    try {
                                        // 支持HTML解析备案信息
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                            footerIcp.setText(android.text.Html.fromHtml(footerInfo.icp, android.text.Html.FROM_HTML_MODE_LEGACY));
                                        } else {
                                            footerIcp.setText(android.text.Html.fromHtml(footerInfo.icp));
                                        }
                                    } catch (Exception e) {
                                        footerIcp.setText(footerInfo.icp);
                                        Log.w(TAG, "解析icp HTML时出错: " + e.getMessage());
                                    }
                                    footerIcp.setVisibility(View.VISIBLE);
                                } else {
                                    footerIcp.setVisibility(View.GONE);
                                }
                            }
                            
                            // 设置联系方式（支持HTML格式）
                            if (footerContact != null) {
                                if (footerInfo.contact != null && !footerInfo.contact.isEmpty()) {
                                    try {
                                        // 使用Android的Html类解析包含HTML标签的联系信息
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                            footerContact.setText(android.text.Html.fromHtml(footerInfo.contact, android.text.Html.FROM_HTML_MODE_LEGACY));
                                        } else {
                                            footerContact.setText(android.text.Html.fromHtml(footerInfo.contact));
                                        }
                                    } catch (Exception e) {
                                        // 如果HTML解析出错，则直接显示原始文本
                                        footerContact.setText(footerInfo.contact);
                                        Log.w(TAG, "解析contact HTML时出错: " + e.getMessage());
                                    }
                                    footerContact.setVisibility(View.VISIBLE);
                                } else {
                                    footerContact.setVisibility(View.GONE);
                                }
                            }
                            
                            // 设置自定义链接（支持HTML格式）
                            if (footerCustomLinks != null) {
                                // An empty or missing link list hides the view.
                                if (footerInfo.custom_links != null && !footerInfo.custom_links.isEmpty()) {
                                    StringBuilder linksBuilder = new StringBuilder();
                                    for (int i = 0; i < footerInfo.custom_links.size(); i++) {
                                        if (i > 0) linksBuilder.append(" | ");
                                        // Links are joined into anchor markup separated by " | ".
                                        // Two links give <a href="URL1">TEXT1</a> | <a
                                        // href="URL2">TEXT2</a>, with url and text inserted
                                        // unchanged.
                                        linksBuilder.append("<a href=\"").append(footerInfo.custom_links.get(i).url).append("\">")
                                                   .append(footerInfo.custom_links.get(i).text).append("</a>");
                                    }
                                    // 使用Android的Html类解析包含HTML标签的自定义链接
                                    try {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                            footerCustomLinks.setText(android.text.Html.fromHtml(linksBuilder.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
                                        } else {
                                            footerCustomLinks.setText(android.text.Html.fromHtml(linksBuilder.toString()));
                                        }
                                    } catch (Exception e) {
                                        // 如果HTML解析出错，则直接显示原始文本
                                        footerCustomLinks.setText(linksBuilder.toString());
                                        Log.w(TAG, "解析custom_links HTML时出错: " + e.getMessage());
                                    }
                                    footerCustomLinks.setVisibility(View.VISIBLE);
                                } else {
                                    footerCustomLinks.setVisibility(View.GONE);
                                }
                            }
                            
                            // 显示底部信息容器
                            if (footerContainer != null) {
                                // The container is shown even when some or all of the fields are
                                // hidden.
                                footerContainer.setVisibility(View.VISIBLE);
                            }
                            
                            Log.d(TAG, "成功加载底部信息: copyright=" + footerInfo.copyright + ", icp=" + footerInfo.icp + 
                                  ", contact=" + footerInfo.contact + ", custom_links_size=" + (footerInfo.custom_links != null ? footerInfo.custom_links.size() : 0));
                        } else {
                            // HTTP errors are only logged; unlike onFailure, there is no toast.
                            Log.e(TAG, "获取底部信息失败: " + response.message());
                            // 即使获取失败也显示底部容器
                            if (footerContainer != null) {
                                footerContainer.setVisibility(View.VISIBLE);  
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理底部信息响应时发生异常", e);
                    }
                }
                
                @Override
                public void onFailure(Call<ApiService.FooterInfo> call, Throwable t) {
                    try {
                        Log.e(TAG, "获取底部信息失败", t);
                        Toast.makeText(IndexActivity.this, "获取底部信息失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        
                        // 即使获取失败也显示底部容器
                        if (footerContainer != null) {
                            footerContainer.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理底部信息失败时发生异常", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "加载底部信息时发生异常", e);
        }
    }
    
    /**
     * The three buttons must be non-null. A missing one throws here, and initViews, which calls
     * this inside its try block, logs the exception.
     */
    private void setupPinnedFeaturesClickListeners() {
        // 编辑固定功能按钮
        editPinnedFeaturesButton.setOnClickListener(v -> {
            // Editing requires login. When the user is signed out the editor never opens, though
            // pinned tiles from local storage are still shown.
            Log.d(TAG, "点击编辑固定功能按钮");
            // 检查用户是否已登录
            if (!isUserLoggedIn()) {
                Log.d(TAG, "用户未登录，提示登录");
                Toast.makeText(this, "请先登录再编辑固定功能", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d(TAG, "用户已登录，切换编辑模式");
            togglePinnedFeatureEditor();
        });
        
        // 取消编辑按钮
        cancelEditPinnedFeaturesButton.setOnClickListener(v -> {
            // Cancelling only hides the editor. The working copy is rebuilt on the next open, so
            // unsaved changes are lost.
            cancelPinnedFeatureEdit();
        });
        
        // 保存按钮
        savePinnedFeaturesButton.setOnClickListener(v -> {
            Log.d(TAG, "点击保存固定功能按钮");
            savePinnedFeatures();
        });
    }
    
    private void togglePinnedFeatureEditor() {
        // The same button opens the editor and, relabelled "完成", closes it. Closing this way does
        // not save; it behaves like cancel.
        isEditingPinnedFeatures = !isEditingPinnedFeatures;
        
        if (isEditingPinnedFeatures) {
            // 显示编辑器
            editPinnedFeaturesButton.setText("完成");
            pinnedFeaturesDisplay.setVisibility(View.GONE);
            // Opening rebuilds the catalog grid and reseeds the working copy from the committed
            // list every time.
            pinnedFeaturesEditor.setVisibility(View.VISIBLE);
            
            // 加载所有可用功能到编辑器
            loadAllFeatures();
        } else {
            // 隐藏编辑器
            editPinnedFeaturesButton.setText("编辑");
            // Hiding the editor here leaves selectedFeatures as it is; only savePinnedFeatures
            // copies it into pinnedFeatures.
            pinnedFeaturesEditor.setVisibility(View.GONE);
            pinnedFeaturesDisplay.setVisibility(View.VISIBLE);
        }
    }
    
    private void cancelPinnedFeatureEdit() {
        // Returns to display mode exactly as the closing branch of the toggle does.
        isEditingPinnedFeatures = false;
        editPinnedFeaturesButton.setText("编辑");
        pinnedFeaturesEditor.setVisibility(View.GONE);
        pinnedFeaturesDisplay.setVisibility(View.VISIBLE);
    }
    
    private void loadAllFeatures() {
        // 清空编辑器网格
        allFeaturesGrid.removeAllViews();
        // Both the views and the catalog list are cleared, so reopening does not duplicate
        // entries.
        allFeatures.clear();
        
        // 添加所有可选择的功能
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            // Double-brace initialization makes each entry an anonymous subclass of PinnedFeature.
            // Selections are copied into plain PinnedFeature objects before they are stored, which
            // matters for Gson, whose defaults skip anonymous classes when serializing.
            id = 4; title = "证件照制作"; activityClass = "IdPhotoActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 5; title = "电子画板"; activityClass = "DrawingBoardActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 6; title = "快递查询"; activityClass = "DeliveryQueryActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 8; title = "海报制作"; activityClass = "PosterActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 9; title = "照片打印"; activityClass = "PhotoPrintActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 11; title = "图片处理"; activityClass = "ImageProcessingActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 12; title = "工具箱"; activityClass = "ToolboxActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 13; title = "视频编辑"; activityClass = "VideoEditActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 14; title = "图片压缩"; activityClass = "ImageCompressionActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 16; title = "记账本"; activityClass = "AccountingActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 17; title = "日历"; activityClass = "CalendarActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 18; title = "二维码生成"; activityClass = "QrCodeActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 19; title = "九宫格图片"; activityClass = "ImageGridActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 21; title = "云存储同步"; activityClass = "CloudStorageListActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 22; title = "专业相机"; activityClass = "CameraActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 23; title = "剪贴板"; activityClass = "ClipboardActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 27; title = "日记本"; activityClass = "DiaryActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            // The catalog holds 20 entries. Compared with the 18 recommendation candidates it
            // lacks id 20 and adds ids 24, 25 and 26. Ids must stay unique because selection is
            // tracked by id.
            id = 24; title = "应用中心"; activityClass = "MirrorSiteActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 25; title = "吾侪汉文"; activityClass = "BelvilorHanwenActivity"; icon = "";
        }});
        allFeatures.add(new PinnedFeatureService.PinnedFeature() {{
            id = 26; title = "计算器"; activityClass = "CalculatorActivity"; icon = "";
        }});
        
        // 复制当前已固定的功能到临时列表
        selectedFeatures.clear();
        // Copies are taken, so toggling in the editor does not alter the committed list before
        // save. A committed item with no catalog entry, for example one from the server, stays
        // selected but has no button to deselect it.
        for (PinnedFeatureService.PinnedFeature pinnedFeature : pinnedFeatures) {
            PinnedFeatureService.PinnedFeature copy = new PinnedFeatureService.PinnedFeature();
            copy.id = pinnedFeature.id;
            copy.title = pinnedFeature.title;
            copy.activityClass = pinnedFeature.activityClass;
            copy.icon = pinnedFeature.icon;
            selectedFeatures.add(copy);
        }
        
        // 更新UI
        for (PinnedFeatureService.PinnedFeature feature : allFeatures) {
            // A null parent drops the item root's layout_ attributes; the GridLayout params set
            // below take their place.
            View featureView = getLayoutInflater().inflate(R.layout.item_feature_option, null);
            
            // 设置功能名称
            Button titleButton = featureView.findViewById(R.id.feature_title);
            titleButton.setText(feature.title);
            
            // 设置GridLayout参数，让按钮平分空间
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Zero width with a column weight of 1 makes the columns share the row width equally;
            // the column count comes from the grid itself.
            params.width = 0; // 设置为0，通过weight让它们平分空间
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); // 每个按钮占1个单位权重
            params.setMargins(4, 4, 4, 4); // 为按钮之间添加一些边距
            params.setGravity(Gravity.FILL); // 让按钮填充分配的空间
            // The initial highlight follows the working copy, so an id that is already pinned
            // starts out selected.
            featureView.setLayoutParams(params);
            
            // 设置按钮的选中状态
            titleButton.setSelected(isSelectedFeature(feature.id));
            
            // 设置点击事件
            int currentFeatureId = feature.id;
            // feature and currentFeatureId are captured per iteration, so each button toggles its
            // own entry.
            titleButton.setOnClickListener(v -> {
                boolean currentlySelected = isSelectedFeature(currentFeatureId);
                
                // 限制最多选择10个功能
                if (!currentlySelected && selectedFeatures.size() >= 10) {
                    // The limit is checked before toggling, so an 11th add is refused with a
                    // single toast here. With 10 selected, tapping a selected item still removes
                    // it, while tapping an unselected one only shows the toast.
                    Toast.makeText(this, "最多只能固定10个功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // Selection is read again after the toggle rather than negated, so the highlight
                // and the toast follow the actual contents of selectedFeatures.
                toggleFeatureSelection(feature);
                boolean newSelected = isSelectedFeature(currentFeatureId);
                titleButton.setSelected(newSelected);
                
                // 显示操作结果的Toast提示
                if (!currentlySelected && newSelected) {
                    // Posting defers the toast until the click handling on the main thread has
                    // finished.
                    titleButton.post(() -> {
                        Toast.makeText(this, "已添加 \"" + feature.title + "\" 到固定功能", Toast.LENGTH_SHORT).show();
                    });
                } else if (currentlySelected && !newSelected) {
                    titleButton.post(() -> {
                        Toast.makeText(this, "已从固定功能移除 \"" + feature.title + "\"", Toast.LENGTH_SHORT).show();
                    });
                }
            });
            
            // 直接添加到GridLayout
            allFeaturesGrid.addView(featureView);
        }
        
        // 刷新GridLayout以确保所有子View都已正确测量和布局
        allFeaturesGrid.requestLayout();
    }
    
    private boolean isSelectedFeature(int featureId) {
        // Membership is decided by id only; title and class name are not compared.
        for (PinnedFeatureService.PinnedFeature feature : selectedFeatures) {
            if (feature.id == featureId) {
                return true;
            }
        }
        return false;
    }
    
    private void toggleFeatureSelection(PinnedFeatureService.PinnedFeature feature) {
        // Removes the first entry with this id. An id added through this method appears at most
        // once, because it checks membership before adding.
        if (isSelectedFeature(feature.id)) {
            // 如果已选中，则取消选中
            Iterator<PinnedFeatureService.PinnedFeature> iterator = selectedFeatures.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().id == feature.id) {
                    iterator.remove();
                    break;
                }
            }
        } else {
            // 如果未选中，则添加到已选列表（限制最多10个）
            if (selectedFeatures.size() < 10) {
                // 创建一个副本而不是直接引用
                PinnedFeatureService.PinnedFeature featureCopy = new PinnedFeatureService.PinnedFeature();
                // Stores a copy rather than the catalog object, which keeps the anonymous catalog
                // instances out of the lists that get saved.
                featureCopy.id = feature.id;
                featureCopy.title = feature.title;
                featureCopy.activityClass = feature.activityClass;
                featureCopy.icon = feature.icon;
                selectedFeatures.add(featureCopy);
            } else {
                // Not reached from the editor's click handler, which refuses the add before
                // calling this method.
                Toast.makeText(this, "最多只能固定10个功能", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void savePinnedFeatures() {
        // Login is checked again here, so a session that ended while the editor was open cannot
        // save.
        try {
            // 检查用户是否已登录
            if (!isUserLoggedIn()) {
                Toast.makeText(this, "请先登录再保存固定功能", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 更新固定功能列表
            pinnedFeatures.clear();
            // The committed list is replaced with copies of the working copy, written locally,
            // sent to the server and then drawn. The local write does not depend on the server
            // reply, which arrives later.
            for (PinnedFeatureService.PinnedFeature feature : selectedFeatures) {
                // 创建功能副本
                PinnedFeatureService.PinnedFeature featureCopy = new PinnedFeatureService.PinnedFeature();
                featureCopy.id = feature.id;
                featureCopy.title = feature.title;
                featureCopy.activityClass = feature.activityClass;
                featureCopy.icon = feature.icon;
                pinnedFeatures.add(featureCopy);
            }
            
            // 保存到本地存储
            saveLocalPinnedFeatures(pinnedFeatures);
            
            // 同步到服务器
            savePinnedFeaturesToServer();
            
            // 更新UI
            updatePinnedFeaturesUI();
            
            // 退出编辑模式
            isEditingPinnedFeatures = false;
            // Leaves edit mode the same way cancel does. The toast below reports the local save;
            // the server result brings its own toast later.
            editPinnedFeaturesButton.setText("编辑");
            pinnedFeaturesEditor.setVisibility(View.GONE);
            pinnedFeaturesDisplay.setVisibility(View.VISIBLE);
            
            Toast.makeText(this, "固定功能已保存", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "保存固定功能时发生异常", e);
            Toast.makeText(this, "保存固定功能失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void savePinnedFeaturesToServer() {
        // Checked once more; when the user is signed out, nothing is sent.
        if (!isUserLoggedIn()) {
            Log.d(TAG, "保存固定功能失败：用户未登录");
            runOnUiThread(() -> Toast.makeText(this, "请先登录再保存固定功能", Toast.LENGTH_SHORT).show());
            return;
        }
        
        Log.d(TAG, "准备保存固定功能: " + selectedFeatures.size() + " 个功能");
        for (PinnedFeatureService.PinnedFeature feature : selectedFeatures) {
            Log.d(TAG, "功能详情 - ID: " + feature.id + ", 标题: " + feature.title + ", 类名: " + feature.activityClass);
        }
        
        // Sends selectedFeatures, which at this point holds the same entries as pinnedFeatures
        // because savePinnedFeatures has just copied them.
        Call<PinnedFeatureService.SavePinnedFeaturesResponse> call = ApiClient.getPinnedFeaturesService().savePinnedFeatures(selectedFeatures);
        Log.d(TAG, "发送保存固定功能请求到: " + call.request().url().toString());
        
        call.enqueue(new Callback<PinnedFeatureService.SavePinnedFeaturesResponse>() {
            @Override
            public void onResponse(Call<PinnedFeatureService.SavePinnedFeaturesResponse> call, Response<PinnedFeatureService.SavePinnedFeaturesResponse> response) {
                Log.d(TAG, "收到保存固定功能响应: " + response.code() + ", URL: " + call.request().url().toString());
                // A 2xx response still counts as a failure unless the body's status is exactly
                // "success"; in that case the body's message goes into the toast.
                if (response.isSuccessful() && response.body() != null) {
                    PinnedFeatureService.SavePinnedFeaturesResponse body = response.body();
                    Log.d(TAG, "响应内容 - 状态: " + body.getStatus() + ", 消息: " + body.getMessage());
                    if ("success".equals(body.getStatus())) {
                        Log.d(TAG, "固定功能保存成功: " + body.getMessage());
                        runOnUiThread(() -> Toast.makeText(IndexActivity.this, "固定功能已同步到服务器", Toast.LENGTH_SHORT).show());
                    } else {
                        Log.e(TAG, "服务器返回错误: " + body.getMessage());
                        runOnUiThread(() -> Toast.makeText(IndexActivity.this, "保存失败: " + body.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // errorBody().string() reads the error body and can throw IOException; in that
                    // case only the response code is logged.
                    try {
                        Log.e(TAG, "保存固定功能失败，响应码: " + response.code() + 
                              ", 错误信息: " + (response.errorBody() != null ? response.errorBody().string() : "无错误详情"));
                    } catch (IOException e) {
                        Log.e(TAG, "保存固定功能失败，响应码: " + response.code());
                    }
                    runOnUiThread(() -> Toast.makeText(IndexActivity.this, "网络请求失败，响应码: " + response.code(), Toast.LENGTH_SHORT).show());
                }
            }
            
            @Override
            public void onFailure(Call<PinnedFeatureService.SavePinnedFeaturesResponse> call, Throwable t) {
                // A network failure leaves the local save in place; only a toast reports it.
                Log.e(TAG, "保存固定功能时网络错误: " + t.getMessage() + ", URL: " + call.request().url().toString(), t);
                runOnUiThread(() -> Toast.makeText(IndexActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }
    
    private void loadPinnedFeaturesFromServer() {
        // Signed-out users get the list stored on this device, so pins saved earlier still show.
        if (!isUserLoggedIn()) {
            Log.d(TAG, "用户未登录，加载本地固定功能");
            // 未登录时也加载本地固定功能
            loadLocalPinnedFeatures();
            return;
        }
        
        Log.d(TAG, "准备从服务器加载固定功能");
        // When this call completes, the server list replaces the committed one. An editor that is
        // open at that moment keeps its own working copy.
        Call<List<PinnedFeatureService.PinnedFeature>> call = ApiClient.getPinnedFeaturesService().getPinnedFeatures();
        Log.d(TAG, "发送加载固定功能请求到: " + call.request().url().toString());
        
        call.enqueue(new Callback<List<PinnedFeatureService.PinnedFeature>>() {
            @Override
            public void onResponse(Call<List<PinnedFeatureService.PinnedFeature>> call, Response<List<PinnedFeatureService.PinnedFeature>> response) {
                Log.d(TAG, "收到加载固定功能响应: " + response.code() + ", URL: " + call.request().url().toString());
                // An empty list from the server is accepted and clears all pins, both in memory
                // and in local storage.
                if (response.isSuccessful() && response.body() != null) {
                    List<PinnedFeatureService.PinnedFeature> serverFeatures = response.body();
                    Log.d(TAG, "从服务器加载固定功能成功，共" + serverFeatures.size() + "个功能");
                    
                    // 打印服务器返回的功能详情
                    for (PinnedFeatureService.PinnedFeature feature : serverFeatures) {
                        Log.d(TAG, "功能详情 - ID: " + feature.id + ", 标题: " + feature.title + ", 类名: " + feature.activityClass);
                    }
                    
                    // 更新本地固定功能列表（替换而不是添加）
                    pinnedFeatures.clear();
                    // Copies into plain objects before storing, as the other code that writes
                    // pinnedFeatures does.
                    for (PinnedFeatureService.PinnedFeature serverFeature : serverFeatures) {
                        // 创建副本避免引用问题
                        PinnedFeatureService.PinnedFeature featureCopy = new PinnedFeatureService.PinnedFeature();
                        featureCopy.id = serverFeature.id;
                        featureCopy.title = serverFeature.title;
                        featureCopy.activityClass = serverFeature.activityClass;
                        featureCopy.icon = serverFeature.icon;
                        pinnedFeatures.add(featureCopy);
                    }
                    
                    // 保存到本地存储
                    saveLocalPinnedFeatures(pinnedFeatures);
                    
                    // 更新UI（无论当前是什么视图状态）
                    runOnUiThread(() -> updatePinnedFeaturesUI());
                    // This branch and the failure branches both redraw the grid, so the display
                    // follows pinnedFeatures after any completed load.
                    Log.d(TAG, "从服务器加载固定功能成功，共" + serverFeatures.size() + "个功能");
                } else {
                    // Any HTTP error or empty body falls back to the stored copy, which also
                    // redraws the grid.
                    try {
                        Log.e(TAG, "从服务器加载固定功能失败，响应码: " + response.code() + 
                              ", 错误信息: " + (response.errorBody() != null ? response.errorBody().string() : "无错误详情"));
                    } catch (IOException e) {
                        Log.e(TAG, "从服务器加载固定功能失败，响应码: " + response.code());
                    }
                    // 加载失败时使用本地存储
                    loadLocalPinnedFeatures();
                }
            }
            
            @Override
            public void onFailure(Call<List<PinnedFeatureService.PinnedFeature>> call, Throwable t) {
                Log.e(TAG, "从服务器加载固定功能时网络错误: " + t.getMessage() + ", URL: " + call.request().url().toString(), t);
                // 网络错误时使用本地存储
                loadLocalPinnedFeatures();
            }
        });
    }
    
    private void loadLocalPinnedFeatures() {
        try {
            // Reads the JSON written by saveLocalPinnedFeatures. When nothing is stored (null),
            // the in-memory list is left as it was.
            SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String savedFeatures = prefs.getString(KEY_PINNED_FEATURES, null);
            
            if (savedFeatures != null) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<PinnedFeatureService.PinnedFeature>>(){}.getType();
                // A malformed string throws here and is caught below, leaving pinnedFeatures
                // unchanged; the grid is still redrawn after the catch.
                List<PinnedFeatureService.PinnedFeature> features = gson.fromJson(savedFeatures, listType);
                
                // A stored JSON null yields a null list, which is ignored rather than treated as
                // clearing the pins.
                if (features != null) {
                    // 替换而不是添加到现有列表
                    pinnedFeatures.clear();
                    pinnedFeatures.addAll(features);
                    Log.d(TAG, "从本地加载固定功能成功，共" + features.size() + "个功能");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "加载本地固定功能时发生异常", e);
        }
        
        // 在主线程中更新UI
        runOnUiThread(() -> {
            // Runs whether or not loading worked, so the grid shows whatever pinnedFeatures holds.
            // The try catches the case where the views have not been looked up yet.
            try {
                updatePinnedFeaturesUI();
            } catch (Exception e) {
                Log.e(TAG, "更新固定功能UI时发生异常", e);
            }
        });
    }
    
    private void saveLocalPinnedFeatures(List<PinnedFeatureService.PinnedFeature> features) {
        try {
            // Stores the whole list as one JSON array and overwrites the previous value. apply()
            // writes to disk in the background, but a read straight after already sees the new
            // value.
            SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            
            Gson gson = new Gson();
            String json = gson.toJson(features);
            editor.putString(KEY_PINNED_FEATURES, json);
            // Callers pass pinnedFeatures after filling it with plain copies, so Gson serializes
            // every entry.
            editor.apply();
            
            Log.d(TAG, "固定功能已保存到本地存储");
        } catch (Exception e) {
            Log.e(TAG, "保存本地固定功能时发生异常", e);
        }
    }
    
    private void updatePinnedFeaturesUI() {
        // 清空显示网格
        pinnedFeaturesGrid.removeAllViews();
        
        // 确保固定功能区域始终可见
        pinnedFeaturesSection.setVisibility(View.VISIBLE);
        
        // The section is forced visible, and with no pins a centred hint fills the grid so the
        // area is not left blank.
        if (pinnedFeatures.isEmpty()) {
            // 如果没有固定功能，显示提示信息
            TextView emptyTextView = new TextView(this);
            emptyTextView.setText("暂无固定功能，点击编辑按钮添加");
            emptyTextView.setPadding(16, 16, 16, 16);
            emptyTextView.setGravity(Gravity.CENTER);
            pinnedFeaturesGrid.addView(emptyTextView);
            return;
        }
        
        // 添加固定功能到显示网格
        for (PinnedFeatureService.PinnedFeature feature : pinnedFeatures) {
            // One tile is drawn per committed feature, in list order. The tiles share the row
            // width through the same zero-width, weight-1 column params as the editor grid.
            View featureView = getLayoutInflater().inflate(R.layout.item_pinned_feature, null);
            
            // 设置功能名称
            TextView titleView = featureView.findViewById(R.id.feature_title);
            if (titleView != null) {
                titleView.setText(feature.title);
            }
            
            // 设置GridLayout参数
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0; // 设置为0，通过weight让它们平分空间
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); // 每个按钮占1个单位权重
            params.setMargins(8, 8, 8, 8); // 设置边距
            params.setGravity(Gravity.FILL); // 让按钮填充分配的空间
            featureView.setLayoutParams(params);
            
            // 设置点击事件
            featureView.setOnClickListener(v -> navigateToPinnedFeature(feature));
            
            // Each tile's click opens its feature through navigateToPinnedFeature, using the
            // feature captured for that tile.
            pinnedFeaturesGrid.addView(featureView);
        }
        
        // 刷新GridLayout以确保所有子View都已正确布局
        pinnedFeaturesGrid.requestLayout();
    }
    
    private void navigateToPinnedFeature(PinnedFeatureService.PinnedFeature feature) {
        try {
            // 根据类名启动相应的功能
            Class<?> activityClass = Class.forName("cn.belvilor.belvilor.tour.activity." + feature.activityClass);
            // Resolved the same way as recommendations: the stored simple name, for example
            // "CalculatorActivity", is prefixed with this package. A name from the server or from
            // storage with no matching class shows the "unavailable" toast.
            Intent intent = new Intent(this, activityClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "找不到Activity类: " + feature.activityClass, e);
            Toast.makeText(this, "功能暂不可用: " + feature.title, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "启动Activity时出错: " + feature.activityClass, e);
            Toast.makeText(this, "启动功能时出错: " + feature.title, Toast.LENGTH_SHORT).show();
        }
    }
    
    // 处理搜索框点击事件
    public void onSearchEditTextClick(View view) {
        // 确保EditText不是只读的
        searchEditText.setFocusable(true);
        // Makes the field editable and focusable again, in case another setting turned that off,
        // before asking for focus.
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setCursorVisible(true);
        
        // 请求焦点
        searchEditText.requestFocus();
        
        // 延迟显示键盘，确保焦点请求完成
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 100 ms delay gives requestFocus time to take effect before the soft keyboard
                // is requested. SHOW_IMPLICIT marks this as a request the user did not make
                // directly, so the system may decline to show the keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }
}
