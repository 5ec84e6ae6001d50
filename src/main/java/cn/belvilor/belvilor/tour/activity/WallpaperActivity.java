/*
 * Fetches a wallpaper list from the wallpaper API and shows it in a two-column grid. It also
 * exposes public methods that set an image URL as the home or lock screen wallpaper or save it to
 * the gallery; the adapter receives this activity and so can reach them. The list is created once
 * and shared with the adapter, so a successful response refills it in place and then notifies the
 * adapter. Each image action first passes a storage-permission check, then Glide loads the URL as
 * a bitmap and hands it to WallpaperManager or MediaStore. The three show methods switch which of
 * the progress bar, grid and error text is visible.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.WallpaperAdapter;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpaperActivity extends AppCompatActivity {

    private static final String TAG = "WallpaperActivity";
    /**
     * Ties the storage-permission prompt to its result in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private RecyclerView wallpaperRecyclerView;
    private ProgressBar progressBar;
    private TextView errorTextView;
    private BottomNavigationView bottomNavigationView;

    private WallpaperAdapter wallpaperAdapter;
    /**
     * This is the same instance the adapter was built with. It is changed in place and never
     * reassigned, so the adapter sees new items once notified.
     */
    private List<ApiService.Wallpaper> wallpaperList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        // initViews must run first. It creates the list and adapter and looks up the bottom bar,
        // which setupBottomNavigation uses directly, along with the views that loadWallpapers
        // toggles.
        initViews();
        setupBottomNavigation();
        loadWallpapers();
    }

    private void initViews() {
        wallpaperRecyclerView = findViewById(R.id.wallpaper_recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        errorTextView = findViewById(R.id.error_text);
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        wallpaperList = new ArrayList<>();
        wallpaperAdapter = new WallpaperAdapter(wallpaperList, this);

        // 使用网格布局显示壁纸
        wallpaperRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        wallpaperRecyclerView.setAdapter(wallpaperAdapter);
    }

    private void setupBottomNavigation() {
        // Each tab starts its screen on top of this one without finishing it, so Back returns
        // here. The profile tab opens ProfileActivity.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.navigation_home) {
                Intent intent = new Intent(WallpaperActivity.this, IndexActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                Intent intent = new Intent(WallpaperActivity.this, ToolboxActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                Intent intent = new Intent(WallpaperActivity.this, ActivityListActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                Intent intent = new Intent(WallpaperActivity.this, VideoEditActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_profile) {
                Intent intent = new Intent(WallpaperActivity.this, ProfileActivity.class);
                startActivity(intent);
                return true;
            }

            // Unmatched ids return false, so they are not shown as selected.
            return false;
        });
    }

    private void loadWallpapers() {
        // The spinner stays visible, and the grid and error text stay hidden, until one of the
        // callbacks switches state.
        showLoading();

        ApiService apiService = ApiClient.getWallpaperApiService();
        Call<List<ApiService.Wallpaper>> call = apiService.getWallpapers();

        call.enqueue(new Callback<List<ApiService.Wallpaper>>() {
            @Override
            public void onResponse(Call<List<ApiService.Wallpaper>> call, Response<List<ApiService.Wallpaper>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Clearing before adding makes a repeated load replace the items instead of
                    // appending them. An empty list in the body still shows the grid, just with
                    // nothing in it.
                    wallpaperList.clear();
                    wallpaperList.addAll(response.body());
                    wallpaperAdapter.notifyDataSetChanged();
                    showContent();
                } else {
                    // Covers a non-2xx status or a null body.
                    showError("加载壁纸失败");
                }
            }

            @Override
            public void onFailure(Call<List<ApiService.Wallpaper>> call, Throwable t) {
                Log.e(TAG, "加载壁纸失败", t);
                // Transport or parsing errors land here with a separate message that points at the
                // connection.
                showError("网络错误，请检查网络连接");
            }
        });
    }

    /**
     * After each of the three show methods, exactly one of spinner, grid and error text is
     * visible.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        wallpaperRecyclerView.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        wallpaperRecyclerView.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
    }

    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        wallpaperRecyclerView.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(message);
    }

    /**
     * Without permission this only prompts the user. The result handler does not resume the
     * action, so the user has to pick it again after granting.
     */
    public void setAsHomeWallpaper(String imageUrl) {
        if (checkPermission()) {
            // FLAG_SYSTEM targets the home screen. setWallpaper passes the flag on only on API 24
            // and above.
            downloadAndSetWallpaper(imageUrl, WallpaperManager.FLAG_SYSTEM);
        } else {
            Toast.makeText(this, "需要存储权限才能设置壁纸", Toast.LENGTH_SHORT).show();
            requestPermission();
        }
    }

    public void setAsLockWallpaper(String imageUrl) {
        if (checkPermission()) {
            downloadAndSetWallpaper(imageUrl, WallpaperManager.FLAG_LOCK);
        } else {
            Toast.makeText(this, "需要存储权限才能设置壁纸", Toast.LENGTH_SHORT).show();
            requestPermission();
        }
    }

    public void saveToGallery(String imageUrl) {
        if (checkPermission()) {
            downloadAndSaveImage(imageUrl);
        } else {
            Toast.makeText(this, "需要存储权限才能保存图片", Toast.LENGTH_SHORT).show();
            requestPermission();
        }
    }

    private boolean checkPermission() {
        // On API 29 and above the check is skipped and returns true. Below that,
        // WRITE_EXTERNAL_STORAGE must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Only reports the outcome. Just the first result is read because only one permission is ever
     * requested with this code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限已授予，请重新选择操作", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "权限被拒绝，无法执行操作", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The flag is final so the anonymous target can use it. A CustomTarget with no size asks Glide
     * for the image at its original dimensions, and onResourceReady runs on the main thread.
     */
    private void downloadAndSetWallpaper(String imageUrl, final int flag) {
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    setWallpaper(resource, flag);
                }

                // Empty because the bitmap is handed off at once and no reference to it is kept,
                // so nothing needs releasing.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Toast.makeText(WallpaperActivity.this, "下载图片失败", Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void downloadAndSaveImage(String imageUrl) {
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    saveImageToGallery(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Toast.makeText(WallpaperActivity.this, "下载图片失败", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Both branches can throw IOException, and the catch turns it into a log entry and a toast.
     */
    private void setWallpaper(Bitmap bitmap, int flag) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above, a null crop means the whole bitmap, true allows backup, and
                // the flag picks the home or lock screen.
                wallpaperManager.setBitmap(bitmap, null, true, flag);
                // Any flag other than FLAG_LOCK is labelled as the home wallpaper, e.g.
                // FLAG_SYSTEM shows "桌面壁纸".
                String flagName = flag == WallpaperManager.FLAG_LOCK ? "锁屏壁纸" : "桌面壁纸";
                Toast.makeText(this, "已设置为" + flagName, Toast.LENGTH_SHORT).show();
            } else {
                // Before API 24 there is a single wallpaper, so the requested flag is ignored and
                // the generic message is shown.
                wallpaperManager.setBitmap(bitmap);
                Toast.makeText(this, "已设置为壁纸", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Log.e(TAG, "设置壁纸失败", e);
            Toast.makeText(this, "设置壁纸失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveImageToGallery(Bitmap bitmap) {
        // Adding the current time in milliseconds gives each save a distinct title. The call
        // returns the new item's URI as a string, or null when the insert fails, and that result
        // picks the toast.
        String savedImageURL = MediaStore.Images.Media.insertImage(
            getContentResolver(),
            bitmap,
            "wallpaper_" + System.currentTimeMillis(),
            "壁纸图片"
        );

        if (savedImageURL != null) {
            Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "保存到相册失败", Toast.LENGTH_SHORT).show();
        }
    }
}
