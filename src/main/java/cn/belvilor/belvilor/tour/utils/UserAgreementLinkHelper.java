/*
 * Fetches the user agreement links from the server and turns them into one tappable title per link
 * inside a caller's container, with an optional agreement checkbox on top. loadUserAgreementLinks
 * sends the asynchronous request, displayUserAgreementLinks builds the rows from a successful
 * reply, and handleLinkClick decides where a tapped link opens. External links go to another app,
 * and all others load in a dialog WebView whose finished page is reduced, through a JavaScript
 * bridge, to its heading and main content.
 */
package cn.belvilor.belvilor.tour.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户协议链接帮助类
 */
public class UserAgreementLinkHelper {
    private static final String TAG = "UserAgreementLinkHelper";
    
    private Context context;
    /**
     * Fetched once in the constructor and reused for every load request.
     */
    private ApiService apiService;
    
    public UserAgreementLinkHelper(Context context) {
        this.context = context;
        this.apiService = ApiClient.getApiService();
    }
    
    /**
     * 加载并显示用户协议链接
     * 
     * @param container 链接容器
     * @param showCheckbox 是否显示复选框
     * @param checkedChangeListener 复选框状态变化监听器
     * @param onLoadComplete 加载完成回调
     */
    public void loadUserAgreementLinks(LinearLayout container, boolean showCheckbox, 
                                       CompoundButton.OnCheckedChangeListener checkedChangeListener,
                                       Runnable onLoadComplete) {
        // 请求用户协议数据
        apiService.getUserAgreement().enqueue(new Callback<ApiService.UserAgreementResponse>() {
            @Override
            public void onResponse(Call<ApiService.UserAgreementResponse> call, 
                                  Response<ApiService.UserAgreementResponse> response) {
                // Retrofit on Android calls back on the main thread, so the container can be
                // modified here without switching threads.
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.UserAgreementResponse agreementResponse = response.body();
                    // An HTTP success alone is not enough; the body's success flag and data must
                    // also be present, otherwise the error is logged and nothing on screen
                    // changes.
                    if (agreementResponse.success && agreementResponse.data != null) {
                        displayUserAgreementLinks(container, agreementResponse.data, showCheckbox, checkedChangeListener);
                        // Called whenever data arrived, including when the link list is empty and
                        // no rows were added.
                        if (onLoadComplete != null) {
                            onLoadComplete.run();
                        }
                    } else {
                        Log.e(TAG, "获取用户协议失败：" + agreementResponse.message);
                    }
                } else {
                    Log.e(TAG, "获取用户协议 HTTP 失败：" + response.code());
                }
            }
            
            @Override
            public void onFailure(Call<ApiService.UserAgreementResponse> call, Throwable t) {
                // A failed request is only logged; neither the container nor onLoadComplete is
                // touched.
                Log.e(TAG, "获取用户协议网络请求失败", t);
            }
        });
    }
    
    /**
     * 显示用户协议链接
     */
    private void displayUserAgreementLinks(LinearLayout container, ApiService.UserAgreementData data, 
                                          boolean showCheckbox, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        // With no links the method returns before clearing or showing the container, so earlier
        // content and visibility are kept.
        if (data.links == null || data.links.length == 0) {
            return;
        }
        
        // 清空容器
        container.removeAllViews();
        // Rows are rebuilt from scratch on every call, so loading twice does not double them.
        container.setVisibility(android.view.View.VISIBLE);
        
        // 如果需要显示复选框
        if (showCheckbox && checkedChangeListener != null) {
            // Added only when showCheckbox is true and a listener exists, placed before the links;
            // the caller learns the checked state only through the listener.
            CheckBox agreeCheckbox = new CheckBox(context);
            agreeCheckbox.setText("我已阅读并同意以上条款");
            agreeCheckbox.setTextSize(14);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 16, 0, 16);
            agreeCheckbox.setLayoutParams(params);
            agreeCheckbox.setOnCheckedChangeListener(checkedChangeListener);
            container.addView(agreeCheckbox);
        }
        
        // 添加所有链接
        for (ApiService.LinkContent link : data.links) {
            TextView linkTextView = new TextView(context);
            linkTextView.setText(link.title);
            linkTextView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
            linkTextView.setTextSize(14);
            linkTextView.setPadding(0, 8, 0, 8);
            // The loop variable is captured per iteration, so each row keeps its own url and type.
            linkTextView.setOnClickListener(v -> {
                handleLinkClick(link.url, link.type);
            });
            container.addView(linkTextView);
        }
    }
    
    /**
     * 处理链接点击事件
     */
    private void handleLinkClick(String url, String linkType) {
        Log.d(TAG, "点击链接：" + url + ", 类型：" + linkType);
        
        // A null type is handled by calling equals on the literal; anything other than exactly
        // external, null included, opens in the dialog.
        if ("external".equals(linkType)) {
            // 外链，直接打开
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "无法打开外部链接：" + url, e);
            }
        } else {
            // 其他类型用弹窗 WebView 打开
            showWebViewDialog(url);
        }
    }
    
    /**
     * 使用弹窗模式打开 WebView
     */
    private void showWebViewDialog(String url) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_webview);
        dialog.setCancelable(true);
        // The back key still cancels the dialog, while touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        
        WebView webView = dialog.findViewById(R.id.web_view);
        ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);
        Button closeButton = dialog.findViewById(R.id.close_button);
        
        // 关闭按钮
        closeButton.setOnClickListener(v -> dialog.dismiss());
        // Runs for every way the dialog closes, so the WebView is destroyed whether the button or
        // back was used.
        dialog.setOnDismissListener(d -> webView.destroy());
        
        // 配置 WebView 设置
        WebSettings webSettings = webView.getSettings();
        // Without JavaScript neither the injected scripts nor the simplifier bridge would work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        
        // 添加 JavaScript 接口，用于提取和简化页面内容
        webView.addJavascriptInterface(new Object() {
            // Exposed to the page as simplifier, the name the script from onPageFinished calls, so
            // the two must stay in step.
            @android.webkit.JavascriptInterface
            public void simplifyPage() {
                // The bridge is invoked off the UI thread, and evaluateJavascript needs the UI
                // thread, so the call is posted to the WebView.
                webView.post(() -> {
                    // If the page has both an h1.entry-title and an .entry-content element, the
                    // body is replaced by just those two, restyled; otherwise nothing changes.
                    webView.evaluateJavascript(
                        "(function() {" +
                        "  var title = document.querySelector('h1.entry-title');" +
                        "  var content = document.querySelector('.entry-content');" +
                        "  if (title && content) {" +
                        "    document.body.innerHTML = '';" +
                        "    document.body.appendChild(title);" +
                        "    document.body.appendChild(content);" +
                        "    document.body.style.padding = '20px';" +
                        "    document.body.style.fontFamily = 'sans-serif';" +
                        "    title.style.fontSize = '24px';" +
                        "    title.style.marginBottom = '20px';" +
                        "    title.style.borderBottom = '2px solid #333';" +
                        "    title.style.paddingBottom = '10px';" +
                        "    content.style.fontSize = '16px';" +
                        "    content.style.lineHeight = '1.8';" +
                        "  }" +
                        "})()",
                        null
                    );
                });
            }
        }, "simplifier");
        
        // WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner, then injects a script that waits 500 ms before calling back
                // into the bridge to run the simplification.
                progressBar.setVisibility(android.view.View.GONE);
                
                // 延迟 500ms 调用简化脚本
                webView.evaluateJavascript(
                    "(function() {" +
                    "  setTimeout(function() {" +
                    "    simplifier.simplifyPage();" +
                    "  }, 500);" +
                    "})()",
                    null
                );
            }
        });
        
        // WebChromeClient
        webView.setWebChromeClient(new WebChromeClient());
        
        // 加载 URL
        webView.loadUrl(url);
        
        // 显示弹窗
        dialog.show();
    }
}
