/*
 * Shows a privacy policy dialog whose text comes from a server request and whose agree and refuse
 * buttons report the choice to a listener. onCreate sizes the window, starts the request and wires
 * the buttons. The Retrofit callback then fills the title, a list of tappable link rows and the
 * HTML content, or falls back to a bundled string when the request fails or returns no usable
 * data. Tapping a link either hands the URL to an outside app or opens a second dialog with a
 * WebView that cuts the loaded page down to its title and body once loading finishes.
 */
package cn.belvilor.belvilor.tour.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyPolicyDialog extends Dialog {
    private static final String TAG = "PrivacyPolicyDialog";
    /**
     * May be null; in that case both buttons only dismiss the dialog.
     */
    private OnPrivacyPolicyListener listener;
    private TextView dialogContent;
    private LinearLayout linksContainer;
    private ApiService apiService;
    
    public interface OnPrivacyPolicyListener {
        void onAgree();
        void onRefuse();
    }
    
    public PrivacyPolicyDialog(Context context, OnPrivacyPolicyListener listener) {
        super(context);
        this.listener = listener;
        this.apiService = ApiClient.getApiService();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        
        // Sets the width to 85% of the screen width, truncated to whole pixels, for example 918
        // pixels on a display 1080 pixels wide. The height follows the content.
        if (getWindow() != null) {
            getWindow().setLayout(
                (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.85),
                WindowManager.LayoutParams.WRAP_CONTENT
            );
        }
        
        // These lookups only work after setContentView above. The request's callbacks later write
        // into dialogContent and linksContainer.
        dialogContent = findViewById(R.id.dialog_content);
        linksContainer = findViewById(R.id.links_container);
        Button btnAgree = findViewById(R.id.btn_agree);
        Button btnRefuse = findViewById(R.id.btn_refuse);
        
        // 从 API 加载隐私政策内容
        loadPrivacyPolicyContent();
        
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (listener != null) {
                    listener.onAgree();
                }
                dismiss();
            }
        });
        
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefuse();
                }
                dismiss();
            }
        });
        
        // A tap outside the dialog no longer cancels it, which leaves the two buttons as the
        // on-screen way to close it.
        setCanceledOnTouchOutside(false);
    }
    
    /**
     * Enqueues the request without blocking. On Android, Retrofit delivers onResponse and
     * onFailure on the main thread, which is why the display methods can update views directly.
     */
    private void loadPrivacyPolicyContent() {
        Call<ApiService.PrivacyPolicyResponse> call = apiService.getPrivacyPolicy();
        call.enqueue(new Callback<ApiService.PrivacyPolicyResponse>() {
            @Override
            public void onResponse(Call<ApiService.PrivacyPolicyResponse> call, Response<ApiService.PrivacyPolicyResponse> response) {
                // Three outcomes lead to the bundled text: a non-2xx status or empty body, a body
                // whose success flag is false or whose data is null, and a network or conversion
                // failure, which goes to onFailure.
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.PrivacyPolicyResponse privacyResponse = response.body();
                    if (privacyResponse.success && privacyResponse.data != null) {
                        Log.d(TAG, "获取隐私政策成功：title=" + privacyResponse.data.title + 
                            ", content length=" + (privacyResponse.data.content != null ? privacyResponse.data.content.length() : 0));
                        displayPrivacyPolicy(privacyResponse.data);
                    } else {
                        Log.e(TAG, "获取隐私政策失败：success=" + privacyResponse.success + ", message: " + privacyResponse.message);
                        // 如果 API 获取失败，显示默认内容
                        displayDefaultContent();
                    }
                } else {
                    Log.e(TAG, "获取隐私政策 HTTP 失败：" + response.code() + ", message: " + response.message());
                    displayDefaultContent();
                }
            }
            
            @Override
            public void onFailure(Call<ApiService.PrivacyPolicyResponse> call, Throwable t) {
                Log.e(TAG, "获取隐私政策网络请求失败", t);
                // 网络失败时显示默认内容
                displayDefaultContent();
            }
        });
    }
    
    private void displayPrivacyPolicy(ApiService.PrivacyPolicyData data) {
        // 更新标题
        TextView dialogTitle = findViewById(R.id.dialog_title);
        // A null or empty title leaves the title set by the layout in place.
        if (data.title != null && !data.title.isEmpty()) {
            dialogTitle.setText(data.title);
        }
        
        // 显示二级标题链接
        if (data.links != null && data.links.length > 0) {
            // The link area is shown only when at least one link arrives. Old rows are removed
            // first, so a repeated call does not duplicate them.
            linksContainer.setVisibility(View.VISIBLE);
            linksContainer.removeAllViews();
            
            for (ApiService.LinkContent link : data.links) {
                TextView linkView = new TextView(getContext());
                linkView.setText(link.title);
                linkView.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
                // setPadding takes raw pixels, not density-independent units.
                linkView.setPadding(0, 10, 0, 10);
                // Each lambda captures its own loop element, so every row opens its own url and
                // type.
                linkView.setOnClickListener(v -> handleLinkClick(link.url, link.type));
                linksContainer.addView(linkView);
            }
        }
        
        // 显示文章内容
        if (data.content != null) {
            Spanned spannedContent;
            // The overload with flags exists from Android N; older versions use the
            // single-argument form, which behaves like FROM_HTML_MODE_LEGACY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spannedContent = Html.fromHtml(data.content, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spannedContent = Html.fromHtml(data.content);
            }
            dialogContent.setText(spannedContent);
            // Lets anchors in the parsed HTML respond to taps. When content is null, this block is
            // skipped and the text already in dialogContent stays.
            dialogContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    
    private void displayDefaultContent() {
        // Uses the same movement method as the server path, so links in the bundled string stay
        // tappable too.
        dialogContent.setText(R.string.privacy_policy_content);
        dialogContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * 处理链接点击事件
     */
    private void handleLinkClick(String url, String type) {
        Log.d(TAG, "点击链接：" + url + ", 类型：" + type);
        
        // Only the exact type "external" is sent to an outside app; any other value, including
        // null, opens the in-app WebView dialog.
        if ("external".equals(type)) {
            // 外部链接：调用系统浏览器打开
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no installed app can handle the VIEW intent, the error is only logged and the tap
            // has no visible effect.
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "无法打开外部链接：" + url, e);
            }
        } else {
            // 其他链接：使用模态 WebView 对话框加载并简化
            showWebViewDialog(url);
        }
    }
    
    /**
     * 显示 WebView 对话框
     */
    private void showWebViewDialog(String url) {
        // Builds a new dialog each time a link is tapped. The back key can cancel it, but a tap
        // outside it cannot.
        Dialog webViewDialog = new Dialog(getContext());
        webViewDialog.setContentView(R.layout.dialog_webview);
        webViewDialog.setCancelable(true);
        webViewDialog.setCanceledOnTouchOutside(false);
        
        WebView webView = webViewDialog.findViewById(R.id.web_view);
        ProgressBar progressBar = webViewDialog.findViewById(R.id.progress_bar);
        Button closeButton = webViewDialog.findViewById(R.id.close_button);
        
        // 关闭按钮点击事件
        closeButton.setOnClickListener(v -> webViewDialog.dismiss());
        // Cancelling also ends in dismiss, so the WebView is destroyed whether the user closes the
        // dialog with the button or the back key.
        webViewDialog.setOnDismissListener(d -> webView.destroy());
        
        // 配置 WebView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        
        // 添加 JavaScript 接口用于简化页面
        webView.addJavascriptInterface(new Object() {
            // Exposed to page scripts under the name simplifier. Bridge methods are called on a
            // background thread, so the work is posted to the WebView, whose evaluateJavascript
            // must run on the UI thread.
            @JavascriptInterface
            public void simplifyPage() {
                // 在 WebView 中执行 JavaScript 来简化页面
                webView.post(() -> {
                    // The script empties the body and re-adds only the h1.entry-title and
                    // .entry-content elements, then restyles them. If either element is absent,
                    // the page is left unchanged.
                    webView.evaluateJavascript(
                        "(function() { " +
                        "  var title = document.querySelector('h1.entry-title'); " +
                        "  var content = document.querySelector('.entry-content'); " +
                        "  if (title && content) { " +
                        "    document.body.innerHTML = ''; " +
                        "    document.body.appendChild(title); " +
                        "    document.body.appendChild(content); " +
                        "    document.body.style.padding = '20px'; " +
                        "    document.body.style.fontFamily = 'sans-serif'; " +
                        "    title.style.fontSize = '24px'; " +
                        "    title.style.marginBottom = '20px'; " +
                        "    title.style.borderBottom = '2px solid #333'; " +
                        "    title.style.paddingBottom = '10px'; " +
                        "    content.style.fontSize = '16px'; " +
                        "    content.style.lineHeight = '1.8'; " +
                        "  } " +
                        "})()",
                        null
                    );
                });
            }
        }, "simplifier");
        
        // 页面加载完成后简化页面
        webView.setWebViewClient(new WebViewClient() {
            // Hides the progress bar, then has the page's own script call the simplifier bridge
            // after 500 ms. The simplifying therefore runs through the bridge with a delay rather
            // than at once.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // 延迟一点时间确保页面完全加载后再简化
                webView.evaluateJavascript(
                    "(function() { " +
                    "  setTimeout(function() { simplifier.simplifyPage(); }, 500); " +
                    "})()",
                    null
                );
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        
        webViewDialog.show();
    }
}
