/*
 * Shows one wallpaper at a time from a list passed in the launching intent, lets the user step
 * through the list, and offers three actions on the shown image: set it as the home screen
 * wallpaper, set it as the lock screen wallpaper, or save it to the gallery. onCreate reads the
 * list and the start index through getData and finishes early if they are unusable.
 * currentPosition is the shared state: the prev/next listeners change it, and displayWallpaper and
 * both download methods read it. Each action first passes checkPermission, then Glide fetches a
 * Bitmap and hands it to setWallpaper or saveImageToGallery once loading completes.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;
import java.util.List;

public class WallpaperDetailActivity extends AppCompatActivity {
    private static final String TAG = "WallpaperDetail";
    /**
     * Matched in onRequestPermissionsResult, so the result toasts appear only for this activity's
     * storage request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private ImageView wallpaperImageView;
    private TextView authorTextView;
    private TextView titleTextView;
    private ImageView prevButton;
    private ImageView nextButton;
    /**
     * Taken from the "wallpaper_list" intent extra and not reassigned after getData, so its size
     * bounds currentPosition.
     */
    private List<ApiService.Wallpaper> wallpaperList;
    /**
     * Index of the shown wallpaper, kept within 0..size-1 by getData's check and by the prev/next
     * guards.
     */
    private int currentPosition;
    private UserSessionManager userSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_detail);
        
        userSessionManager = UserSessionManager.getInstance(this);
        
        initViews();
        // With missing extras or an out-of-range position, a toast is shown and the activity
        // finishes before any navigation listener is attached or any image is loaded.
        if (!getData()) {
            Toast.makeText(this, "壁纸数据加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setupClickListeners();
        displayWallpaper();
    }

    private void initViews() {
        wallpaperImageView = findViewById(R.id.wallpaper_image_view);
        authorTextView = findViewById(R.id.author_text_view);
        titleTextView = findViewById(R.id.title_text_view);
        prevButton = findViewById(R.id.prev_button);
        nextButton = findViewById(R.id.next_button);

        // Back button
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        
        // Set as home wallpaper button
        findViewById(R.id.set_home_wallpaper_button).setOnClickListener(v -> setAsHomeWallpaper());
        
        // Set as lock wallpaper button
        findViewById(R.id.set_lock_wallpaper_button).setOnClickListener(v -> setAsLockWallpaper());
        
        // Save to gallery button
        findViewById(R.id.save_to_gallery_button).setOnClickListener(v -> saveToGallery());
    }

    /**
     * Returns false for a null or empty list or an index outside 0..size-1, e.g. a list of 5 with
     * position 5; a missing "position" extra defaults to 0. Generic types are erased, so the cast
     * checks only that the extra is a List; any exception raised while reading the extras is
     * logged and turned into false.
     */
    private boolean getData() {
        try {
            wallpaperList = (List<ApiService.Wallpaper>) getIntent().getSerializableExtra("wallpaper_list");
            currentPosition = getIntent().getIntExtra("position", 0);
            return wallpaperList != null && !wallpaperList.isEmpty() && currentPosition >= 0 && currentPosition < wallpaperList.size();
        } catch (Exception e) {
            Log.e(TAG, "获取壁纸数据时出错", e);
            return false;
        }
    }

    private void setupClickListeners() {
        // Previous button click listener
        prevButton.setOnClickListener(v -> {
            // Stops at the first item; displayWallpaper also hides this button at index 0.
            if (wallpaperList != null && currentPosition > 0) {
                currentPosition--;
                displayWallpaper();
            }
        });

        // Next button click listener
        nextButton.setOnClickListener(v -> {
            // For a list of 3, index 2 is the last, so 2 < 2 fails and the press is ignored.
            if (wallpaperList != null && currentPosition < wallpaperList.size() - 1) {
                currentPosition++;
                displayWallpaper();
            }
        });

        // Wallpaper image view click listener (to toggle UI visibility)
        wallpaperImageView.setOnClickListener(v -> {
            // Both labels are toggled together, keyed on the author label's state, so they always
            // show or hide as a pair.
            if (authorTextView != null && titleTextView != null) {
                if (authorTextView.getVisibility() == View.VISIBLE) {
                    authorTextView.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.GONE);
                } else {
                    authorTextView.setVisibility(View.VISIBLE);
                    titleTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Renders the entry at currentPosition: image, title, author line and arrow visibility. It
     * runs on start and after each prev/next step; it rechecks the bounds and finishes the
     * activity if they fail or the entry is null.
     */
    private void displayWallpaper() {
        // Check if data is valid
        if (wallpaperList == null || wallpaperList.isEmpty() || currentPosition < 0 || currentPosition >= wallpaperList.size()) {
            Toast.makeText(this, "壁纸数据无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        ApiService.Wallpaper currentWallpaper = wallpaperList.get(currentPosition);
        if (currentWallpaper == null) {
            Toast.makeText(this, "壁纸信息无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Load image with null checks
        if (wallpaperImageView != null) {
            if (currentWallpaper.image_url != null && !currentWallpaper.image_url.isEmpty()) {
                Glide.with(this)
                        .load(currentWallpaper.image_url)
                        .placeholder(R.drawable.default_post_image)
                        .into(wallpaperImageView);
            } else {
                // Clearing the view's Glide request first cancels a pending load for an earlier
                // item, so that load cannot replace the placeholder set next.
                Glide.with(this).clear(wallpaperImageView);
                wallpaperImageView.setImageResource(R.drawable.default_post_image);
            }
        }

        // Set title with null check
        if (titleTextView != null) {
            titleTextView.setText(currentWallpaper.title != null ? currentWallpaper.title : "未知标题");
        }

        // Set author with null check, falling back to a default name
        if (authorTextView != null) {
            String author = currentWallpaper.author;
            if (author == null || author.isEmpty()) {
                author = "示例作者";
            }
            authorTextView.setText("作者: " + author);
        }

        // Show/hide navigation buttons based on position with null checks
        if (prevButton != null && nextButton != null) {
            // With 3 items at index 0, prev is GONE and next VISIBLE; at index 2 it is the
            // reverse, and at index 1 both show.
            prevButton.setVisibility(currentPosition > 0 ? View.VISIBLE : View.GONE);
            nextButton.setVisibility(currentPosition < wallpaperList.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Always returns null.
     */
    private String getPostAuthor(ApiService.Wallpaper wallpaper) {
        return null;
    }
    
    /**
     * Home and lock differ only in the flag passed on. After a denial the dialog is shown but the
     * action is not repeated; the user has to press the button again.
     */
    private void setAsHomeWallpaper() {
        if (checkPermission()) {
            downloadAndSetWallpaper(WallpaperManager.FLAG_SYSTEM);
        } else {
            Toast.makeText(this, "需要存储权限才能设置壁纸", Toast.LENGTH_SHORT).show();
            requestPermission();
        }
    }
    
    private void setAsLockWallpaper() {
        if (checkPermission()) {
            downloadAndSetWallpaper(WallpaperManager.FLAG_LOCK);
        } else {
            Toast.makeText(this, "需要存储权限才能设置壁纸", Toast.LENGTH_SHORT).show();
            requestPermission();
        }
    }
    
    private void saveToGallery() {
        if (checkPermission()) {
            downloadAndSaveImage();
        } else {
            Toast.makeText(this, "需要存储权限才能保存图片", Toast.LENGTH_SHORT).show();
            requestPermission();
        }
    }
    
    /**
     * Before Android 10, all three actions, including setting wallpaper, gate on this one storage
     * permission. From Android 10 it is not needed.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
                == PackageManager.PERMISSION_GRANTED;
    }
    
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, 
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                PERMISSION_REQUEST_CODE);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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
     * Loads the full image as a Bitmap through Glide and applies it in onResourceReady. The URL is
     * read when the request starts, so stepping to another item during the download still applies
     * the image that was shown at the press.
     */
    private void downloadAndSetWallpaper(final int flag) {
        // 检查数据有效性
        if (wallpaperList == null || wallpaperList.isEmpty() || currentPosition < 0 || currentPosition >= wallpaperList.size()) {
            return;
        }
        
        ApiService.Wallpaper currentWallpaper = wallpaperList.get(currentPosition);
        if (currentWallpaper == null || currentWallpaper.image_url == null || currentWallpaper.image_url.isEmpty()) {
            Toast.makeText(this, "壁纸图片链接无效", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Glide.with(this)
            .asBitmap()
            .load(currentWallpaper.image_url)
            .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    setWallpaper(resource, flag);
                }
                
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
                
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Toast.makeText(WallpaperDetailActivity.this, "下载图片失败", Toast.LENGTH_SHORT).show();
                }
            });
    }
    
    /**
     * Same validation and Glide flow as downloadAndSetWallpaper, but the loaded bitmap goes to
     * saveImageToGallery.
     */
    private void downloadAndSaveImage() {
        // 检查数据有效性
        if (wallpaperList == null || wallpaperList.isEmpty() || currentPosition < 0 || currentPosition >= wallpaperList.size()) {
            return;
        }
        
        ApiService.Wallpaper currentWallpaper = wallpaperList.get(currentPosition);
        if (currentWallpaper == null || currentWallpaper.image_url == null || currentWallpaper.image_url.isEmpty()) {
            Toast.makeText(this, "壁纸图片链接无效", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Glide.with(this)
            .asBitmap()
            .load(currentWallpaper.image_url)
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
                    Toast.makeText(WallpaperDetailActivity.this, "下载图片失败", Toast.LENGTH_SHORT).show();
                }
            });
    }
    
    /**
     * The flag selects home or lock only from API 24; older releases have a single wallpaper, so
     * the flag is ignored and a generic message is shown. The null crop hint uses the whole bitmap
     * and true allows the wallpaper to be backed up.
     */
    private void setWallpaper(Bitmap bitmap, int flag) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wallpaperManager.setBitmap(bitmap, null, true, flag);
                // Any flag other than FLAG_LOCK, here FLAG_SYSTEM, is reported as the home
                // wallpaper.
                String flagText = flag == WallpaperManager.FLAG_LOCK ? "锁屏壁纸" : "桌面壁纸";
                Toast.makeText(this, "已设置为" + flagText, Toast.LENGTH_SHORT).show();
            } else {
                wallpaperManager.setBitmap(bitmap);
                Toast.makeText(this, "已设置为壁纸", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Log.e(TAG, "设置壁纸失败", e);
            Toast.makeText(this, "设置壁纸失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * insertImage writes the bitmap into MediaStore and returns a content URI string, or null on
     * failure, which picks the toast. The title is the prefix followed by the current epoch
     * milliseconds, so two saves differ unless they fall in the same millisecond.
     */
    private void saveImageToGallery(Bitmap bitmap) {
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
