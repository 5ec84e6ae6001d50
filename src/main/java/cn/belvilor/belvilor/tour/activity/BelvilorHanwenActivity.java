/*
 * Fills in MirrorSiteActivity's two hooks for the 吾侪汉文 page. setContentView inflates this layout
 * and hands its web view, progress bar and bottom navigation to the inherited fields, and pageUrl
 * names the string resource that holds the page address.
 */
package cn.belvilor.belvilor.tour.activity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ActivityBelvilorHanwenBinding;

/**
 * 吾侪汉文：在 WebView 中打开 R.string.belvilor_hanwen_url，加载时显示进度条，与应用中心页相同。
 */
public class BelvilorHanwenActivity extends MirrorSiteActivity {

    @Override
    protected void setContentView() {
        ActivityBelvilorHanwenBinding binding = ActivityBelvilorHanwenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        webView = binding.webView;
        progressBar = binding.progressBar;
        bottomNavigation = binding.bottomNavigation;
    }

    @Override
    protected int pageUrl() {
        return R.string.belvilor_hanwen_url;
    }
}
