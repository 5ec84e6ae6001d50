/*
 * Acts as a menu page: each tool button starts its own activity, and the bottom navigation starts
 * the app's main sections. Both go through open, which starts the target with a plain intent and
 * leaves this page on the back stack, so back returns here.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ActivityImageProcessingBinding;

/**
 * 图片处理入口页：每个按钮打开一个图片/视频工具页面
 */
public class ImageProcessingActivity extends AppCompatActivity {

    private ActivityImageProcessingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityImageProcessingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 设置各工具按钮
        setupButtons();

        // 设置底部导航
        setupBottomNavigation();
    }

    private void setupButtons() {
        binding.drawingBoardButton.setOnClickListener(v -> open(DrawingBoardActivity.class));
        binding.idPhotoButton.setOnClickListener(v -> open(IdPhotoActivity.class));
        binding.imageCompressionButton.setOnClickListener(v -> open(ImageCompressionActivity.class));
        binding.imageGridButton.setOnClickListener(v -> open(ImageGridActivity.class));
        binding.photoPrintButton.setOnClickListener(v -> open(PhotoPrintActivity.class));
        binding.posterButton.setOnClickListener(v -> open(PosterActivity.class));
        binding.qrCodeButton.setOnClickListener(v -> open(QrCodeActivity.class));
        binding.videoEditButton.setOnClickListener(v -> open(VideoEditActivity.class));
        binding.wallpaperButton.setOnClickListener(v -> open(WallpaperActivity.class));
    }

    /**
     * Passes no extras, so tools opened from here start without a preset image, such as the grid
     * page's image path, and the user picks one.
     */
    private void open(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * 设置底部导航
     */
    private void setupBottomNavigation() {
        // Unlike the web page screen, this listener does not finish the current page. Returning
        // true marks the tapped item as selected; an unknown item returns false and leaves the
        // selection as it was.
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                open(IndexActivity.class);
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                open(ToolboxActivity.class);
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                open(ActivityListActivity.class);
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                open(VideoEditActivity.class);
                return true;
            } else if (itemId == R.id.navigation_profile) {
                open(ProfileActivity.class);
                return true;
            }
            return false;
        });
    }
}
