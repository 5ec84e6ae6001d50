/*
 * Shows one post fetched by id: onCreate reads the id from the intent, binds views and starts an
 * asynchronous request whose success callback stores the permalink and hands the body to updateUI.
 * updateUI runs the post HTML through processPostContent. That yields ordered text and image
 * parts, rendered as TextViews and ImageViews in contentContainer, and links, rendered as a
 * numbered list with buttons. imageUrls and articleLinks are filled by that rendering and read
 * later by the image preview and link handlers. postDetailCall is kept so onDestroy can cancel a
 * request still in flight.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostDetailActivity extends AppCompatActivity {

    private static final String TAG = "PostDetailActivity";

    /**
     * Set once in onCreate from the intent extra; also used to build the fallback permalink when
     * the real one is unavailable.
     */
    private int postId;

    // UI组件
    private TextView postTitle;
    private TextView postDate;
    private TextView postAuthor;
    private ImageView featuredImage;
    private LinearLayout contentContainer;
    private TextView linksTitle;
    private LinearLayout linksContainer;
    private Button copyLinkButton;

    // 存储文章链接和POST链接
    private List<LinkInfo> articleLinks = new ArrayList<>();
    /**
     * Null until the request finishes; then filled either from the response or with a fallback URL
     * on error, and read by copyLinkToClipboard.
     */
    private String postPermalink;

    /**
     * Held so onDestroy can cancel the request; onFailure recognises the cancellation and skips
     * its toast.
     */
    private Call<ApiService.WordPressPostDetail> postDetailCall;

    // 存储图片URL列表
    private List<String> imageUrls = new ArrayList<>();

    // 链接信息类
    private static class LinkInfo {
        String url;
        String text;
        LinkInfo(String url, String text) {
            this.url = url;
            this.text = text;
        }
    }

    // 内容部分类（交替显示文字和图片）
    private static class ContentPart {
        /**
         * Type tags for ContentPart; only the field matching the type is filled, the other stays
         * null.
         */
        static final int TYPE_TEXT = 0;
        static final int TYPE_IMAGE = 1;

        int type;
        String content; // 仅用于文本类型：文本内容
        String imageUrl; // 仅用于图片类型

        /**
         * Routes the single string argument into content or imageUrl by type; a type value other
         * than these two leaves both null.
         */
        ContentPart(int type, String contentOrImageUrl) {
            this.type = type;
            if (type == TYPE_TEXT) {
                this.content = contentOrImageUrl;
            } else if (type == TYPE_IMAGE) {
                this.imageUrl = contentOrImageUrl;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        // 获取传递的文章ID
        postId = getIntent().getIntExtra("post_id", -1);
        // -1 is the default getIntExtra returns when the extra is missing, so it marks a launch
        // without an id; the activity finishes before views are bound or a request is made.
        if (postId == -1) {
            Toast.makeText(this, "无效的文章ID", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Views must be bound before setupClickListeners uses copyLinkButton and before any
        // response can reach updateUI.
        initViews();
        setupClickListeners();
        loadPostDetail();

        // 设置底部导航栏
        setupBottomNavigation();
    }

    private void initViews() {
        postTitle = findViewById(R.id.post_title);
        postDate = findViewById(R.id.post_date);
        postAuthor = findViewById(R.id.post_author);
        featuredImage = findViewById(R.id.featured_image);
        contentContainer = findViewById(R.id.content_container);
        linksTitle = findViewById(R.id.links_title);
        linksContainer = findViewById(R.id.links_container);
        copyLinkButton = findViewById(R.id.copy_link_button);
    }

    private void setupClickListeners() {
        copyLinkButton.setOnClickListener(v -> copyLinkToClipboard());
    }

    private void loadPostDetail() {
        // 获取文章详情
        ApiService wordpressPostsApiService = ApiClient.getWordpressPostsApiService();
        Call<ApiService.WordPressPostDetail> call = wordpressPostsApiService.getWordPressPostDetail(postId);
        postDetailCall = call;

        // Retrofit runs the request off the main thread and on Android delivers onResponse and
        // onFailure on the main thread, so the callbacks can touch views directly.
        call.enqueue(new Callback<ApiService.WordPressPostDetail>() {
            @Override
            public void onResponse(Call<ApiService.WordPressPostDetail> call,
                                   Response<ApiService.WordPressPostDetail> response) {
                // A non-2xx status or an empty body goes to the else branch, which shows an error
                // and stores the fallback link so the copy button still has something to copy.
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.WordPressPostDetail post = response.body();

                    // 保存原始permalink
                    postPermalink = post.permalink;

                    // 更新UI
                    updateUI(post);
                } else {
                    Log.e(TAG, "获取文章详情失败: " + response.message());
                    Toast.makeText(PostDetailActivity.this, "获取文章详情失败", Toast.LENGTH_SHORT).show();
                    // 使用默认链接
                    postPermalink = "https://posts.example/?p=" + postId;
                }
            }

            @Override
            public void onFailure(Call<ApiService.WordPressPostDetail> call, Throwable t) {
                // onDestroy cancels the call and a cancelled call is reported here; returning
                // early avoids a toast and a state change for an activity that is going away.
                if (call.isCanceled()) {
                    return;
                }
                Log.e(TAG, "获取文章详情失败", t);
                Toast.makeText(PostDetailActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                // 使用默认链接
                postPermalink = "https://posts.example/?p=" + postId;
            }
        });
    }

    /**
     * Fills the header fields, then rebuilds the body and link list; removeAllViews on both
     * containers means a second call replaces the views instead of appending to them.
     */
    private void updateUI(ApiService.WordPressPostDetail post) {
        // 设置标题
        postTitle.setText(post.title);

        // 设置时间和作者
        postDate.setText(post.date);
        postAuthor.setText(post.author);

        // 加载特色图片
        if (post.featured_image != null && !post.featured_image.isEmpty()) {
            featuredImage.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(post.featured_image)
                    .into(featuredImage);

            // 设置特色图片点击事件
            featuredImage.setOnClickListener(v -> openImagePreview(post.featured_image));
        } else {
            // With no featured image the view is GONE, so it takes no space in the layout.
            featuredImage.setVisibility(View.GONE);
        }

        // 处理文章内容和链接
        ProcessedContentResult processedContent = processPostContent(post.content);
        // These replace the lists that openImagePreview and the link buttons read, so they are set
        // before any of the new views can be tapped.
        articleLinks = processedContent.links;
        imageUrls = processedContent.imageUrls;

        // 清空现有内容
        contentContainer.removeAllViews();

        // 按顺序添加文字和图片
        for (ContentPart part : processedContent.contentParts) {
            if (part.type == ContentPart.TYPE_TEXT) {
                // 添加文字内容
                TextView contentText = new TextView(this);
                contentText.setTextSize(16);
                contentText.setTextColor(getResources().getColor(android.R.color.black));
                contentText.setLineSpacing(4, 1.0f);

                // 设置HTML内容
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Renders the part's HTML as styled text; from API 24 the legacy flag is
                    // passed explicitly, older versions use the single-argument form.
                    contentText.setText(Html.fromHtml(part.content, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    contentText.setText(Html.fromHtml(part.content));
                }

                // 添加到容器
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Margins here are raw pixels, not dp: an 8-pixel gap below each text block.
                textParams.setMargins(0, 0, 0, 8);
                contentText.setLayoutParams(textParams);
                contentContainer.addView(contentText);

            } else if (part.type == ContentPart.TYPE_IMAGE) {
                // 添加图片
                ImageView imageView = new ImageView(this);
                // FIT_START with a wrap-content height keeps the image's aspect ratio and aligns
                // it to the top-left.
                imageView.setScaleType(ImageView.ScaleType.FIT_START);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                imageParams.setMargins(0, 8, 0, 8);
                imageView.setLayoutParams(imageParams);

                // 使用Glide加载图片
                Glide.with(this)
                        .load(part.imageUrl)
                        .into(imageView);

                // 设置点击事件
                final String imageUrl = part.imageUrl;
                // The URL is copied into a final local so each lambda captures its own part's URL.
                imageView.setOnClickListener(v -> openImagePreview(imageUrl));

                contentContainer.addView(imageView);
            }
        }

        // 显示文章中的链接
        if (!articleLinks.isEmpty()) {
            // Title and container keep their layout visibility when there are no links; they are
            // only switched to visible here.
            linksTitle.setVisibility(View.VISIBLE);
            linksContainer.setVisibility(View.VISIBLE);
            linksContainer.removeAllViews();

            // 循环创建文章中的链接
            for (int i = 0; i < articleLinks.size(); i++) {
                LinkInfo linkInfo = articleLinks.get(i);
                LinearLayout linkLayout = new LinearLayout(this);
                linkLayout.setOrientation(LinearLayout.HORIZONTAL);
                linkLayout.setPadding(0, 8, 0, 8);

                // 左侧链接文本
                TextView linkText = new TextView(this);
                // Numbering is 1-based, e.g. the third link shows as "3. " plus its anchor text,
                // which is the raw inner HTML and is not passed through Html.fromHtml.
                linkText.setText((i + 1) + ". " + linkInfo.text);
                linkText.setTextSize(14);
                // Width 0 with weight 1 gives the text all the width left after the wrap-content
                // button group.
                LinearLayout.LayoutParams linkTextParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
                );
                linkText.setLayoutParams(linkTextParams);

                // 右侧按钮组
                LinearLayout buttonGroup = new LinearLayout(this);
                buttonGroup.setOrientation(LinearLayout.HORIZONTAL);

                // 检查是否是淘宝链接
                if (linkInfo.url != null && linkInfo.url.contains("taobao.com")) {
                    // Only URLs containing the checked domain string get this extra button that
                    // hands the link to another app; every link gets the copy button below.
                    Button jumpButton = new Button(this);
                    jumpButton.setText("点击跳转");
                    // The URL rides on the view tag and is read back in the listener.
                    jumpButton.setTag(linkInfo.url);
                    LinearLayout.LayoutParams jumpButtonParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    jumpButton.setLayoutParams(jumpButtonParams);
                    jumpButton.setOnClickListener(v -> {
                        String taobaoUrl = (String) v.getTag();
                        openTaobaoLink(taobaoUrl);
                    });
                    buttonGroup.addView(jumpButton);
                }

                // 复制链接按钮
                Button copyButton = new Button(this);
                copyButton.setText("复制链接");
                copyButton.setTag(linkInfo.url);
                LinearLayout.LayoutParams copyButtonParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                copyButton.setLayoutParams(copyButtonParams);
                copyButton.setOnClickListener(v -> {
                    String url = (String) v.getTag();
                    copyTextToClipboard(url, "链接已复制到剪贴板");
                });
                buttonGroup.addView(copyButton);

                // 添加到布局
                linkLayout.addView(linkText);
                linkLayout.addView(buttonGroup);
                linksContainer.addView(linkLayout);
            }
        }
    }

    private void openTaobaoLink(String taobaoUrl) {
        try {
            // 尝试直接打开淘宝链接
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(taobaoUrl));
            // startActivity throws when no app handles the VIEW intent; that case is caught and
            // reported with a toast instead of crashing.
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "打开淘宝链接失败: " + taobaoUrl, e);
            Toast.makeText(this, "无法打开淘宝链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: attribute stripping and img styling rewrite the HTML first, anchors are
     * collected from the rewritten string, then the same string is split at img tags so text and
     * images come out in document order. Inline image URLs are appended to links after all
     * anchors.
     */
    private ProcessedContentResult processPostContent(String content) {
        List<ContentPart> contentParts = new ArrayList<>();
        List<LinkInfo> links = new ArrayList<>();
        List<String> imageUrlList = new ArrayList<>();

        // 先移除所有width和height属性
        content = content.replaceAll("width=\"[0-9]+\"", "");
        // With the line above, numeric width and height attributes are removed wherever they
        // appear, not only on img tags; the next step inserts a style right after each "<img",
        // e.g. <img src="a.png"> becomes <img style="max-width:100%; height:auto; display:block;"
        // src="a.png">, which the split pattern still matches because it allows attributes before
        // src.
        content = content.replaceAll("height=\"[0-9]+\"", "");

        // 给所有img标签添加CSS样式确保不超宽
        content = content.replaceAll("<img([^>]*?)>", "<img style=\"max-width:100%; height:auto; display:block;\"$1>");

        // 清理可能导致多余空白的空段落
        content = content.replaceAll("<p>&nbsp;</p>", "");
        // Paragraphs that are self-closing, empty or hold only &nbsp; are dropped so they do not
        // become blank TextViews.
        content = content.replaceAll("<p\\s*/>", "");
        content = content.replaceAll("<p></p>", "");

        // 创建一个临时变量来存储当前处理的内容
        String remainingContent = content;

        // 首先提取所有链接
        Pattern linkPattern = Pattern.compile("<a\\s+[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE);
        Matcher linkMatcher = linkPattern.matcher(remainingContent);
        while (linkMatcher.find()) {
            String url = linkMatcher.group(1);
            String linkContent = linkMatcher.group(2);

            // 跳过包含图片或<link-url>标签的链接
            if (!linkContent.contains("<img") && !linkContent.contains("<link-url")) {
                links.add(new LinkInfo(url, linkContent));
            }
        }

        // 使用正则表达式分割内容，保持图片和文字的顺序
        Pattern imgPattern = Pattern.compile("<img[^>]*src=\"([^\"]+)\"[^>]*/?>", Pattern.CASE_INSENSITIVE);

        // 使用分割方法来保持顺序
        String[] parts = imgPattern.split(remainingContent, -1);
        // The split above used limit -1, which keeps trailing empty strings, so n image tags
        // always yield n+1 pieces; this matcher walks the same tags in the same order, pairing
        // piece i with image i.
        Matcher imgMatcher = imgPattern.matcher(remainingContent);

        // 重新构建内容部分，交替文字和图片
        int partIndex = 0;
        for (String part : parts) {
            // 添加文字部分
            String textPart = part.trim();
            // Pieces that are empty after trimming, e.g. the gap between two adjacent images, add
            // no text part.
            if (!textPart.isEmpty()) {
                // 清理文字部分的空段落
                textPart = textPart.replaceAll("<p>&nbsp;</p>", "");
                textPart = textPart.replaceAll("<p\\s*/>", "");
                textPart = textPart.replaceAll("<p></p>", "");
                textPart = textPart.trim();
                if (!textPart.isEmpty()) {
                    contentParts.add(new ContentPart(ContentPart.TYPE_TEXT, textPart));
                }
            }

            // 如果还有图片可以匹配，则添加图片部分
            if (imgMatcher.find() && partIndex < parts.length - 1) {
                // Example: A<img src="x.png">B splits into ["A","B"]; the first pass adds text A
                // then image x.png, the second adds B and find() fails. The partIndex bound stops
                // an image being attached after the last piece. Each image URL also goes into
                // links, labelled with the URL itself, so inline images appear in the link list.
                String imageUrl = imgMatcher.group(1);
                imageUrlList.add(imageUrl);
                contentParts.add(new ContentPart(ContentPart.TYPE_IMAGE, imageUrl));
                // 也添加到链接中
                links.add(new LinkInfo(imageUrl, imageUrl));
            }

            partIndex++;
        }

        // 清理所有文本部分中的 <link-url> 标签
        for (ContentPart part : contentParts) {
            if (part.type == ContentPart.TYPE_TEXT) {
                // Strips <link-url>(...)</link-url> markers from text parts only after the split;
                // anchors containing them were already kept out of the link list.
                part.content = part.content.replaceAll("<link-url>\\([^)]*\\)</link-url>", "");
            }
        }

        return new ProcessedContentResult(contentParts, links, imageUrlList);
    }

    // 处理后的内容结果类
    private static class ProcessedContentResult {
        /**
         * imageUrls holds only inline image URLs in document order; the featured image is not
         * added to it.
         */
        List<ContentPart> contentParts;
        List<LinkInfo> links;
        List<String> imageUrls;

        ProcessedContentResult(List<ContentPart> contentParts, List<LinkInfo> links, List<String> imageUrls) {
            this.contentParts = contentParts;
            this.links = links;
            this.imageUrls = imageUrls;
        }
    }

    /**
     * Passes the full inline image list plus the tapped URL's position so the preview can page
     * through them; indexOf returns the first match, so a URL repeated in the post maps to its
     * first position.
     */
    private void openImagePreview(String imageUrl) {
        try {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("image_url", imageUrl);
            // The cast holds because imageUrls is only ever assigned ArrayList instances, the
            // initializer and the list built in processPostContent.
            intent.putStringArrayListExtra("all_image_urls", (ArrayList<String>) imageUrls);
            intent.putExtra("current_image_index", imageUrls.indexOf(imageUrl));
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "打开图片预览失败", e);
            Toast.makeText(this, "无法打开图片预览: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Before the response arrives postPermalink is still null, so the fallback URL is built from
     * postId here as well.
     */
    private void copyLinkToClipboard() {
        // 如果postPermalink为空，使用默认链接
        if (postPermalink != null && !postPermalink.isEmpty()) {
            copyTextToClipboard(postPermalink, "文章链接已复制到剪贴板");
            return;
        }
        copyTextToClipboard("https://posts.example/?p=" + postId, "文章链接已复制到剪贴板");
    }

    /**
     * The copied text replaces the current primary clip; the label is only the clip's description
     * for the system.
     */
    private void copyTextToClipboard(String text, String successMessage) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("链接", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, successMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each item starts its target activity on top of this one without finishing it; returning true
     * marks the item selected, and an unknown id returns false.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                // 跳转到首页
                Intent intent = new Intent(PostDetailActivity.this, IndexActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                // 跳转到实用工具页
                Intent intent = new Intent(PostDetailActivity.this, ToolboxActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                // 跳转到活动列表
                Intent intent = new Intent(PostDetailActivity.this, ActivityListActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                // 跳转到视频编辑页
                Intent intent = new Intent(PostDetailActivity.this, VideoEditActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_profile) {
                // 跳转到个人中心
                Intent intent = new Intent(PostDetailActivity.this, ProfileActivity.class);
                startActivity(intent);
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate finished early because the id was missing.
        if (postDetailCall != null) {
            postDetailCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up arrow, handled the same as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
