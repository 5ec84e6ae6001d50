/*
 * Shows a launch screen that first makes sure the privacy policy has been agreed to, then fetches
 * a list of splash images from the server on a background thread and shows them one at a time
 * before opening IndexActivity. onCreate records the start time and calls checkPrivacyPolicy,
 * which either opens a dialog that must be answered or goes straight to fetchSplashImages. The
 * fetch result is handed back to the main thread, where showSplashImages and showCurrentImage step
 * through the list by currentIndex. Each image schedules the next one on the shared handler. A
 * failed request, an empty list or an exception leads directly to IndexActivity, and isFinished
 * plus clearing the handler stop the image chain once the screen is left.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.dialog.PrivacyPolicyDialog;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    
    private LinearLayout splashContainer;
    /**
     * Set only from a successful, non-empty response body and null until then, which
     * showSplashImages treats as nothing to show.
     */
    private List<ApiService.SplashImage> splashImages;
    /**
     * Created during field initialisation on the main thread, so its posted runnables run there;
     * every pending image advance sits in this one queue, so a single
     * removeCallbacksAndMessages(null) cancels them all.
     */
    private Handler handler = new Handler();
    /**
     * Index of the image being shown; only the timer runnable increments it, and reaching
     * splashImages.size() ends the sequence.
     */
    private int currentIndex = 0;
    /**
     * Base for the 100 ms minimum applied to each image's delay in showCurrentImage.
     */
    private long startTime;
    /**
     * Set when the screen is being left; both show methods treat it like an exhausted list and
     * stop showing images.
     */
    private boolean isFinished = false;
    
    // 隐私政策相关字段
    private PreferenceManager preferenceManager;
    private boolean hasShownPrivacyDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Captured before any layout work, so the elapsed time measured in showCurrentImage covers
        // the whole launch.
        startTime = System.currentTimeMillis();
        
        setContentView(R.layout.activity_splash);
        
        // 初始化偏好设置管理器
        preferenceManager = new PreferenceManager(this);
        
        splashContainer = findViewById(R.id.splash_container);
        
        preloadFirstImage();
        
        // 检查是否需要显示隐私政策
        checkPrivacyPolicy();
    }
    
    /**
     * 检查是否已同意隐私政策，如果未同意则显示隐私政策弹窗
     */
    private void checkPrivacyPolicy() {
        // The stored flag decides the path: a user who agreed on an earlier launch skips the
        // dialog and the images are fetched at once.
        if (!preferenceManager.isPrivacyPolicyAgreed()) {
            showPrivacyPolicyDialog();
        } else {
            // 已同意隐私政策，继续获取启动图片
            fetchSplashImages();
        }
    }
    
    /**
     * 显示隐私政策弹窗
     */
    private void showPrivacyPolicyDialog() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.OnPrivacyPolicyListener() {
            @Override
            public void onAgree() {
                // 用户同意隐私政策
                Log.d(TAG, "用户同意隐私政策");
                // The agreement is stored before the fetch starts, so later launches skip the
                // dialog even if this fetch then fails.
                preferenceManager.setPrivacyPolicyAgreed(true);
                hasShownPrivacyDialog = true;
                
                // 继续获取启动图片
                fetchSplashImages();
            }
            
            @Override
            public void onRefuse() {
                // 用户拒绝隐私政策
                Log.d(TAG, "用户拒绝隐私政策，退出应用");
                
                // 退出应用
                finishAffinity();
                // finishAffinity closes the activities in this task; killing the process and
                // exiting then end the app outright instead of leaving it running in the
                // background.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        
        dialog.setCancelable(false); // 用户必须做出选择
        dialog.show();
    }

    /**
     * 从服务器获取启动图片
     */
    private void fetchSplashImages() {
        // 创建新线程进行网络请求
        new Thread(() -> {
            // execute() is Retrofit's blocking call, which is why it runs on its own thread;
            // success and failure are both passed back through runOnUiThread because views and
            // activity navigation must be handled on the main thread.
            try {
                // 发起API请求获取启动图片
                Response<List<ApiService.SplashImage>> response = 
                        ApiClient.getSplashScreenService().getSplashImages().execute();
                
                // 在主线程中处理结果
                runOnUiThread(() -> {
                    try {
                        Log.d(TAG, "获取启动图片响应: " + response.isSuccessful());
                        // A failed HTTP status, a null body or an empty list each send the user
                        // straight to IndexActivity; only a list with at least one entry starts
                        // the slideshow.
                        if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                            // 有数据，显示启动图片
                            splashImages = response.body();
                            Log.d(TAG, "获取到 " + splashImages.size() + " 张启动图片");
                            showSplashImages();
                        } else {
                            // 无数据或请求失败，直接跳转到主页面
                            Log.d(TAG, "没有获取到启动图片，直接跳转到主页面");
                            goToMainActivity();
                        }
                    } catch (Exception parseException) {
                        // 捕获处理响应数据时的任何异常
                        Log.e(TAG, "处理启动图片响应时发生异常", parseException);
                        goToMainActivity();
                    }
                });
            } catch (Exception e) {
                // 请求失败，直接跳转到主页面
                runOnUiThread(() -> {
                    // Network errors and exceptions thrown while building the request land here,
                    // and the activity still moves on to IndexActivity.
                    Log.e(TAG, "获取启动图片失败", e);
                    goToMainActivity();
                });
            }
        }).start();
    }

    /**
     * 显示启动图片幻灯片
     */
    private void showSplashImages() {
        // Re-entered by each timer tick after currentIndex has advanced; a null list, an empty
        // list or a finished screen all end the splash.
        if (splashImages == null || splashImages.isEmpty() || isFinished) {
            goToMainActivity();
            return;
        }

        // 显示当前图片
        showCurrentImage();
    }

    /**
     * 显示当前索引的图片
     */
    private void showCurrentImage() {
        // With three images, the ticks raise currentIndex to 1, 2 and then 3, and at 3 this check
        // opens IndexActivity.
        if (currentIndex >= splashImages.size() || isFinished) {
            goToMainActivity();
            return;
        }

        // The index check above keeps this get within the list.
        ApiService.SplashImage image = splashImages.get(currentIndex);
        
        Log.d(TAG, "显示图片: " + image.image_url + ", 时长: " + image.duration + "秒");

        // 创建ImageView并添加到容器
        ImageView imageView = new ImageView(this);
        // A fresh ImageView is built for every image and replaces the old one, so a click listener
        // set for an earlier image never carries over.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // 如果有链接，设置点击事件
        if (image.link_url != null && !image.link_url.isEmpty()) {
            Log.d(TAG, "图片设置了链接: " + image.link_url);
            // Clicking opens the link and closes the splash. Any pending timer is cleared in
            // onDestroy. A link that no installed app opens leaves the splash running.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到链接
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(image.link_url));
                    try {
                        startActivity(intent);
                        finish(); // 关闭启动页面
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "无法打开链接: " + image.link_url, e);
                    }
                }
            });
        }
        
        // RESOURCE keeps the decoded, transformed image in the disk cache instead of the original
        // data, and dontAnimate turns off Glide's cross-fade, so each image appears at once.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE) // 使用资源磁盘缓存策略
                .dontAnimate(); // 禁用动画
        
        Glide.with(this)
             .load(image.image_url)
             .apply(requestOptions)
             .into(imageView);

        // 清除容器中的旧视图
        splashContainer.removeAllViews();
        splashContainer.addView(imageView);

        // 计算实际显示时间（确保至少显示100ms）
        long elapsedTime = System.currentTimeMillis() - startTime;
        // The delay posted below is the larger of duration seconds converted to milliseconds and
        // this value: a 3-second image waits 3000 ms, while a duration of 0 at 40 ms elapsed waits
        // 60 ms, and at 250 ms elapsed waits 0.
        long remainingTime = Math.max(100 - elapsedTime, 0);
        
        // 设置定时器，在图片显示时长到达后显示下一张或结束启动页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advancing the index and re-entering showSplashImages chains one post per image;
                // the chain stops when the index passes the end of the list or isFinished is set.
                currentIndex++;
                showSplashImages();
            }
        }, Math.max(image.duration * 1000L, remainingTime));
    }

    /**
     * 预加载第一张图片（目前为空实现）
     */
    private void preloadFirstImage() {
    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        Log.d(TAG, "跳转到主页面");
        // Marking the screen finished and clearing every pending message means no further image
        // tick runs after this point.
        isFinished = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending image advance, so no timer tick runs showSplashImages after the
        // activity has been destroyed.
        isFinished = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
