package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ActivityBelvilorHanwenBinding;

/**
 * 吾侪汉文：在 WebView 中打开 R.string.belvilor_hanwen_url，加载时显示进度条。
 */
public class BelvilorHanwenActivity extends AppCompatActivity {

    private ActivityBelvilorHanwenBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBelvilorHanwenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupWebView();
        setupBottomNavigation();

        binding.webView.loadUrl(getString(R.string.belvilor_hanwen_url));
    }

    private void setupWebView() {
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        // 站内链接继续在本页打开
        binding.webView.setWebViewClient(new WebViewClient());
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                binding.progressBar.setProgress(newProgress);
                binding.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setupBottomNavigation() {
        binding.bottomNavigation.setSelectedItemId(R.id.navigation_toolbox);
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            Class<?> target;
            if (itemId == R.id.navigation_home) {
                target = IndexActivity.class;
            } else if (itemId == R.id.navigation_dashboard) {
                target = ActivityListActivity.class;
            } else if (itemId == R.id.navigation_toolbox) {
                target = ToolboxActivity.class;
            } else if (itemId == R.id.navigation_video_edit) {
                target = VideoEditActivity.class;
            } else if (itemId == R.id.navigation_profile) {
                target = ProfileActivity.class;
            } else {
                return false;
            }
            startActivity(new Intent(this, target));
            finish();
            return true;
        });
    }

    @Override
    public void onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        binding.webView.destroy();
        super.onDestroy();
    }
}
