/*
 * Builds the toolbox screen from three parts: a fixed set of layout buttons that each open a tool
 * activity, a bottom navigation bar that switches between the app's main sections, and a grid of
 * image tools generated at run time. onCreate wires these up in that order. Every tool launch goes
 * through navigateToActivity, which turns a failed start into a toast. Some buttons first ask
 * isUserLoggedIn, which returns true here, so those checks let every press through.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class ToolboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the three setup calls, because they all look views up in this layout
        // and use them without null checks.
        setContentView(R.layout.activity_toolbox);
        
        // 初始化所有功能按钮的点击事件
        setupClickListeners();
        
        // 设置底部导航
        setupBottomNavigation();
        
        // 初始化图片处理工具栏
        setupImageProcessingTools();
    }
    
    /**
     * Each section item other than the toolbox starts its activity and finishes this one, so
     * switching sections does not stack screens; returning true marks the item as handled and
     * selected.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                // 返回首页
                Intent intent = new Intent(this, IndexActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                // 当前页面，不需要跳转
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                // 跳转到动态页面
                Intent intent = new Intent(this, ActivityListActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                // 跳转到视频剪辑页面
                Intent intent = new Intent(this, VideoEditActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (itemId == R.id.navigation_profile) {
                // 跳转到个人信息页面
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
            // An unknown item id returns false, which leaves the current selection unchanged.
            return false;
        });
    }
    
    /**
     * Every button id used here must exist in activity_toolbox, since each findViewById result is
     * used without a null check. Only image processing, accounting and calendar check login; every
     * other button opens its tool directly.
     */
    private void setupClickListeners() {
        // 图片处理
        Button toolImageProcess = findViewById(R.id.tool_image_process);
        toolImageProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isUserLoggedIn returns true, so the toast branch below is not reached in this
                // code.
                if (isUserLoggedIn()) {
                    navigateToActivity(ImageProcessingActivity.class, "图片处理");
                } else {
                    Toast.makeText(ToolboxActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 记账本
        Button toolAccounting = findViewById(R.id.tool_accounting);
        toolAccounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserLoggedIn()) {
                    navigateToActivity(AccountingActivity.class, "记账本");
                } else {
                    Toast.makeText(ToolboxActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 日历
        Button toolCalendar = findViewById(R.id.tool_calendar);
        toolCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserLoggedIn()) {
                    navigateToActivity(CalendarActivity.class, "日历");
                } else {
                    Toast.makeText(ToolboxActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 电子画板
        Button toolDrawingBoard = findViewById(R.id.tool_drawing_board);
        // From this button on, no login check is made before launching.
        toolDrawingBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(DrawingBoardActivity.class, "电子画板");
            }
        });
        
        // 海报制作
        Button toolPoster = findViewById(R.id.tool_poster);
        toolPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(PosterActivity.class, "海报制作");
            }
        });
        
        // 照片打印
        Button toolPhotoPrint = findViewById(R.id.tool_photo_print);
        toolPhotoPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(PhotoPrintActivity.class, "照片打印");
            }
        });
        
        // 快递查询
        Button toolDeliveryQuery = findViewById(R.id.tool_delivery_query);
        toolDeliveryQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(DeliveryQueryActivity.class, "快递查询");
            }
        });
        
        // 录音机
        Button toolAudioRecorder = findViewById(R.id.tool_audio_recorder);
        toolAudioRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(AudioRecorderActivity.class, "录音机");
            }
        });
        
        // 文件传输
        Button toolFileTransfer = findViewById(R.id.tool_file_transfer);
        toolFileTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(FileTransferActivity.class, "文件传输");
            }
        });
        
        // 云存储服务
        Button toolCloudStorage = findViewById(R.id.tool_cloud_storage);
        toolCloudStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(CloudStorageListActivity.class, "云存储服务");
            }
        });
        
        // 专业相机
        Button toolCamera = findViewById(R.id.tool_camera);
        toolCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(CameraActivity.class, "专业相机");
            }
        });
        
        // 剪贴板
        Button toolClipboard = findViewById(R.id.tool_clipboard);
        toolClipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(ClipboardActivity.class, "剪贴板");
            }
        });
        
        // 吾侪汉文
        Button toolBelvilorHanwen = findViewById(R.id.tool_belvilor_hanwen);
        toolBelvilorHanwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(BelvilorHanwenActivity.class, "吾侪汉文");
            }
        });
        
        // 应用中心
        Button toolMirrorSite = findViewById(R.id.tool_mirror_site);
        toolMirrorSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(MirrorSiteActivity.class, "应用中心");
            }
        });
        
        // 计算器
        Button toolCalculator = findViewById(R.id.tool_calculator);
        toolCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(CalculatorActivity.class, "计算器");
            }
        });
        
        // 指南针
        Button toolCompass = findViewById(R.id.tool_compass);
        toolCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(CompassActivity.class, "指南针");
            }
        });
        
        // 收音机
        Button toolRadio = findViewById(R.id.tool_radio);
        toolRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(RadioActivity.class, "收音机");
            }
        });
        
        // 日记本
        Button toolDiary = findViewById(R.id.tool_diary);
        toolDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动
                navigateToActivity(DiaryActivity.class, "日记本");
            }
        });
        
        // 文字识别
        Button toolOcr = findViewById(R.id.tool_ocr);
        toolOcr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无需登录，直接启动（识别时再检查登录）
                navigateToActivity(OcrActivity.class, "文字识别");
            }
        });
    }
    
    /**
     * Lays the tools out two per row: for the six entries here, i takes 0, 2 and 4, which gives
     * three rows. With an odd count, the last row would hold a single button that fills the row
     * because of its weight. Rows are appended to the container, so running this a second time
     * would add a second copy of the grid.
     */
    private void setupImageProcessingTools() {
        LinearLayout container = findViewById(R.id.image_processing_tools_container);
        
        // 定义所有图片处理工具
        List<ImageProcessingTool> tools = new ArrayList<>();
        // List order is display order, left then right within each row.
        tools.add(new ImageProcessingTool("证件照制作", IdPhotoActivity.class));
        tools.add(new ImageProcessingTool("视频编辑", VideoEditActivity.class));
        tools.add(new ImageProcessingTool("图片压缩", ImageCompressionActivity.class));
        tools.add(new ImageProcessingTool("二维码生成", QrCodeActivity.class));
        tools.add(new ImageProcessingTool("九宫格图片", ImageGridActivity.class));
        tools.add(new ImageProcessingTool("壁纸", WallpaperActivity.class));
        
        // 创建水平LinearLayout来容纳两个按钮（一行）
        for (int i = 0; i < tools.size(); i += 2) {
            LinearLayout rowLayout = new LinearLayout(this);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowLayout.setLayoutParams(rowParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            // 添加左侧按钮
            addButtonToRow(rowLayout, tools.get(i));
            
            // 添加右侧按钮（如果存在）
            if (i + 1 < tools.size()) {
                // Guards the odd case, so tools.get never reads past the end of the list.
                addButtonToRow(rowLayout, tools.get(i + 1));
            }
            
            // 将行添加到容器
            container.addView(rowLayout);
        }
    }
    
    /**
     * Builds one equal-width cell for the row: with width 0 and weight 1, two buttons split the
     * row's width evenly after their margins, and a lone button takes the whole row.
     */
    private void addButtonToRow(LinearLayout rowLayout, ImageProcessingTool tool) {
        // 创建按钮
        Button button = new Button(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, // 宽度为0，将在权重中确定
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f // 权重为1，表示平均分配宽度
        );
        button.setLayoutParams(params);
        
        // 设置按钮文本
        button.setText(tool.name);
        
        // 设置按钮样式
        button.setMinimumHeight(48);  // 设置最小高度
        // The minimum height, padding and margin values in this method are raw pixels rather than
        // dp, while setTextSize(14) is in sp, so spacing and text scale differently across screen
        // densities.
        button.setTextSize(14);  // 设置文字大小
        button.setBackgroundResource(android.R.drawable.btn_default);  // 设置背景
        button.setPadding(4, 4, 4, 4);  // 设置内边距
        
        // 设置按钮点击事件
        button.setOnClickListener(v -> {
            // 检查用户是否已登录
            if (!isUserLoggedIn() && !(tool.activityClass == DrawingBoardActivity.class 
                || tool.activityClass == PosterActivity.class
                || tool.activityClass == PhotoPrintActivity.class
                || tool.activityClass == IdPhotoActivity.class
                || tool.activityClass == VideoEditActivity.class
                || tool.activityClass == ImageCompressionActivity.class
                || tool.activityClass == QrCodeActivity.class
                || tool.activityClass == ImageGridActivity.class)) {
                // A press is blocked only when the user is not logged in and the tool is missing
                // from the exemption list. Of the six tools in the grid, only WallpaperActivity is
                // not exempt, and isUserLoggedIn returns true, so no press is blocked here.
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }
            navigateToActivity(tool.activityClass, tool.name);
        });
        
        // 设置按钮边距
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        // Reads back the same params object set above and reapplies it with 4-pixel margins on
        // every side before the button joins the row.
        layoutParams.setMargins(4, 4, 4, 4);
        button.setLayoutParams(layoutParams);
        
        // 添加到行布局
        rowLayout.addView(button);
    }
    
    /**
     * 用于存储图片处理工具信息的类
     */
    private static class ImageProcessingTool {
        /**
         * Label shown on the button and used in the error toast if the launch fails.
         */
        String name;
        /**
         * Activity started when the button is pressed; compared by identity against the exemption
         * list in addButtonToRow.
         */
        Class<?> activityClass;
        
        ImageProcessingTool(String name, Class<?> activityClass) {
            this.name = name;
            this.activityClass = activityClass;
        }
    }
    
    /**
     * Any exception from startActivity, such as one for an activity not declared in the manifest,
     * is caught, logged with the feature name and shown as a short toast, so a failed launch
     * leaves the toolbox open.
     */
    private void navigateToActivity(Class<?> activityClass, String featureName) {
        // 跳转到指定的Activity
        try {
            Intent intent = new Intent(this, activityClass);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("ToolboxActivity", "启动" + featureName + "时出错", e);
            Toast.makeText(this, "功能暂不可用: " + featureName, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Every login check in this class reads this one method, so a change here alters the gate for
     * the image processing, accounting, calendar and Wallpaper buttons together.
     */
    private boolean isUserLoggedIn() {
        // 目前始终视为已登录
        return true;
    }
}
