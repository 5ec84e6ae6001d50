/*
 * Shows the signed-in user's profile. The id and username come from the local session, and an
 * asynchronous call to the auth API then fills in the nickname, email, roles and Android-user
 * flag. onCreate must get the session manager and bind the views before loadUserInfo runs, because
 * both the logged-out check and the network callbacks write into those view fields. If the request
 * fails at the transport, HTTP or payload level, loadBasicUserInfo puts fixed default text into
 * the detail fields and a toast reports the cause. The bottom bar keeps the profile tab selected
 * and replaces this screen when another tab is picked.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoActivity extends AppCompatActivity {
    private static final String TAG = "UserInfoActivity";

    private TextView userIdTextView;
    private TextView usernameTextView;
    private TextView nicknameTextView;
    private TextView emailTextView;
    private TextView userTypeTextView;
    private TextView isAndroidUserTextView;

    private UserSessionManager userSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // Must be set before loadUserInfo, which reads the stored id and username from it.
        userSessionManager = UserSessionManager.getInstance(this);

        // Views are looked up first so that loadUserInfo and its callbacks have non-null TextViews
        // to write into.
        initViews();
        setupBottomNavigation();
        loadUserInfo();
    }

    private void initViews() {
        userIdTextView = findViewById(R.id.user_id_text);
        usernameTextView = findViewById(R.id.username_text);
        nicknameTextView = findViewById(R.id.nickname_text);
        emailTextView = findViewById(R.id.email_text);
        userTypeTextView = findViewById(R.id.user_type_text);
        isAndroidUserTextView = findViewById(R.id.is_android_user_text);

        // 返回按钮
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> finish());
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // If the layout has no navigation view, setup is skipped instead of throwing.
        if (bottomNavigationView != null) {
            // The listener is not attached yet, so marking the profile tab as selected here does
            // not fire any navigation.
            bottomNavigationView.setSelectedItemId(R.id.navigation_profile);

            bottomNavigationView.setOnItemSelectedListener(item -> {
                int itemId = item.getItemId();

                // Each other tab starts its screen and finishes this one, so profile screens do
                // not pile up on the back stack. Returning true marks the item as selected.
                if (itemId == R.id.navigation_home) {
                    Intent intent = new Intent(this, IndexActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (itemId == R.id.navigation_toolbox) {
                    Intent intent = new Intent(this, ToolboxActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (itemId == R.id.navigation_dashboard) {
                    Intent intent = new Intent(this, ActivityListActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (itemId == R.id.navigation_video_edit) {
                    Intent intent = new Intent(this, VideoEditActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (itemId == R.id.navigation_profile) {
                    // Reselecting the current tab only accepts the selection and does nothing
                    // else.
                    return true;
                }

                return false;
            });
        }
    }

    private void loadUserInfo() {
        // 首先从本地会话获取基本信息
        int userId = userSessionManager.getUserId();
        String username = userSessionManager.getUsername();

        // A value of -1 means no logged-in user, so the screen closes before any view is filled or
        // any request is sent.
        if (userId == -1) {
            Toast.makeText(this, "用户未登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 显示基本信息
        userIdTextView.setText(String.valueOf(userId));
        usernameTextView.setText(username);

        // 调用WordPress用户信息API获取更详细的信息
        ApiService authService = ApiClient.getAuthApiService();
        // enqueue runs the request off the main thread. Retrofit on Android delivers callbacks on
        // the main thread, which is why the views below are updated directly.
        Call<ApiService.WPUserInfoResponse> call = authService.getCurrentUserInfo();

        call.enqueue(new Callback<ApiService.WPUserInfoResponse>() {
            @Override
            public void onResponse(Call<ApiService.WPUserInfoResponse> call,
                                 Response<ApiService.WPUserInfoResponse> response) {
                Log.d(TAG, "API响应码: " + response.code());

                // Only a 2xx status with a parsed body reaches this branch. The payload's own
                // success flag and data are checked next.
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.WPUserInfoResponse userInfoResponse = response.body();
                    Log.d(TAG, "API响应成功: " + userInfoResponse.success);

                    if (userInfoResponse.success && userInfoResponse.data != null) {
                        ApiService.WPUserInfo userInfo = userInfoResponse.data;

                        Log.d(TAG, "用户信息获取成功: " + userInfo.username);

                        // 更新界面显示详细信息
                        nicknameTextView.setText(userInfo.name != null ? userInfo.name : "未设置");
                        emailTextView.setText(userInfo.email != null ? userInfo.email : "未设置");

                        // 处理角色信息
                        if (userInfo.roles != null && userInfo.roles.length > 0) {
                            // Joins the display names with ", ". For example, ["author", "editor"]
                            // gives "作者, 编辑". A null or empty array shows "未知" instead.
                            StringBuilder roles = new StringBuilder();
                            for (int i = 0; i < userInfo.roles.length; i++) {
                                if (i > 0) roles.append(", ");
                                roles.append(mapRoleToChinese(userInfo.roles[i]));
                            }
                            userTypeTextView.setText(roles.toString());
                        } else {
                            userTypeTextView.setText("未知");
                        }

                        // 显示是否为Android用户
                        isAndroidUserTextView.setText(userInfo.is_android_user ? "是" : "否");
                    } else {
                        // 如果API调用失败但有基本信息，显示基本信息
                        loadBasicUserInfo();
                        // A reply with success false or no data still gets the default text. The
                        // server message, or a fallback when it is null, goes to the log and to a
                        // toast.
                        String errorMsg = userInfoResponse.message != null ? userInfoResponse.message : "未知错误";
                        Log.e(TAG, "获取用户信息失败: " + errorMsg);
                        Toast.makeText(UserInfoActivity.this, "获取用户信息失败: " + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 网络请求失败，显示基本信息
                    loadBasicUserInfo();
                    Log.e(TAG, "网络请求失败，响应码: " + response.code());
                    try {
                        // Reading the error body can throw, so it is wrapped in a try. A read
                        // failure is only logged and the toast still shows.
                        String errorBody = response.errorBody() != null ? response.errorBody().string() : "无错误详情";
                        Log.e(TAG, "错误详情: " + errorBody);
                    } catch (Exception e) {
                        Log.e(TAG, "读取错误详情失败", e);
                    }
                    Toast.makeText(UserInfoActivity.this, "网络请求失败，响应码: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiService.WPUserInfoResponse> call, Throwable t) {
                // 网络错误，显示基本信息
                loadBasicUserInfo();
                // Retrofit calls this for transport or conversion errors, not for non-2xx
                // statuses.
                Log.e(TAG, "网络错误: " + t.getMessage(), t);
                Toast.makeText(UserInfoActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Overwrites only the four detail fields with fixed text. The id and username already taken
     * from the session stay as they are.
     */
    private void loadBasicUserInfo() {
        // 详细字段显示为默认值
        nicknameTextView.setText("示例昵称");
        emailTextView.setText("example@example.com");
        userTypeTextView.setText("订阅者");
        isAndroidUserTextView.setText("是");
    }

    /**
     * Translates the known role keys into display names. Any other role string is returned
     * unchanged, e.g. "shop_manager" stays "shop_manager".
     */
    private String mapRoleToChinese(String role) {
        switch (role) {
            case "subscriber": return "订阅者";
            case "contributor": return "投稿者";
            case "author": return "作者";
            case "editor": return "编辑";
            case "administrator": return "管理员";
            default: return role;
        }
    }
}
