/*
 * Holds one shared WeChat OpenSDK handle and starts the login authorization through it.
 * initWeChatAPI must run before the other methods: it creates the IWXAPI for the app ID and
 * registers the app, and until that succeeds getWXAPI returns null. wechatLogin checks that the
 * handle exists and that WeChat is installed, shows a Toast for either failure, and otherwise
 * sends a SendAuth request. Exceptions are logged rather than thrown, so callers learn of problems
 * only from return values or Toasts.
 */
package cn.belvilor.belvilor.tour.wechat;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信服务管理类
 * 统一管理微信SDK相关配置和操作
 */
public class WeChatManager {
    
    // 微信开放平台应用ID - 请替换为您的实际AppID
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    
    private static final String TAG = "WeChatManager";
    
    private static WeChatManager instance;
    /**
     * Static and null until initWeChatAPI assigns it; if registration throws, it keeps the created
     * but unregistered handle.
     */
    private static IWXAPI wxAPI;
    
    // 单例模式
    private WeChatManager() {}
    
    public static WeChatManager getInstance() {
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized (WeChatManager.class) {
                if (instance == null) {
                    instance = new WeChatManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化微信SDK
     * @param context 上下文
     */
    public void initWeChatAPI(Context context) {
        try {
            // 创建微信API实例
            wxAPI = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
            // 向微信手机客户端注册应用程序
            wxAPI.registerApp(WECHAT_APP_ID);
        } catch (Exception e) {
            // The failure is only logged, so callers must check getWXAPI or isWeChatInstalled.
            Log.e(TAG, "微信SDK初始化异常", e);
        }
    }
    
    /**
     * 检查是否已安装微信
     * @return true 表示已安装微信
     */
    public boolean isWeChatInstalled() {
        try {
            // Returns false when initialization has not run or failed, as well as when WeChat is
            // absent.
            return wxAPI != null && wxAPI.isWXAppInstalled();
        } catch (Exception e) {
            Log.e(TAG, "检查微信是否安装时发生异常", e);
            return false;
        }
    }
    
    /**
     * 发起微信登录授权
     * @param context 上下文
     */
    public void wechatLogin(Context context) {
        try {
            // Checked before the install check so an init failure gets its own message.
            if (wxAPI == null) {
                Toast.makeText(context, "微信初始化失败", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 检查是否安装微信
            boolean isWXInstalled = isWeChatInstalled();
            
            if (!isWXInstalled) {
                Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 发起登录请求
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo"; // 需要获取用户信息
            // A fixed value sent with the request, which WeChat returns with the authorization
            // response.
            req.state = "wechat_login_state";
            // The boolean returned by sendReq is ignored.
            wxAPI.sendReq(req);
            
        } catch (Exception e) {
            Log.e(TAG, "发起微信登录时发生异常", e);
            Toast.makeText(context, "微信登录失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 获取IWXAPI实例
     * @return IWXAPI实例
     */
    public IWXAPI getWXAPI() {
        return wxAPI;
    }
}
