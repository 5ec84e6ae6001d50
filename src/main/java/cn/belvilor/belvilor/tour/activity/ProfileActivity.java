/*
 * Drives the profile screen: it shows whether a session exists, lets the user sign in with
 * username and password, register, or start a WeChat login, and opens the account-related screens.
 * onCreate finds the views, attaches listeners, reads the stored session and starts loading the
 * two agreement link lists. The session held by UserSessionManager is the state every path reads
 * or writes, and a user id of -1 means signed out. Each login path sends an asynchronous Retrofit
 * call; on success it saves the returned id and username, then fetches the profile to fill the
 * nickname and role line. The password login and register paths first require the visible
 * agreement checkboxes to be ticked, and they read those boxes by scanning the link containers
 * rather than through the stored CheckBox fields.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.PrivacyPolicyLinkHelper;
import cn.belvilor.belvilor.tour.utils.UserAgreementLinkHelper;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;
import cn.belvilor.belvilor.tour.wechat.WeChatManager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = "ProfileActivity";
    /**
     * Obtained in onCreate before any other setup, because checkUserStatus and every login and
     * logout path read or write it. Throughout this class a getUserId() of -1 is treated as the
     * signed-out state.
     */
    private UserSessionManager userSessionManager;

    // 声明所有需要的视图组件
    private LinearLayout wpLoginDialog;
    /**
     * Inputs of the overlay form. Email and confirm-password are visible only in register mode,
     * and the confirm button reads the trimmed text of these fields at click time.
     */
    private EditText wpUsername, wpPassword, wpEmail, wpConfirmPassword;
    /**
     * The field and the method togglePasswordVisibility() share a name. Java keeps fields and
     * methods in separate namespaces, so the listener's call resolves to the method and the
     * setImageResource calls resolve to this field.
     */
    private ImageButton togglePasswordVisibility;
    private TextView userStatusText;
    /**
     * Null-checked in hideLoginButtons and showLoginButtons, so a layout without this id does not
     * crash those paths.
     */
    private LinearLayout loginButtonsLayout;
    /**
     * Shows the nickname, the username, or the signed-out prompt. Several asynchronous callbacks
     * write to it, so whichever response arrives last decides what is shown.
     */
    private TextView userNickname;
    private Button wpConfirmButton, wpCancelButton;
    private TextView toggleLoginRegister;

    // 隐私政策相关
    private LinearLayout privacyPolicyLinksContainer;
    private PrivacyPolicyLinkHelper linkHelper;
    /**
     * Assigned only from the privacy helper's check-change callback. The agreement checks below
     * find the box by scanning the container instead of reading this field.
     */
    private CheckBox agreeCheckBox;

    // 用户协议相关
    private LinearLayout userAgreementLinksContainer;
    private UserAgreementLinkHelper agreementLinkHelper;
    /**
     * Assigned only from the user-agreement helper's check-change callback, like agreeCheckBox
     * above.
     */
    private CheckBox agreementCheckBox;

    // 一键同意协议按钮
    private Button agreeAllButton;

    /**
     * Flipped only by togglePasswordVisibility(). Showing or hiding the overlay does not reset it,
     * so the password keeps its last visibility.
     */
    private boolean isPasswordVisible = false; // 管理密码可见性状态
    /**
     * Read by the confirm button to choose between register and login. showWPLoginDialog resets it
     * to false each time the overlay opens, and toggleLoginRegisterMode flips it.
     */
    private boolean isRegisterMode = false; // 管理登录/注册模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first so that the findViewById calls in initViews and setupClickListeners
        // resolve against this layout. The steps that follow depend on that order: views are
        // cached before listeners are attached to them, and before checkUserStatus writes to them.
        setContentView(R.layout.activity_profile);

        // Must be assigned before checkUserStatus runs, because that method dereferences it right
        // away.
        userSessionManager = UserSessionManager.getInstance(this);

        // 初始化所有视图
        initViews();

        // 设置所有点击事件监听器
        setupClickListeners();

        // 检查并更新用户登录状态
        checkUserStatus();

        // 设置底部导航视图，用于页面跳转
        setupBottomNavigation();

        // 加载隐私政策链接
        loadPrivacyPolicyLinks();

        // 加载用户协议链接
        loadUserAgreementLinks();
    }

    @Override
    protected void onRestart() {
        // onRestart runs only when the activity comes back from the stopped state, not on first
        // launch, so it does not repeat the call made in onCreate. Each return re-reads the
        // session and, when signed in, sends a new profile request.
        super.onRestart();
        // 从昵称等页面返回时重新加载资料，显示新的昵称
        checkUserStatus();
    }

    /**
     * 设置底部导航视图，处理页面间的跳转
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);

        // Returning true marks the tapped item as selected. For the other screens, startActivity
        // opens the target on top of this activity without finishing it. The profile item returns
        // true without navigating because this is already the current screen, and unknown ids
        // return false so the selection does not change.
        bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.navigation_home) {
                Intent intent = new Intent(ProfileActivity.this, IndexActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                // 处理“工具箱”点击事件
                Intent intent = new Intent(ProfileActivity.this, ToolboxActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                // 处理“活动广场”点击事件
                Intent intent = new Intent(ProfileActivity.this, ActivityListActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                // 处理“视频剪辑”点击事件
                Intent intent = new Intent(ProfileActivity.this, VideoEditActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_profile) {
                // 处理“我的”点击事件（已在当前页）
                return true;
            }
            // 返回 false，表示未处理的点击事件
            return false;
        });
    }

    /**
     * 初始化所有UI组件
     */
    private void initViews() {
        // Caches only the views that later methods read or change. Buttons that just need a
        // listener are looked up locally in setupClickListeners. The two agreement CheckBox fields
        // are not set here; they are filled in by the link helpers' callbacks.
        wpLoginDialog = findViewById(R.id.wp_login_dialog);
        wpUsername = findViewById(R.id.wp_username);
        wpPassword = findViewById(R.id.wp_password);
        wpEmail = findViewById(R.id.wp_email);
        wpConfirmPassword = findViewById(R.id.wp_confirm_password);
        togglePasswordVisibility = findViewById(R.id.toggle_password_visibility);
        userStatusText = findViewById(R.id.user_status_text);
        loginButtonsLayout = findViewById(R.id.login_buttons_layout);
        userNickname = findViewById(R.id.user_nickname);
        wpConfirmButton = findViewById(R.id.wp_confirm_button);
        wpCancelButton = findViewById(R.id.wp_cancel_button);
        toggleLoginRegister = findViewById(R.id.toggle_login_register);

        // 初始化隐私政策相关组件
        privacyPolicyLinksContainer = findViewById(R.id.privacy_policy_links_container);

        // 初始化用户协议相关组件
        userAgreementLinksContainer = findViewById(R.id.user_agreement_links_container);

        // 初始化一键同意协议按钮
        agreeAllButton = findViewById(R.id.agree_all_button);
    }

    /**
     * 设置所有按钮的点击事件监听器
     */
    private void setupClickListeners() {
        // 直接使用微信登录按钮
        Button loginButton = findViewById(R.id.login_button);
        // The WeChat button goes straight to onLogin. The agreement boxes are checked only on the
        // password login and register paths.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });

        // 触发WP登录弹窗
        Button wpLoginButton = findViewById(R.id.wp_login_button);
        wpLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWPLoginDialog();
            }
        });

        // 登录/注册弹窗的取消按钮
        wpCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWPLoginDialog();
            }
        });

        // 登录/注册弹窗的确认按钮
        wpConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode flag is read at click time, so one button serves both flows and its
                // label is kept in step by toggleLoginRegisterMode and showWPLoginDialog.
                if (isRegisterMode) {
                    performWPRegister();
                } else {
                    performWPLogin();
                }
            }
        });

        // 切换登录/注册模式
        toggleLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoginRegisterMode();
            }
        });

        // 密码可见性切换
        togglePasswordVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        // 设置各个功能按钮的点击事件
        Button myReservationsButton = findViewById(R.id.my_reservations_button);
        myReservationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyReservations();
            }
        });

        // Each lambda only delegates to a private method below, just like the anonymous listener
        // classes above.
        findViewById(R.id.my_activities_button).setOnClickListener(v -> navigateToMyActivities());
        findViewById(R.id.print_orders_button).setOnClickListener(v -> navigateToPrintOrders());
        findViewById(R.id.all_print_orders_button).setOnClickListener(v -> navigateToAllPrintOrders());

        // 昵称设置按钮的点击事件
        Button editNicknameButton = findViewById(R.id.edit_nickname_button);
        editNicknameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditNickname();
            }
        });

        // 我的信息按钮
        Button userInfoButton = findViewById(R.id.user_info_button);
        userInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserInfo();
            }
        });

        Button settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettings();
            }
        });

        Button contactAdminButton = findViewById(R.id.contact_admin_button);
        contactAdminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactAdmin();
            }
        });

        Button clearCacheButton = findViewById(R.id.clear_cache_button);
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllCache();
            }
        });

        // 一键同意协议按钮的点击事件
        agreeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeAllAgreements();
            }
        });

        Button logoutButton = findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogout();
            }
        });
    }

    /**
     * 切换登录/注册模式
     */
    private void toggleLoginRegisterMode() {
        // Flips the mode, then rewrites the form so the visible fields and labels match it. All
        // four inputs are cleared in both directions, so text typed for one mode is never
        // submitted by the other.
        isRegisterMode = !isRegisterMode;
        if (isRegisterMode) {
            // 显示注册相关字段
            wpEmail.setVisibility(View.VISIBLE);
            wpConfirmPassword.setVisibility(View.VISIBLE);
            wpConfirmButton.setText("注册");
            toggleLoginRegister.setText("已有账号？点击登录");
        } else {
            // 隐藏注册相关字段
            wpEmail.setVisibility(View.GONE);
            wpConfirmPassword.setVisibility(View.GONE);
            wpConfirmButton.setText("登录");
            toggleLoginRegister.setText("还没有账号？点击注册");
        }

        // 清空输入框
        wpUsername.setText("");
        wpPassword.setText("");
        wpEmail.setText("");
        wpConfirmPassword.setText("");
    }

    /**
     * 切换密码可见性
     */
    private void togglePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible;

        // setInputType replaces the whole type. TYPE_CLASS_TEXT alone shows plain text, and OR-ing
        // in TYPE_TEXT_VARIATION_PASSWORD masks it again. The icon is swapped to match, and the
        // selection is then set to the text length so the caret stays at the end after the type
        // change.
        if (isPasswordVisible) {
            wpPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            togglePasswordVisibility.setImageResource(R.drawable.ic_visibility);
        } else {
            wpPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            togglePasswordVisibility.setImageResource(R.drawable.ic_visibility_off);
        }

        // 保持光标在文本末尾
        wpPassword.setSelection(wpPassword.getText().length());
    }

    /**
     * 显示WordPress登录弹窗
     */
    private void showWPLoginDialog() {
        // Forces login mode every time the overlay opens, but does not clear the inputs, so text
        // from an earlier attempt is still there.
        wpLoginDialog.setVisibility(View.VISIBLE);
        // 默认显示登录模式
        isRegisterMode = false;
        wpEmail.setVisibility(View.GONE);
        wpConfirmPassword.setVisibility(View.GONE);
        wpConfirmButton.setText("登录");
        toggleLoginRegister.setText("还没有账号？点击注册");
    }

    /**
     * 隐藏WordPress登录弹窗
     */
    private void hideWPLoginDialog() {
        // Only hides the overlay. The fields keep their text and isRegisterMode keeps its value
        // until showWPLoginDialog resets it.
        wpLoginDialog.setVisibility(View.GONE);
    }

    /**
     * 检查用户登录状态，如果已登录则更新UI
     */
    private void checkUserStatus() {
        // When signed in, the stored username is shown at once, and loadUserProfile may later
        // replace it with the server's name and set the role line. That branch does not touch
        // userStatusText directly, so it keeps its previous text until the response or the failure
        // callback arrives.
        if (userSessionManager.getUserId() != -1) {
            loadUserProfile();
            hideLoginButtons();
            userNickname.setText(userSessionManager.getUsername());
        } else {
            userStatusText.setText("未登录");
            userStatusText.setTextColor(ContextCompat.getColor(this, R.color.gray));
            showLoginButtons();
            userNickname.setText("点击登录");
        }
    }

    /**
     * 从服务器加载用户资料信息
     */
    private void loadUserProfile() {
        // The request is asynchronous. On Android, Retrofit delivers onResponse and onFailure on
        // the main thread, which is why the callbacks can update views directly.
        Call<ApiService.WPUserInfoResponse> call = ApiClient.getAuthApiService().getCurrentUserInfo();

        call.enqueue(new Callback<ApiService.WPUserInfoResponse>() {
            @Override
            public void onResponse(Call<ApiService.WPUserInfoResponse> call, Response<ApiService.WPUserInfoResponse> response) {
                // An HTTP error or empty body, a payload with success false or null data, and a
                // transport failure all end with the same grey '未知用户类型'. Only a successful payload
                // turns the text green.
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.WPUserInfoResponse data = response.body();
                    // Name is preferred over username. If both are null or empty, the nickname
                    // view keeps whatever it showed before.
                    if (data.success && data.data != null) {
                        // 优先使用昵称，如果没有昵称则使用用户名
                        if (data.data.name != null && !data.data.name.isEmpty()) {
                            userNickname.setText(data.data.name);
                        } else if (data.data.username != null && !data.data.username.isEmpty()) {
                            userNickname.setText(data.data.username);
                        }

                        // 处理 roles 数组显示中文
                        if (data.data.roles != null && data.data.roles.length > 0) {
                            // Joins the mapped roles with ', '. For example, roles ["editor",
                            // "member"] become '编辑, member', because mapRoleToChinese returns
                            // unknown roles unchanged.
                            StringBuilder rolesBuilder = new StringBuilder();
                            for (int i = 0; i < data.data.roles.length; i++) {
                                if (i > 0) rolesBuilder.append(", ");
                                rolesBuilder.append(mapRoleToChinese(data.data.roles[i]));
                            }
                            userStatusText.setText(rolesBuilder.toString());
                        } else {
                            userStatusText.setText("未知用户类型");
                        }
                        // Green is applied whenever the payload succeeded, including the case
                        // where the roles array was null or empty and the text reads '未知用户类型'.
                        userStatusText.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.green));
                    } else {
                        userStatusText.setText("未知用户类型");
                        userStatusText.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.gray));
                    }
                } else {
                    userStatusText.setText("未知用户类型");
                    userStatusText.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.gray));
                }
            }

            @Override
            public void onFailure(Call<ApiService.WPUserInfoResponse> call, Throwable t) {
                userStatusText.setText("未知用户类型");
                userStatusText.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.gray));
                Log.e(TAG, "获取用户信息失败", t);
            }
        });
    }

    /**
     * 执行WordPress登录请求
     */
    private void performWPLogin() {
        String username = wpUsername.getText().toString().trim();
        String password = wpPassword.getText().toString().trim();

        // The empty-field check runs before the agreement check, so a user with blank fields sees
        // only the fill-in prompt.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "请填写用户名和密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查协议是否同意
        if (!checkAgreementsAccepted()) {
            // checkAgreementsAccepted shows its own toast explaining which box is missing, so this
            // branch only returns.
            return;
        }

        Toast.makeText(this, "登录中...", Toast.LENGTH_SHORT).show();

        // Sends the credentials. The outcome arrives in exactly one of the two callbacks below, on
        // the main thread.
        Call<ApiService.WPLoginResponse> call = ApiClient.getApiService().wpLogin(username, password);
        call.enqueue(new Callback<ApiService.WPLoginResponse>() {
            @Override
            public void onResponse(Call<ApiService.WPLoginResponse> call, Response<ApiService.WPLoginResponse> response) {
                Log.d(TAG, "Response code: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.WPLoginResponse loginResponse = response.body();
                    if (loginResponse.success && loginResponse.data != null) {
                        Toast.makeText(ProfileActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        hideWPLoginDialog();

                        // The session is saved before the views are updated and before
                        // loadUserProfile, so later calls to checkUserStatus or isUserLoggedIn see
                        // the new id.
                        userSessionManager.saveUserSession(loginResponse.data.user_info.id, loginResponse.data.user_info.username);
                        hideLoginButtons();
                        // The display falls back from nickName to username to '未知用户'. The
                        // loadUserProfile call that follows may then replace it with the server's
                        // name field.
                        if (loginResponse.data.user_info.nickName != null && !loginResponse.data.user_info.nickName.isEmpty()) {
                            userNickname.setText(loginResponse.data.user_info.nickName);
                        } else if (loginResponse.data.user_info.username != null && !loginResponse.data.user_info.username.isEmpty()) {
                            userNickname.setText(loginResponse.data.user_info.username);
                        } else {
                            userNickname.setText("未知用户");
                        }

                        loadUserProfile();
                    } else {
                        // A null server message gives '登录失败: 未知错误'.
                        String errorMessage = "登录失败: " + (loginResponse.message != null ? loginResponse.message : "未知错误");
                        Log.e(TAG, errorMessage);
                        Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String errorMessage = "登录失败，请检查网络连接，响应码: " + response.code();
                    Log.e(TAG, errorMessage);
                    try {
                        // errorBody().string() reads the body stream and can throw IOException,
                        // hence the try. If reading fails, the toast still shows with just the
                        // status code. For example, a 401 with a readable body shows the code line
                        // followed by a '错误详情' line holding the body text.
                        String errorBody = response.errorBody() != null ? response.errorBody().string() : "无错误详情";
                        Log.e(TAG, "Error body: " + errorBody);
                        errorMessage += "\n错误详情: " + errorBody;
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to read error body", e);
                    }
                    Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiService.WPLoginResponse> call, Throwable t) {
                // The message is built from the exception's own text, and the full throwable goes
                // to the log.
                String errorMessage = "网络错误: " + t.getMessage();
                Log.e(TAG, errorMessage, t);
                Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 执行WordPress注册请求
     */
    private void performWPRegister() {
        // Checks run in a fixed order and stop at the first failure: all four fields filled,
        // agreements ticked, email format, passwords equal, then length at least 6. For example, a
        // 5-character password typed the same in both fields passes the match check and is then
        // rejected by the length check.
        String username = wpUsername.getText().toString().trim();
        String password = wpPassword.getText().toString().trim();
        String email = wpEmail.getText().toString().trim();
        String confirmPassword = wpConfirmPassword.getText().toString().trim();

        if (username.isEmpty() || password.isEmpty() || email.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(this, "请填写所有字段", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查协议是否同意
        if (!checkAgreementsAccepted()) {
            return;
        }

        // 验证邮箱格式
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "请输入有效的邮箱地址", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "密码和确认密码不匹配", Toast.LENGTH_SHORT).show();
            return;
        }

        // The length is measured on the trimmed string in UTF-16 chars, after the equality check
        // has already passed.
        if (password.length() < 6) {
            Toast.makeText(this, "密码长度至少为6位", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "注册中...", Toast.LENGTH_SHORT).show();

        // The register call returns the same response type as login, so success is handled the
        // same way: the session is saved, the login buttons are hidden, a nickname is chosen and
        // the profile is refreshed.
        Call<ApiService.WPLoginResponse> call = ApiClient.getApiService().wpRegister(username, password, email);
        call.enqueue(new Callback<ApiService.WPLoginResponse>() {
            @Override
            public void onResponse(Call<ApiService.WPLoginResponse> call, Response<ApiService.WPLoginResponse> response) {
                Log.d(TAG, "Register response code: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.WPLoginResponse registerResponse = response.body();
                    if (registerResponse.success && registerResponse.data != null) {
                        Toast.makeText(ProfileActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        hideWPLoginDialog();

                        // The id and username come from data.user_info, the same place the
                        // password login reads them.
                        userSessionManager.saveUserSession(registerResponse.data.user_info.id, registerResponse.data.user_info.username);
                        hideLoginButtons();
                        if (registerResponse.data.user_info.nickName != null && !registerResponse.data.user_info.nickName.isEmpty()) {
                            userNickname.setText(registerResponse.data.user_info.nickName);
                        } else if (registerResponse.data.user_info.username != null && !registerResponse.data.user_info.username.isEmpty()) {
                            userNickname.setText(registerResponse.data.user_info.username);
                        } else {
                            userNickname.setText("未知用户");
                        }

                        loadUserProfile();
                    } else {
                        String errorMessage = "注册失败: " + (registerResponse.message != null ? registerResponse.message : "未知错误");
                        Log.e(TAG, errorMessage);
                        Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The same error-body handling as the login path, with the register wording.
                    String errorMessage = "注册失败，请检查网络连接，响应码: " + response.code();
                    Log.e(TAG, errorMessage);
                    try {
                        String errorBody = response.errorBody() != null ? response.errorBody().string() : "无错误详情";
                        Log.e(TAG, "Error body: " + errorBody);
                        errorMessage += "\n错误详情: " + errorBody;
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to read error body", e);
                    }
                    Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiService.WPLoginResponse> call, Throwable t) {
                String errorMessage = "网络错误: " + t.getMessage();
                Log.e(TAG, errorMessage, t);
                Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 我的登录功能按钮点击事件（触发微信登录）
     */
    private void onLogin() {
        Toast.makeText(this, "跳转微信登录", Toast.LENGTH_SHORT).show();
        // Only starts the WeChat flow through the manager. This method neither waits for the
        // result nor changes the session.
        WeChatManager.getInstance().wechatLogin(this);
    }

    /**
     * 导航到我的活动页面
     */
    private void navigateToMyActivities() {
        // startActivity throws ActivityNotFoundException when the target is not declared in the
        // manifest. The catch turns that into a log entry and a toast instead of a crash.
        try {
            Intent intent = new Intent(this, MyActivitiesActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "启动MyActivitiesActivity时出错", e);
            Toast.makeText(this, "功能暂不可用: 我的活动", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 我的预约功能按钮点击事件
     */
    private void onMyReservations() {
        // Opens without a login check, unlike the print-order, user-info and contact-admin
        // entries.
        try {
            Intent intent = new Intent(this, MyReservationsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "启动MyReservationsActivity时出错", e);
            Toast.makeText(this, "功能暂不可用: 我的预约", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 导航到照片打印订单页面
     */
    private void navigateToPrintOrders() {
        try {
            // The login check comes before the intent is built, so a signed-out user only sees
            // '请先登录'.
            if (isUserLoggedIn()) {
                Intent intent = new Intent(this, PhotoPrintActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "启动PhotoPrintActivity时出错", e);
            Toast.makeText(this, "功能暂不可用: 照片打印订单", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 导航到所有照片打印订单页面
     */
    private void navigateToAllPrintOrders() {
        try {
            // Same login gate and target screen as navigateToPrintOrders. Only the error toast
            // text differs.
            if (isUserLoggedIn()) {
                Intent intent = new Intent(this, PhotoPrintActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "启动PhotoPrintActivity时出错", e);
            Toast.makeText(this, "功能暂不可用: 所有订单", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开昵称设置页面
     */
    private void onEditNickname() {
        // No login check here. The catch appends the exception message to the toast.
        try {
            // 直接启动NicknameActivity
            Intent intent = new Intent(this, NicknameActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "启动NicknameActivity时出错", e);
            Toast.makeText(this, "启动功能时出错: 设置昵称: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 我的信息功能按钮点击事件
     */
    private void onUserInfo() {
        try {
            // Gated on the same -1 session test as the other login-only entries.
            if (isUserLoggedIn()) {
                Intent intent = new Intent(this, UserInfoActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "启动UserInfoActivity时出错", e);
            Toast.makeText(this, "启动功能时出错: 用户信息: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置功能按钮点击事件
     */
    private void onSettings() {
        try {
            // Opens without a login check.
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "启动SettingsActivity时出错", e);
            Toast.makeText(this, "启动功能时出错: 设置: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 联系管理员按钮点击事件
     */
    private void onContactAdmin() {
        try {
            // Gated on the session like the other login-only entries.
            if (isUserLoggedIn()) {
                Intent intent = new Intent(this, ContactAdminActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "启动ContactAdminActivity时出错", e);
            Toast.makeText(this, "启动功能时出错: 联系管理员: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 清除缓存功能
     */
    private void clearAllCache() {
        // Glide 的内存缓存在主线程清除，磁盘缓存和缓存目录在后台线程清除
        Glide.get(this).clearMemory();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, which is why
        // the work is split. The toast is posted back through runOnUiThread only after both disk
        // steps return, and the worker thread keeps a reference to this activity until then.
        new Thread(() -> {
            Glide.get(this).clearDiskCache();
            // Empties the app cache directory but keeps the directory itself, because
            // deleteContents removes only children.
            deleteContents(getCacheDir());
            runOnUiThread(() -> Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show());
        }).start();
    }

    /**
     * Depth-first: each child's contents are removed before the child, because File.delete cannot
     * remove a non-empty directory. listFiles returns null for plain files and unreadable paths,
     * which stops the recursion. The boolean results of delete are not checked.
     */
    private void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /**
     * 退出登录按钮点击事件
     */
    private void onLogout() {
        // Clears the session, then resets the same views that checkUserStatus sets in its
        // signed-out branch. The overlay, its inputs and the agreement boxes are left as they are.
        Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
        userSessionManager.clearUserSession();
        showLoginButtons();
        userNickname.setText("点击登录");
        userStatusText.setText("未登录");
        userStatusText.setTextColor(ContextCompat.getColor(this, R.color.gray));
    }

    /**
     * 辅助方法：判断用户是否已登录
     */
    private boolean isUserLoggedIn() {
        // The same -1 test as checkUserStatus. Both must change together if the signed-out id ever
        // changes.
        return userSessionManager.getUserId() != -1;
    }

    /**
     * 隐藏/显示登录按钮布局
     */
    private void hideLoginButtons() {
        if (loginButtonsLayout != null) {
            loginButtonsLayout.setVisibility(View.GONE);
        }
    }

    private void showLoginButtons() {
        if (loginButtonsLayout != null) {
            loginButtonsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 在 onActivityResult 中处理微信登录的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled; other results go only to super. A RESULT_OK with a
        // non-empty 'code' extra starts the server exchange, and a missing code, a null intent or
        // any other result code shows a toast instead.
        super.onActivityResult(requestCode, resultCode, data);

        // 检查是否是微信登录的请求码
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                String authorizationCode = data.getStringExtra("code");
                if (authorizationCode != null && !authorizationCode.isEmpty()) {
                    // 调用自定义方法处理微信登录
                    performWeChatLogin(authorizationCode);
                } else {
                    Toast.makeText(this, "微信登录失败，未能获取授权码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "微信登录取消或失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 執行微信登錄請求
     */
    private void performWeChatLogin(String authorizationCode) {
        Toast.makeText(this, "微信登录中...", Toast.LENGTH_SHORT).show();

        // Sends the authorization code to the server. Unlike the password login, this response
        // carries id, username and nickname directly on data rather than under user_info.
        Call<ApiService.WPWeChatLoginResponse> call = ApiClient.getApiService().wpWeChatLogin(authorizationCode);

        call.enqueue(new Callback<ApiService.WPWeChatLoginResponse>() {
            @Override
            public void onResponse(Call<ApiService.WPWeChatLoginResponse> call, Response<ApiService.WPWeChatLoginResponse> response) {
                Log.d(TAG, "WeChat login response code: " + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    ApiService.WPWeChatLoginResponse loginResponse = response.body();

                    // 檢查成功標誌和數據物件
                    if (loginResponse.success && loginResponse.data != null) {
                        // Success follows the same order as the password paths: save the session,
                        // hide the login buttons, pick a display name, then refresh the profile.
                        Toast.makeText(ProfileActivity.this, "微信登录成功", Toast.LENGTH_SHORT).show();

                        // 保存用户会话
                        userSessionManager.saveUserSession(loginResponse.data.id, loginResponse.data.username);
                        hideLoginButtons();

                        // 优先使用昵称显示
                        if (loginResponse.data.nickname != null && !loginResponse.data.nickname.isEmpty()) {
                            userNickname.setText(loginResponse.data.nickname);
                        } else if (loginResponse.data.username != null && !loginResponse.data.username.isEmpty()) {
                            userNickname.setText(loginResponse.data.username);
                        } else {
                            userNickname.setText("未知用户");
                        }

                        // 重新加载用户资料以更新所有信息
                        loadUserProfile();
                    } else {
                        String errorMessage = "微信登录失败: " + (loginResponse.message != null ? loginResponse.message : "未知错误");
                        Log.e(TAG, errorMessage);
                        Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The same error-body handling as the password login, with the WeChat wording.
                    String errorMessage = "微信登录失败，请检查网络连接，响应码: " + response.code();
                    Log.e(TAG, errorMessage);
                    try {
                        // 嘗試讀取錯誤詳情
                        String errorBody = response.errorBody() != null ? response.errorBody().string() : "无错误详情";
                        Log.e(TAG, "Error body: " + errorBody);
                        errorMessage += "\n错误详情: " + errorBody;
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to read error body", e);
                    }
                    Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiService.WPWeChatLoginResponse> call, Throwable t) {
                String errorMessage = "网络错误: " + t.getMessage();
                Log.e(TAG, errorMessage, t);
                Toast.makeText(ProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 將角色名稱映射為中文顯示
     */
    private String mapRoleToChinese(String role) {
        // A switch on a String throws NullPointerException when role is null, and the only caller
        // passes array elements as received. Role values not listed here are returned unchanged,
        // so custom roles show under their raw name.
        switch (role) {
            case "administrator": return "管理员";
            case "editor": return "编辑";
            case "author": return "作者";
            case "contributor": return "投稿者";
            case "subscriber": return "订阅者";
            default: return role; // 保留原角色名稱
        }
    }

    /**
     * 加载隐私政策链接
     */
    private void loadPrivacyPolicyLinks() {
        // Passes the container, true for showing a checkbox, a check-change callback and a
        // completion callback. That completion callback, and the one in loadUserAgreementLinks,
        // both re-evaluate the agree-all button, so the button can appear after either list.
        linkHelper = new PrivacyPolicyLinkHelper(this);
        linkHelper.loadPrivacyPolicyLinks(
                privacyPolicyLinksContainer,
                true, // 显示复选框
                (checkBox, isChecked) -> {
                    // 保存复选框引用
                    agreeCheckBox = (CheckBox) checkBox;
                    // The cast assumes the helper hands over a CheckBox; any other view type would
                    // throw ClassCastException here.
                    Log.d(TAG, "勾选框状态：" + isChecked);
                },
                () -> {
                    // 当隐私政策加载完成后，检查是否需要显示一键同意按钮
                    showAgreeAllButtonIfNeeded();
                }
        );
    }

    /**
     * 加载用户协议链接
     */
    private void loadUserAgreementLinks() {
        // Set up the same way as the privacy links, but with its own helper, container and
        // CheckBox field.
        agreementLinkHelper = new UserAgreementLinkHelper(this);
        agreementLinkHelper.loadUserAgreementLinks(
                userAgreementLinksContainer,
                true, // 显示复选框
                (checkBox, isChecked) -> {
                    // 保存复选框引用
                    agreementCheckBox = (CheckBox) checkBox;
                    // Same cast assumption as the privacy callback.
                    Log.d(TAG, "用户协议勾选框状态：" + isChecked);
                },
                () -> {
                    // 当用户协议加载完成后，检查是否需要显示一键同意按钮
                    showAgreeAllButtonIfNeeded();
                }
        );
    }

    /**
     * 检查是否需要显示一键同意按钮
     */
    private void showAgreeAllButtonIfNeeded() {
        // A container counts only if it is visible and has at least one child. The button is only
        // ever shown here and never hidden, so once either list qualifies it stays visible for the
        // life of the activity.
        boolean hasPrivacyPolicy = privacyPolicyLinksContainer != null
                && privacyPolicyLinksContainer.getVisibility() == View.VISIBLE
                && privacyPolicyLinksContainer.getChildCount() > 0;

        boolean hasUserAgreement = userAgreementLinksContainer != null
                && userAgreementLinksContainer.getVisibility() == View.VISIBLE
                && userAgreementLinksContainer.getChildCount() > 0;

        // 如果有任意一个协议链接，显示按钮
        if (hasPrivacyPolicy || hasUserAgreement) {
            if (agreeAllButton != null) {
                agreeAllButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 一键同意协议
     */
    private void agreeAllAgreements() {
        // 是否找到任何可同意的协议
        boolean hasPrivacyPolicy = false;
        // In each container only the first CheckBox child is ticked, because the loop breaks right
        // after it. A container counts as having an agreement only if such a child exists,
        // whatever its visibility, unlike the test in showAgreeAllButtonIfNeeded. For example, if
        // only the user-agreement container holds a CheckBox, hasUserAgreement becomes true and
        // the toast reads '已同意所有协议'.
        boolean hasUserAgreement = false;

        // 查找隐私政策复选框
        if (privacyPolicyLinksContainer != null) {
            for (int i = 0; i < privacyPolicyLinksContainer.getChildCount(); i++) {
                View view = privacyPolicyLinksContainer.getChildAt(i);
                if (view instanceof CheckBox) {
                    hasPrivacyPolicy = true;
                    CheckBox checkBox = (CheckBox) view;
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                    }
                    break;
                }
            }
        }

        // 查找用户协议复选框
        if (userAgreementLinksContainer != null) {
            for (int i = 0; i < userAgreementLinksContainer.getChildCount(); i++) {
                View view = userAgreementLinksContainer.getChildAt(i);
                if (view instanceof CheckBox) {
                    hasUserAgreement = true;
                    CheckBox checkBox = (CheckBox) view;
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                    }
                    break;
                }
            }
        }

        // 根据找到的协议数量显示提示信息
        if (!hasPrivacyPolicy && !hasUserAgreement) {
            Toast.makeText(ProfileActivity.this, "暂无需要同意的协议", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ProfileActivity.this, "已同意所有协议", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查是否已同意协议
     * @return true 如果已同意所有必要的协议
     */
    private boolean checkAgreementsAccepted() {
        // 检查隐私政策勾选状态
        boolean isPrivacyPolicyChecked = false;
        // Reads the state of the first CheckBox child of each container. A container with no
        // CheckBox child leaves its flag false.
        if (privacyPolicyLinksContainer != null) {
            for (int i = 0; i < privacyPolicyLinksContainer.getChildCount(); i++) {
                View view = privacyPolicyLinksContainer.getChildAt(i);
                if (view instanceof CheckBox) {
                    isPrivacyPolicyChecked = ((CheckBox) view).isChecked();
                    break;
                }
            }
        }

        // 检查用户协议勾选状态
        boolean isUserAgreementChecked = false;
        if (userAgreementLinksContainer != null) {
            for (int i = 0; i < userAgreementLinksContainer.getChildCount(); i++) {
                View view = userAgreementLinksContainer.getChildAt(i);
                if (view instanceof CheckBox) {
                    isUserAgreementChecked = ((CheckBox) view).isChecked();
                    break;
                }
            }
        }

        // 检查是否有隐私政策和用户协议需要同意
        boolean hasPrivacyPolicy = privacyPolicyLinksContainer != null
                && privacyPolicyLinksContainer.getVisibility() == View.VISIBLE
                && privacyPolicyLinksContainer.getChildCount() > 0;

        // A container is required only when it is visible and non-empty, the same test used for
        // the agree-all button.
        boolean hasUserAgreement = userAgreementLinksContainer != null
                && userAgreementLinksContainer.getVisibility() == View.VISIBLE
                && userAgreementLinksContainer.getChildCount() > 0;

        // 根据实际存在的协议确定是否需要勾选
        boolean allAgreementsChecked;
        // Worked case: privacy container visible with its box ticked and user-agreement container
        // hidden, so hasUserAgreement is false, the second branch runs and the method returns
        // true. If neither container is required, no branch runs and the method returns true
        // without a toast. Each failing branch shows its own toast before returning false, so
        // callers only need to return.
        if (hasPrivacyPolicy && hasUserAgreement) {
            // 如果两者都存在，必须都勾选
            allAgreementsChecked = isPrivacyPolicyChecked && isUserAgreementChecked;
            if (!allAgreementsChecked) {
                Toast.makeText(ProfileActivity.this, "请勾选同意隐私政策和用户协议", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (hasPrivacyPolicy) {
            // 如果只有隐私政策，必须勾选隐私政策
            allAgreementsChecked = isPrivacyPolicyChecked;
            if (!allAgreementsChecked) {
                Toast.makeText(ProfileActivity.this, "请勾选同意隐私政策", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (hasUserAgreement) {
            // 如果只有用户协议，必须勾选用户协议
            allAgreementsChecked = isUserAgreementChecked;
            if (!allAgreementsChecked) {
                Toast.makeText(ProfileActivity.this, "请勾选同意用户协议", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Reached when every required box is ticked or when no agreement is required at all.
        return true;
    }
}
