package cn.belvilor.belvilor.tour.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * 简单的图片查看Activity
 * 使用纯Java创建布局
 */
public class SimpleImageViewerActivity extends AppCompatActivity {

    private static final String TAG = "SimpleImageViewer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 创建主布局
            FrameLayout rootLayout = new FrameLayout(this);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            rootLayout.setBackgroundColor(Color.BLACK);

            // 创建进度条
            ProgressBar progressBar = new ProgressBar(this);
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            progressParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(progressParams);
            rootLayout.addView(progressBar);

            // 创建ImageView
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Stays hidden until a result arrives, so only the centred spinner shows while
            // loading.
            imageView.setVisibility(View.GONE);
            rootLayout.addView(imageView);

            setContentView(rootLayout);

            String imageUri = getIntent().getStringExtra("image_url");

            if (imageUri == null || imageUri.isEmpty()) {
                Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            Log.d(TAG, "加载图片: " + imageUri);

            // 确定Glide加载源
            Object loadSource;
            // Picks the source type by prefix: a content URI becomes a Uri, a web URL stays a
            // String, and a path to an existing file becomes a File. Any other string is parsed as
            // a Uri and left for Glide to try. A path to a file that does not exist therefore
            // reaches the fallback and usually ends in onLoadFailed.
            if (imageUri.startsWith("content://")) {
                loadSource = Uri.parse(imageUri);
                Log.d(TAG, "使用Content URI加载");
            } else if (imageUri.startsWith("http://") || imageUri.startsWith("https://")) {
                loadSource = imageUri;
                Log.d(TAG, "使用网络URL加载");
            } else {
                File imageFile = new File(imageUri);
                if (imageFile.exists()) {
                    loadSource = imageFile;
                    Log.d(TAG, "使用File对象加载: " + imageFile.getAbsolutePath());
                } else {
                    loadSource = Uri.parse(imageUri);
                    Log.d(TAG, "使用URI解析加载");
                }
            }

            // 使用Glide加载图片
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(android.R.drawable.ic_menu_report_image)
                    .override(2048, 2048); // 限制最大尺寸

            // Glide.with(this) ties the request to this activity's lifecycle. The override in the
            // options makes Glide downsample the decoded image to fit within 2048 by 2048 pixels.
            Glide.with(this)
                    .load(loadSource)
                    .apply(requestOptions)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource,
                                @Nullable Transition<? super Drawable> transition) {
                            Log.d(TAG, "图片加载成功，尺寸: " + resource.getIntrinsicWidth() + "x"
                                    + resource.getIntrinsicHeight());
                            // The spinner is hidden before the image is shown so the two never
                            // overlap.
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageDrawable(resource);
                            imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Log.e(TAG, "图片加载失败");
                            Log.e(TAG, "原始路径: " + imageUri);
                            progressBar.setVisibility(View.GONE);
                            // The error drawable set in the options usually arrives here, so the
                            // stock icon is shown. The screen closes only if no error drawable is
                            // supplied.
                            if (errorDrawable != null) {
                                imageView.setImageDrawable(errorDrawable);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(SimpleImageViewerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            Log.d(TAG, "资源被清理");
                        }
                    });

            // 点击关闭
            imageView.setOnClickListener(v -> finish());

        } catch (Exception e) {
            // Any exception while building the screen or starting the load closes the activity
            // after a short message.
            Log.e(TAG, "初始化失败: " + e.getMessage(), e);
            Toast.makeText(this, "打开图片失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
