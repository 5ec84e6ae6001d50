/*
 * Hosts a web page in a WebView with a progress bar and the app's bottom navigation. onCreate
 * first lets setContentView fill the three view fields, then configures the WebView and the
 * navigation, and only then loads the URL named by pageUrl. A subclass can change the layout or
 * the page by overriding those two methods, as long as its layout provides the same three views.
 * Back walks the WebView history before leaving, and the WebView is destroyed with the activity.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ActivityMirrorSiteBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * 应用中心：在 WebView 中打开 R.string.mirror_site_url，加载时显示进度条。
 */
public class MirrorSiteActivity extends AppCompatActivity {

    protected WebView webView;
    protected ProgressBar progressBar;
    protected BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        setupWebView();
        setupBottomNavigation();

        webView.loadUrl(getString(pageUrl()));
    }

    /** Inflates this page's layout and takes its views. */
    protected void setContentView() {
        // An override that leaves any of the three fields unset makes the setup steps fail on a
        // null view.
        ActivityMirrorSiteBinding binding = ActivityMirrorSiteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        webView = binding.webView;
        progressBar = binding.progressBar;
        bottomNavigation = binding.bottomNavigation;
    }

    protected int pageUrl() {
        return R.string.mirror_site_url;
    }

    private void setupWebView() {
        // Both settings are off by default in WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 站内链接继续在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; the bar hides once the page reports 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setupBottomNavigation() {
        // Set before the listener is attached, so marking the toolbox item as current does not
        // itself start ToolboxActivity.
        bottomNavigation.setSelectedItemId(R.id.navigation_toolbox);
        bottomNavigation.setOnItemSelectedListener(item -> {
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
            // The chosen section replaces this page: finish removes it from the back stack.
            startActivity(new Intent(this, target));
            finish();
            return true;
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources along with the page.
        webView.destroy();
        super.onDestroy();
    }
}
