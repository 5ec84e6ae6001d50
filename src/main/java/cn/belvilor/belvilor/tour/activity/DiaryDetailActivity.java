/*
 * Shows one diary entry, chosen by the id passed in the starting intent, and lets the user edit,
 * export and share it. onCreate binds the views, then a worker thread reads the entry from the
 * database and hands it to displayDiary on the UI thread. displayDiary fills in the text, a
 * three-column image grid and the audio controls. The comma-separated image string is deduplicated
 * the same way in two places, so the grid order matches the order of inline images. The diary
 * field stays null until loading finishes, so every button handler checks it first, and
 * showImageGrid is shared between the toggle and the inline-image loader.
 */
package cn.belvilor.belvilor.tour.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.DiaryImageAdapter;
import cn.belvilor.belvilor.tour.database.DiaryDatabase;
import cn.belvilor.belvilor.tour.model.DiaryEntry;
import cn.belvilor.belvilor.tour.utils.ClickableImageSpan;
import cn.belvilor.belvilor.tour.utils.DiaryExportHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日记详情界面
 */
public class DiaryDetailActivity extends AppCompatActivity {

    /**
     * Singleton set in onCreate; only its DAO is used, and only from the worker thread started in
     * loadDiaryData.
     */
    private DiaryDatabase database;

    private TextView titleText;
    private TextView contentText;
    private TextView dateText;
    private TextView moodTag;
    private TextView weatherTag;
    private TextView locationTag;
    private RecyclerView imagesRecyclerView;
    private DiaryImageAdapter imageAdapter;
    private LinearLayout audioSection;
    private Button toggleImageModeButton;

    /**
     * Null until the background load finishes. It is written on the worker thread and read on the
     * UI thread afterwards, which is why each click handler guards against null before using it.
     */
    private DiaryEntry diary;
    /**
     * Deduplicated image paths in first-seen order, backing the grid adapter; stays null when the
     * entry has no image string.
     */
    private List<String> imageList;
    /**
     * Also checked by the inline-image loader when its result arrives, so images hidden while
     * decoding was running stay hidden.
     */
    private boolean showImageGrid = true; // true-显示图片网格, false-隐藏图片网格
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_detail);

        database = DiaryDatabase.getInstance(this);
        
        // initViews must run first because the load's UI callback writes into the view fields it
        // assigns.
        initViews();
        loadDiaryData();
    }
    
    private void initViews() {
        ImageButton backButton = findViewById(R.id.back_button);
        ImageButton editButton = findViewById(R.id.edit_button);
        ImageButton exportButton = findViewById(R.id.export_button);
        titleText = findViewById(R.id.detail_title);
        contentText = findViewById(R.id.detail_content);
        dateText = findViewById(R.id.detail_date);
        moodTag = findViewById(R.id.detail_mood);
        weatherTag = findViewById(R.id.detail_weather);
        locationTag = findViewById(R.id.detail_location);
        imagesRecyclerView = findViewById(R.id.detail_images_recycler);
        audioSection = findViewById(R.id.audio_section);
        toggleImageModeButton = findViewById(R.id.toggle_image_mode_button);
        
        backButton.setOnClickListener(v -> finish());
        
        // Passes only the id to the editor and finishes this screen, so backing out of the editor
        // does not return to a detail view showing the content from before the edit.
        editButton.setOnClickListener(v -> {
            if (diary == null) return;
            Intent intent = new Intent(this, DiaryEditActivity.class);
            intent.putExtra("diary_id", diary.getId());
            startActivity(intent);
            finish();
        });
        
        // Exporting needs a loaded entry, so taps before loading finishes are ignored.
        exportButton.setOnClickListener(v -> {
            if (diary != null) showExportDialog();
        });
        
        // 切换图片显示模式
        toggleImageModeButton.setOnClickListener(v -> {
            if (diary != null) toggleImageDisplayMode();
        });
    }
    
    private void loadDiaryData() {
        // -1 is the sentinel for a missing extra, so a stored entry with id -1 could never be
        // opened here.
        int diaryId = getIntent().getIntExtra("diary_id", -1);
        
        if (diaryId == -1) {
            Toast.makeText(this, "日记不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // The DAO query runs on a plain thread to keep it off the main thread. The result is
        // posted back with runOnUiThread because views may only be touched there.
        new Thread(() -> {
            diary = database.diaryDao().getDiaryById(diaryId);
            
            runOnUiThread(() -> {
                // A null result, meaning no row has that id, is handled the same way as a missing
                // id: a toast, then the screen closes.
                if (diary != null) {
                    displayDiary();
                } else {
                    Toast.makeText(this, "日记不存在", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }).start();
    }
    
    /**
     * Must run on the UI thread with diary non-null. The mood, weather and location views are only
     * made visible when a value exists; otherwise their visibility is left unchanged.
     */
    private void displayDiary() {
        // 标题
        if (diary.getTitle() != null && !diary.getTitle().isEmpty()) {
            titleText.setText(diary.getTitle());
        } else {
            titleText.setText("无标题");
        }
        
        // 内容（图片嵌入到[图片]标记处）
        if (diary.getContent() != null && !diary.getContent().isEmpty()) {
            displayContentWithImages();
        } else {
            contentText.setText("无内容");
        }
        
        // 日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        // new Date(long) reads the stored value as epoch milliseconds before formatting it with
        // the device locale.
        dateText.setText(sdf.format(new Date(diary.getDate())));
        
        // 心情
        if (diary.getMood() != null && !diary.getMood().isEmpty()) {
            moodTag.setText("心情: " + diary.getMood());
            moodTag.setVisibility(View.VISIBLE);
        }
        
        // 天气
        if (diary.getWeather() != null && !diary.getWeather().isEmpty()) {
            weatherTag.setText("天气: " + diary.getWeather());
            weatherTag.setVisibility(View.VISIBLE);
        }
        
        // 位置
        if (diary.getLocationName() != null && !diary.getLocationName().isEmpty()) {
            locationTag.setText("📍 " + diary.getLocationName());
            locationTag.setVisibility(View.VISIBLE);
        }
        
        // 图片列表 - 使用 LinkedHashSet 去除重复的图片路径
        if (diary.getImages() != null && !diary.getImages().isEmpty()) {
            // Splits on commas, trims each part, drops blanks and keeps the first occurrence of
            // each path, so "a.jpg, b.jpg,a.jpg," gives [a.jpg, b.jpg].
            java.util.LinkedHashSet<String> uniqueImages = new java.util.LinkedHashSet<>();
            String[] imagePaths = diary.getImages().split(",");
            for (String path : imagePaths) {
                String trimmed = path.trim();
                if (!trimmed.isEmpty()) {
                    uniqueImages.add(trimmed);
                }
            }
            imageList = new java.util.ArrayList<>(uniqueImages);
            
            // A string of only commas or spaces yields an empty list; then the grid and toggle
            // keep their current visibility.
            if (!imageList.isEmpty()) {
                android.util.Log.d("DiaryDetail", "共加载 " + imageList.size() + " 张不重复图片");
                imageAdapter = new DiaryImageAdapter(this, imageList);
                // Three columns per row; the adapter receives the deduplicated list, not the raw
                // string.
                imagesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                imagesRecyclerView.setAdapter(imageAdapter);
                imagesRecyclerView.setVisibility(View.VISIBLE);
                toggleImageModeButton.setVisibility(View.VISIBLE);
                updateToggleButton(); // 更新按钮文本
                
                // 设置图片点击监听（用于全屏查看）
                imageAdapter.setOnImageClickListener(imagePath -> {
                    Intent intent = new Intent(this, SimpleImageViewerActivity.class);
                    intent.putExtra("image_url", imagePath);
                    startActivity(intent);
                });
            }
        } else {
            android.util.Log.d("DiaryDetail", "没有图片数据");
            imagesRecyclerView.setVisibility(View.GONE);
            toggleImageModeButton.setVisibility(View.GONE);
        }
        
        // 音频
        if (diary.isHasAudio() && diary.getAudioPath() != null && !diary.getAudioPath().isEmpty()) {
            audioSection.setVisibility(View.VISIBLE);
            
            // 解析路径列表
            final String[] audioPaths = diary.getAudioPath().split(",");
            
            // 更新按钮文本
            Button playAudioButton = findViewById(R.id.play_audio_button);
            // The button is looked up here, not in initViews, and the screen tolerates its
            // absence.
            if (playAudioButton != null) {
                if (audioPaths.length == 1) {
                    playAudioButton.setText("播放录音");
                } else {
                    playAudioButton.setText("播放录音 (" + audioPaths.length + "段)");
                }
                
                // 设置按钮点击事件
                playAudioButton.setOnClickListener(v -> {
                    if (audioPaths.length == 1) {
                        // 单个录音，直接播放
                        openAudioPlayer(audioPaths[0].trim());
                    } else {
                        // 多个录音，显示选择对话框
                        showAudioSelectionDialog(audioPaths);
                    }
                });
            }
            
            // 播放音频
            audioSection.setOnClickListener(v -> {
                if (audioPaths.length == 1) {
                    // 单个录音，直接播放
                    openAudioPlayer(audioPaths[0].trim());
                } else {
                    // 多个录音，显示选择对话框
                    showAudioSelectionDialog(audioPaths);
                }
            });
        } else {
            audioSection.setVisibility(View.GONE);
        }
    }
    
    /**
     * 显示内容并将图片插入到[图片]标记的位置
     */
    private void displayContentWithImages() {
        // Builds the path list with the same deduplication as displayDiary, so the n-th "[图片]"
        // marker pairs with the n-th grid image. It falls back to plain text when there are no
        // images or no markers; otherwise it decodes on a worker thread and applies the result
        // later.
        String content = diary.getContent();
        android.util.Log.d("DiaryDetail", "开始处理内容，长度: " + content.length());
        
        // 获取图片路径列表
        List<String> imagePaths = new ArrayList<>();
        if (diary.getImages() != null && !diary.getImages().isEmpty()) {
            java.util.LinkedHashSet<String> uniqueImages = new java.util.LinkedHashSet<>();
            String[] paths = diary.getImages().split(",");
            for (String path : paths) {
                String trimmed = path.trim();
                if (!trimmed.isEmpty()) {
                    uniqueImages.add(trimmed);
                }
            }
            imagePaths.addAll(uniqueImages);
            android.util.Log.d("DiaryDetail", "共找到 " + imagePaths.size() + " 张不重复图片");
        }
        
        if (imagePaths.isEmpty()) {
            android.util.Log.d("DiaryDetail", "没有图片，直接显示文本");
            contentText.setText(content);
            return;
        }
        
        // 检查哪些内容包含[图片]标记
        List<Integer> imageMarkerPositions = new ArrayList<>();
        // Each search starts past the first character of the previous match, so every marker is
        // found once and the loop ends when none remain; "A[图片]B[图片]" gives positions [1, 6].
        int index = 0;
        while ((index = content.indexOf("[图片]", index)) != -1) {
            imageMarkerPositions.add(index);
            index += 3;
        }
        
        android.util.Log.d("DiaryDetail", "共找到 " + imageMarkerPositions.size() + " 个[图片]标记，准备加载 " + imagePaths.size() + " 张图片");
        
        if (imageMarkerPositions.isEmpty()) {
            // 如果没有[图片]标记，直接显示文本
            android.util.Log.d("DiaryDetail", "没有找到[图片]标记，直接显示文本");
            contentText.setText(content);
            return;
        }
        
        // 在后台线程处理
        new Thread(() -> {
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                
                // 从后向前处理图片
                int imageCount = Math.min(imageMarkerPositions.size(), imagePaths.size());
                for (int i = imageCount - 1; i >= 0; i--) {
                    int position = imageMarkerPositions.get(i);
                    String imagePath = imagePaths.get(i);
                    
                    try {
                        // 检查文件是否存在
                        java.io.File file = new java.io.File(imagePath);
                        // A missing file, an undecodable file or an exception skips only that
                        // pair, leaving its marker as plain text while the other pairs still
                        // render.
                        if (!file.exists()) {
                            android.util.Log.e("DiaryDetail", "图片文件不存在: " + imagePath);
                            continue;
                        }
                        
                        // 加载并缩放图片
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        if (bitmap != null) {
                            // The image first fits the screen width, then is capped at 60% of
                            // screen height. On a 1080x2400 screen, a 2000x1500 bitmap becomes
                            // 1080x810. A 1000x3000 bitmap would become 1080x3240, which is over
                            // the 1440 cap, so it is rescaled to 480x1440.
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            float scale = (float) screenWidth / bitmap.getWidth();
                            int newWidth = screenWidth;
                            int newHeight = (int)(bitmap.getHeight() * scale);
                            
                            // 如果图片太高，按比例缩小
                            int maxHeight = (int)(getResources().getDisplayMetrics().heightPixels * 0.6);
                            if (newHeight > maxHeight) {
                                scale = (float) maxHeight / bitmap.getHeight();
                                newWidth = (int)(bitmap.getWidth() * scale);
                                newHeight = maxHeight;
                            }
                            
                            // createScaledBitmap can return the source object when the size is
                            // unchanged, which is why the identity check below guards the recycle.
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                            
                            // 创建可点击的ImageSpan，支持点击查看图片
                            ClickableImageSpan imageSpan = new ClickableImageSpan(this, scaledBitmap, ImageSpan.ALIGN_BASELINE, imagePath);
                            
                            // 替换[图片]文本为实际图片
                            int endPosition = position + "[图片]".length();
                            // The span covers the four marker characters and draws the bitmap in
                            // their place without changing the text length, so every recorded
                            // marker offset stays valid.
                            builder.setSpan(imageSpan, position, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            
                            android.util.Log.d("DiaryDetail", "成功处理图片 " + (i+1) + "/" + imageCount + ": " + imagePath);
                            
                            // 缩放后的图片由ImageSpan使用，只回收原图
                            if (bitmap != scaledBitmap) {
                                bitmap.recycle();
                            }
                        } else {
                            android.util.Log.e("DiaryDetail", "无法解码图片: " + imagePath);
                        }
                    } catch (Exception e) {
                        android.util.Log.e("DiaryDetail", "加载图片 " + (i+1) + " 失败: " + imagePath, e);
                    }
                }
                
                runOnUiThread(() -> {
                    // If the user switched to hidden mode while decoding ran, the spanned result
                    // is discarded and the plain text set by the toggle remains.
                    if (!showImageGrid) return;
                    contentText.setText(builder);
                    // LinkMovementMethod lets clickable spans in the text receive taps; image taps
                    // are also handled by the touch listener below.
                    contentText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    
                    // 添加触摸监听器，处理点击事件
                    contentText.setOnTouchListener((v, event) -> {
                        // On finger-up, the touch coordinates are mapped to a line and character
                        // offset, and the image span at that offset is looked up. It returns true
                        // only when a span is found and the viewer opens; otherwise it returns
                        // false so the view handles the event normally.
                        if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                            android.text.Layout layout = contentText.getLayout();
                            if (layout == null) return false;
                            
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            
                            // 获取点击位置的字符偏移
                            int line = layout.getLineForVertical(y);
                            int offset = layout.getOffsetForHorizontal(line, x);
                            
                            // 检查点击位置是否有图片span
                            android.text.Spanned text = (android.text.Spanned) contentText.getText();
                            ClickableImageSpan[] spans = text.getSpans(offset, offset, ClickableImageSpan.class);
                            
                            if (spans.length > 0) {
                                String imagePath = spans[0].getImagePath();
                                // 打开图片查看器
                                Intent intent = new Intent(this, SimpleImageViewerActivity.class);
                                intent.putExtra("image_url", imagePath);
                                startActivity(intent);
                                return true;
                            }
                        }
                        return false;
                    });
                    
                    android.util.Log.d("DiaryDetail", "内容显示完成，共显示 " + imageCount + " 张图片");
                });
            } catch (Exception e) {
                android.util.Log.e("DiaryDetail", "显示图片失败", e);
            }
        }).start();
    }
    
    /**
     * 切换图片显示模式
     */
    private void toggleImageDisplayMode() {
        // Showing images re-runs the whole decode, since no bitmaps are kept between toggles.
        // Hiding puts the raw content back, so the markers show as literal "[图片]" text.
        showImageGrid = !showImageGrid;
        
        if (showImageGrid) {
            // 显示图片网格，内容中嵌入图片
            displayContentWithImages();
            imagesRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏图片网格，内容显示为纯文本
            contentText.setText(diary.getContent());
            imagesRecyclerView.setVisibility(View.GONE);
        }
        
        updateToggleButton();
    }
    
    /**
     * 更新切换按钮文本
     */
    private void updateToggleButton() {
        // The label names the action the next tap will perform, not the current state.
        if (showImageGrid) {
            toggleImageModeButton.setText("隐藏图片");
        } else {
            toggleImageModeButton.setText("显示图片");
        }
    }
    
    /**
     * 显示音频选择对话框
     */
    private void showAudioSelectionDialog(final String[] audioPaths) {
        // Labels such as "录音 2 - clip.m4a" use only the file-name part of each trimmed path. The
        // tapped index maps back to the same position in audioPaths.
        String[] audioPlayerDisplayNames = new String[audioPaths.length];
        for (int i = 0; i < audioPaths.length; i++) {
            String path = audioPaths[i].trim();
            String fileName = new File(path).getName();
            audioPlayerDisplayNames[i] = "录音 " + (i + 1) + " - " + fileName;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择要播放的录音");
        builder.setItems(audioPlayerDisplayNames, (dialog, which) -> {
            // 播放选中的录音
            String selectedPath = audioPaths[which].trim();
            openAudioPlayer(selectedPath);
        });
        // A null listener means cancel only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    /**
     * 打开音频播放器
     */
    private void openAudioPlayer(String audioPath) {
        Intent intent = new Intent(this, SimpleAudioPlayerActivity.class);
        intent.putExtra("audio_path", audioPath);
        startActivity(intent);
    }
    
    /**
     * 显示导出对话框
     */
    private void showExportDialog() {
        // 先显示作者姓名输入对话框
        DiaryExportHelper.showAuthorInputDialog(this, authorName -> {
            // The format chooser is built only inside the author callback, so every export
            // receives the entered name.
            String[] exportOptions = {
                "导出为纯文本",
                "导出为长图",
                "导出为压缩包（含图片）"
            };
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择导出格式");
            builder.setItems(exportOptions, (dialog, which) -> {
                // which is an index into exportOptions, so the array order and the case numbers
                // must stay in step.
                switch (which) {
                    case 0: // 文本
                        Toast.makeText(this, "作者: " + authorName, Toast.LENGTH_SHORT).show();
                        exportAsText(authorName);
                        break;
                    case 1: // 长图
                        Toast.makeText(this, "作者: " + authorName, Toast.LENGTH_SHORT).show();
                        exportAsImage(authorName);
                        break;
                    case 2: // 压缩包
                        Toast.makeText(this, "作者: " + authorName, Toast.LENGTH_SHORT).show();
                        exportAsZip(authorName);
                        break;
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        });
    }
    
    /**
     * 导出为纯文本
     */
    private void exportAsText(String authorName) {
        Toast.makeText(this, "正在导出文本...", Toast.LENGTH_SHORT).show();
        
        // The helper takes a list; this one-element list exports just the shown entry.
        List<DiaryEntry> diaries = new ArrayList<>();
        diaries.add(diary);
        
        DiaryExportHelper.exportToText(this, diaries, authorName, new DiaryExportHelper.ExportCallback() {
            @Override
            public void onSuccess(java.io.File file) {
                // Both outcomes are posted with runOnUiThread, so the callback can arrive on any
                // thread. On success, the path is shown and then the share chooser opens.
                runOnUiThread(() -> {
                    Toast.makeText(DiaryDetailActivity.this, 
                        "导出成功！\n文件位置: " + file.getAbsolutePath(), 
                        Toast.LENGTH_LONG).show();
                    
                    // 分享文件
                    shareFile(file);
                });
            }
            
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryDetailActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
    
    /**
     * 导出为长图
     */
    private void exportAsImage(String authorName) {
        // Same flow as exportAsText; only the helper method and the status text differ.
        Toast.makeText(this, "正在生成长图...", Toast.LENGTH_SHORT).show();
        
        List<DiaryEntry> diaries = new ArrayList<>();
        diaries.add(diary);
        
        DiaryExportHelper.exportToImage(this, diaries, authorName, new DiaryExportHelper.ExportCallback() {
            @Override
            public void onSuccess(java.io.File file) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryDetailActivity.this, 
                        "导出成功！\n文件位置: " + file.getAbsolutePath(), 
                        Toast.LENGTH_LONG).show();
                    
                    // 分享文件
                    shareFile(file);
                });
            }
            
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryDetailActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
    
    /**
     * 导出为ZIP压缩包（含图片）
     */
    private void exportAsZip(String authorName) {
        // Same flow as the other exports, producing an archive that the helper builds from the
        // entry.
        Toast.makeText(this, "正在导出压缩包...", Toast.LENGTH_SHORT).show();
        
        List<DiaryEntry> diaries = new ArrayList<>();
        diaries.add(diary);
        
        DiaryExportHelper.exportToZip(this, diaries, authorName, new DiaryExportHelper.ExportCallback() {
            @Override
            public void onSuccess(java.io.File file) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryDetailActivity.this, 
                        "导出成功！\n文件位置: " + file.getAbsolutePath(), 
                        Toast.LENGTH_LONG).show();
                    
                    shareFile(file);
                });
            }
            
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(DiaryDetailActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
    
    /**
     * 分享文件
     */
    private void shareFile(java.io.File file) {
        try {
            // The app's FileProvider serves the exported file by a content URI.
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            
            // The authority must match a FileProvider declared for this package. getUriForFile
            // throws if the file lies outside that provider's configured paths, and the catch
            // below turns that into a failure toast.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(getMimeType(file));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "慢的你 - 日记导出");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "这是我导出的日记，来自「慢的你」应用");
            
            // 授予临时读取权限
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            // A chooser is always shown, so the user picks the target app each time.
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        } catch (Exception e) {
            android.util.Log.e("DiaryDetailActivity", "分享文件失败", e);
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 根据文件类型返回 MIME 类型
     */
    private String getMimeType(java.io.File file) {
        String fileName = file.getName().toLowerCase();
        if (fileName.endsWith(".txt")) {
            return "text/plain";
        } else if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return "image/*";
        } else if (fileName.endsWith(".zip")) {
            return "application/zip";
        } else if (fileName.endsWith(".pdf")) {
            return "application/pdf";
        } else {
            return "*/*";
        }
    }
}
