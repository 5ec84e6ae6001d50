/*
 * Displays local image files full screen in a swipeable pager, starting at a page passed in the
 * intent with the file paths. The activity and PhotoPagerAdapter share the photoPaths list, and a
 * page-change callback keeps currentPosition in step, so share, delete and edit all act on the
 * photo on screen. Tapping a photo toggles the toolbar buttons and the file-name label together.
 * Delete removes the file, then its list entry and page, clamps the position, and closes the
 * screen once no photo is left.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.belvilor.belvilor.tour.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent; that is
     * why every reader checks for null.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Index of the page on screen, written by the page-change callback and by the delete handler.
     */
    private int currentPosition;

    private ViewPager2 photoViewPager;
    private Button closeButton;
    private Button shareButton;
    private Button deleteButton;
    private Button editButton;
    private TextView photoInfoText;

    private PhotoPagerAdapter photoPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        // 获取传递过来的数据
        Intent intent = getIntent();
        photoPaths = intent.getStringArrayListExtra("photo_paths");
        // Defaults to the first photo when the caller passes no position.
        currentPosition = intent.getIntExtra("current_position", 0);

        // 初始化UI组件
        initViews();

        // 设置图片浏览
        setupViewPager();

        // 设置点击事件
        setupClickListeners();
    }

    private void initViews() {
        photoViewPager = findViewById(R.id.photo_view_pager);
        closeButton = findViewById(R.id.close_button);
        shareButton = findViewById(R.id.share_button);
        deleteButton = findViewById(R.id.delete_button);
        editButton = findViewById(R.id.edit_button);
        photoInfoText = findViewById(R.id.photo_info_text);
    }

    private void setupViewPager() {
        photoPagerAdapter = new PhotoPagerAdapter(photoPaths, new PhotoPagerAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick() {
                // 切换工具栏可见性
                toggleToolbars();
            }
        });
        photoViewPager.setAdapter(photoPagerAdapter);
        // false jumps straight to the starting page with no smooth-scroll animation;
        // updatePhotoInfo then labels that page.
        photoViewPager.setCurrentItem(currentPosition, false);

        updatePhotoInfo();

        // 监听页面切换
        photoViewPager.registerOnPageChangeCallback(new androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                updatePhotoInfo();
            }
        });
    }

    private void updatePhotoInfo() {
        // Only the upper bound is checked, so a position past the end leaves the label unchanged;
        // with 3 photos and position 5 nothing is shown.
        if (photoPaths != null && currentPosition < photoPaths.size()) {
            String photoPath = photoPaths.get(currentPosition);
            File photoFile = new File(photoPath);
            // Only the last path segment is displayed, e.g. "/x/y/photo.jpg" shows "photo.jpg".
            String fileName = photoFile.getName();

            photoInfoText.setText(fileName);
        }
    }

    private void toggleToolbars() {
        // 切换顶部工具栏和信息栏的可见性
        if (closeButton.getVisibility() == View.VISIBLE) {
            closeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            photoInfoText.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            photoInfoText.setVisibility(View.VISIBLE);
        }
    }

    private void setupClickListeners() {
        // 关闭按钮点击
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 分享按钮点击
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoPaths != null && currentPosition < photoPaths.size()) {
                    String photoPath = photoPaths.get(currentPosition);
                    File photoFile = new File(photoPath);

                    // 创建分享意图
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    Uri uri = FileProvider.getUriForFile(PhotoViewerActivity.this, getPackageName() + ".fileprovider", photoFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(shareIntent, "\u5206\u4eab\u7167\u7247"));
                }
            }
        });

        // 删除按钮点击
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoPaths != null && currentPosition < photoPaths.size()) {
                    String photoPath = photoPaths.get(currentPosition);
                    File photoFile = new File(photoPath);

                    // The list and pager change only after the file is really deleted; on failure
                    // only a toast is shown.
                    if (photoFile.delete()) {
                        // 从列表中移除
                        photoPaths.remove(currentPosition);
                        photoPagerAdapter.notifyItemRemoved(currentPosition);

                        // 更新当前位置
                        if (currentPosition >= photoPaths.size()) {
                            currentPosition = photoPaths.size() - 1;
                        }

                        // Deleting the only remaining photo closes the viewer, since no page is
                        // left to show.
                        if (photoPaths.isEmpty()) {
                            Toast.makeText(PhotoViewerActivity.this, "\u7167\u7247\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Points the pager and label at the clamped index explicitly instead
                            // of relying on a page-change callback after the removal.
                            photoViewPager.setCurrentItem(currentPosition, false);
                            updatePhotoInfo();
                            Toast.makeText(PhotoViewerActivity.this, "\u7167\u7247\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PhotoViewerActivity.this, "\u5220\u9664\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // 编辑按钮点击
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示编辑选项
                showEditOptions();
            }
        });
    }

    /**
     * The array order must match the case numbers below, so reordering one means reordering the
     * other. Indexes 0 to 3 open the photo editor and index 4 the nine-grid screen, each with the
     * current photo.
     */
    private void showEditOptions() {
        String[] options = {"\u88c1\u526a\u7167\u7247", "\u9a6c\u8d5b\u514b\u5904\u7406", "\u6dfb\u52a0\u6807\u6ce8",
                "\u65cb\u8f6c\u7167\u7247", "\u4e5d\u5bab\u683c\u5904\u7406"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u9009\u62e9\u7f16\u8f91\u529f\u80fd");
        builder.setItems(options, (dialog, which) -> {
            switch (which) {
                case 0: // 裁剪照片
                case 1: // 马赛克处理
                case 2: // 添加标注
                case 3: // 旋转照片
                    // 跳转到PhotoEditorActivity进行裁剪、马赛克、标注或旋转
                    if (photoPaths != null && currentPosition < photoPaths.size()) {
                        Intent editIntent = new Intent(PhotoViewerActivity.this, PhotoEditorActivity.class);
                        editIntent.putExtra("image_path", photoPaths.get(currentPosition));
                        startActivity(editIntent);
                    }
                    break;
                case 4: // 九宫格处理
                    // 跳转到ImageGridActivity进行九宫格处理
                    if (photoPaths != null && currentPosition < photoPaths.size()) {
                        String currentPhotoPath = photoPaths.get(currentPosition);
                        Intent gridIntent = new Intent(PhotoViewerActivity.this, ImageGridActivity.class);
                        // ImageGridActivity reads the path under the same "image_path" key as the
                        // editor.
                        gridIntent.putExtra("image_path", currentPhotoPath);
                        startActivity(gridIntent);
                    }
                    break;
            }
        });
        builder.show();
    }
}
