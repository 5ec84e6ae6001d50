/*
 * Shows a simple screen whose title and body text are set from code, with a back button that
 * closes it and a toast confirming that it loaded.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

public class TestActivity extends AppCompatActivity {
    private static final String TAG = "TestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        
        // Each view is looked up and null-checked, so a layout without one of these ids just skips
        // that step; any other exception is logged and shown in a long toast instead of crashing
        // the screen.
        try {
            // 设置标题
            TextView titleView = findViewById(R.id.test_title);
            if (titleView != null) {
                titleView.setText("测试功能");
            }
            
            // 设置内容
            TextView contentView = findViewById(R.id.test_content);
            if (contentView != null) {
                contentView.setText("这是一个测试功能页面，用于验证固定功能区域是否正常工作。");
            }
            
            // 设置返回按钮
            View backButton = findViewById(R.id.back_button);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish returns to whichever activity launched this one.
                        finish();
                    }
                });
            }
            
            // 显示Toast通知
            Toast.makeText(this, "测试功能页面加载成功", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "测试功能页面已成功加载");
        } catch (Exception e) {
            Log.e(TAG, "加载测试功能页面时发生异常", e);
            Toast.makeText(this, "页面加载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
