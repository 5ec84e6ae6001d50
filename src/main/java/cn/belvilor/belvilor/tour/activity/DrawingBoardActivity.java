/*
 * Hosts a DrawingView canvas and four buttons that forward to it: clear, brush mode, eraser mode,
 * and save. Save takes the canvas bitmap and inserts it into the device image store through
 * MediaStore. Each action confirms with a toast, and a bottom navigation bar starts the other
 * top-level screens. initViews must run before setupClickListeners, because the listeners are
 * attached to the button fields it fills.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.view.DrawingView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class DrawingBoardActivity extends AppCompatActivity {

    private Button clearButton;
    private Button saveButton;
    private Button brushButton;
    private Button eraserButton;
    private DrawingView drawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_board);

        initViews();
        setupClickListeners();
        setupBottomNavigation();
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // Returning true marks the tapped item as handled; an id not listed returns false. Each
        // target is started on top without finishing this activity.
        bottomNavigation.setOnItemSelectedListener(item -> {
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
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            return false;
        });
    }

    private void initViews() {
        clearButton = findViewById(R.id.clear_button);
        saveButton = findViewById(R.id.save_button);
        brushButton = findViewById(R.id.brush_button);
        eraserButton = findViewById(R.id.eraser_button);
        // Brush or eraser state lives inside DrawingView; this activity keeps none of its own.
        drawingView = findViewById(R.id.drawing_canvas);
    }

    private void setupClickListeners() {
        clearButton.setOnClickListener(v -> clearCanvas());

        saveButton.setOnClickListener(v -> saveDrawing());

        brushButton.setOnClickListener(v -> selectBrush());

        eraserButton.setOnClickListener(v -> selectEraser());
    }

    private void clearCanvas() {
        drawingView.clearCanvas();
        Toast.makeText(this, "画布已清空", Toast.LENGTH_SHORT).show();
    }

    private void saveDrawing() {
        // 获取画布的bitmap
        Bitmap bitmap = drawingView.getBitmap();
        
        // 保存到相册
        try {
            // insertImage returns the new image's URI as a string, or null when the insert fails.
            // The title gets the current millisecond count, as in "drawing_" plus that number, so
            // repeated saves get distinct titles.
            String fileUrl = MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    bitmap,
                    "drawing_" + System.currentTimeMillis(),
                    "电子画板作品"
            );
            
            // A null result and a thrown exception both end in a failure toast; only the exception
            // adds its message.
            if (fileUrl != null) {
                Toast.makeText(this, "绘画已保存到相册", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void selectBrush() {
        drawingView.setBrushMode();
        Toast.makeText(this, "已选择画笔", Toast.LENGTH_SHORT).show();
    }

    private void selectEraser() {
        drawingView.setEraserMode();
        Toast.makeText(this, "已选择橡皮擦", Toast.LENGTH_SHORT).show();
    }
}
