/*
 * Saves the application context in a static field when the process starts, then initializes the
 * WeChat API through WeChatManager, logging any exception instead of rethrowing it so that startup
 * continues.
 */
package cn.belvilor.belvilor.tour;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.belvilor.belvilor.tour.wechat.WeChatManager;

/**
 * Application类，用于初始化微信SDK
 */
public class BelvilorTourApplication extends Application {

    private static final String TAG = "BelvilorTourApplication";

    /**
     * This is null until onCreate runs, so getContext returns null if it is called earlier.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        
        // 初始化微信SDK
        try {
            WeChatManager.getInstance().initWeChatAPI(this);

        } catch (Exception e) {
            Log.e(TAG, "微信SDK初始化失败", e);
        }
        

    }
}
