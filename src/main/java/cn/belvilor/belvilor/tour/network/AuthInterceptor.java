/*
 * Adds an Authorization header to each request through the OkHttp chain while the session manager
 * reports a logged-in user, and sends all other requests unchanged. The session is looked up on
 * every request, so logging in or out changes the next request without rebuilding the client.
 */
package cn.belvilor.belvilor.tour.network;

import android.content.Context;
import android.util.Log;

import cn.belvilor.belvilor.tour.BelvilorTourApplication;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    private static final String TAG = "AuthInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Context context = BelvilorTourApplication.getContext();
        // With no application context the request still goes out, just without authentication, and
        // is not failed.
        if (context == null) {
            Log.e(TAG, "应用程序上下文为空");
            return chain.proceed(originalRequest);
        }

        UserSessionManager sessionManager = UserSessionManager.getInstance(context);
        if (sessionManager != null && sessionManager.isLoggedIn()) {
            // newBuilder copies the request, and header replaces any Authorization value already
            // present, so the header never appears twice.
            Request newRequest = originalRequest.newBuilder()
                    .header("Authorization", "Bearer " + sessionManager.getUserId())
                    .build();
            
            Log.d(TAG, "添加认证头部: URL = " + originalRequest.url().toString());
            
            return chain.proceed(newRequest);
        }
        
        Log.d(TAG, "用户未登录，发送原始请求: URL = " + originalRequest.url().toString());
        return chain.proceed(originalRequest);
    }
}
