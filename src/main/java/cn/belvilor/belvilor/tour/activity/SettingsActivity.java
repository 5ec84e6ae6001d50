/*
 * Settings screen that opens the password-change, feedback and changelog screens, shows privacy
 * policy links and handles account deletion. The account-deletion button first shows a
 * confirmation dialog. Only the dialog's positive button calls deleteAccount, which sends the
 * request. On success it clears the user session and restarts at IndexActivity in a fresh task.
 * The bottom navigation starts the matching screen for four item ids and returns false for any
 * other, so that item is not shown as selected.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.PrivacyPolicyLinkHelper;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";
    private Button changePasswordButton;
    private Button feedbackButton;
    private Button changelogButton;
    private Button deleteAccountButton;
    private LinearLayout privacyPolicyLinksContainer;
    /**
     * Created in loadPrivacyPolicyLinks and kept in a field for the life of the activity.
     */
    private PrivacyPolicyLinkHelper linkHelper;

    private UserSessionManager userSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        userSessionManager = UserSessionManager.getInstance(this);

        // initViews must run first, because setupClickListeners attaches to the buttons it finds
        // and loadPrivacyPolicyLinks fills the container it finds.
        initViews();
        setupClickListeners();
        setupBottomNavigation();
        loadPrivacyPolicyLinks();
    }
    
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        
        // Each recognised item starts a new activity on top of this one; this screen is not
        // finished, so Back returns to it.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            
            if (itemId == R.id.navigation_home) {
                // 跳转到主页
                startActivity(new Intent(this, IndexActivity.class));
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                // 跳转到工具箱页面
                startActivity(new Intent(this, ToolboxActivity.class));
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                // 跳转到活动页面
                startActivity(new Intent(this, ActivityListActivity.class));
                return true;
            } else if (itemId == R.id.navigation_profile) {
                // 跳转到我的页面
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            
            return false;
        });
    }

    private void initViews() {
        changePasswordButton = findViewById(R.id.change_password_button);
        feedbackButton = findViewById(R.id.feedback_button);
        changelogButton = findViewById(R.id.changelog_button);
        // The account-deletion action is bound to the view whose id is logout_button.
        deleteAccountButton = findViewById(R.id.logout_button);
        privacyPolicyLinksContainer = findViewById(R.id.privacy_policy_links_container);
    }

    private void setupClickListeners() {
        changePasswordButton.setOnClickListener(v -> openChangePassword());
        feedbackButton.setOnClickListener(v -> openFeedback());
        changelogButton.setOnClickListener(v -> openChangelog());
        // The button only opens the confirmation dialog; no request is sent until the user
        // confirms.
        deleteAccountButton.setOnClickListener(v -> showDeleteAccountConfirmation());
    }

    private void openChangePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    private void openChangelog() {
        Intent intent = new Intent(this, ChangelogActivity.class);
        startActivity(intent);
    }

    private void showDeleteAccountConfirmation() {
        // The cancel button has a null listener, so it only closes the dialog and sends no
        // request.
        new AlertDialog.Builder(this)
            .setTitle("确认注销")
            .setMessage("您确定要注销账户吗？这将提交账户删除请求给管理员审核。")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteAccount();
                }
            })
            .setNegativeButton("取消", null)
            .show();
    }

    private void deleteAccount() {
        // 调用API删除账户
        ApiClient.getAuthApiService().deleteAccount()
            .enqueue(new Callback<ApiService.DeleteAccountResponse>() {
                @Override
                public void onResponse(Call<ApiService.DeleteAccountResponse> call, Response<ApiService.DeleteAccountResponse> response) {
                    // An error status or a missing body gets a generic toast; a body with success
                    // false shows the server's own message instead.
                    if (response.isSuccessful() && response.body() != null) {
                        ApiService.DeleteAccountResponse deleteResponse = response.body();
                        if (deleteResponse.success) {
                            // 注销成功，清除用户会话信息
                            userSessionManager.clearUserSession();
                            
                            // 显示成功消息
                            Toast.makeText(SettingsActivity.this, deleteResponse.message, Toast.LENGTH_LONG).show();
                            
                            // 跳转到主页
                            Intent intent = new Intent(SettingsActivity.this, IndexActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes every activity already in
                            // the task, so Back cannot return to screens opened under the deleted
                            // account; finish() also closes this one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            // The session stays as it was when the server reports failure, so the
                            // user remains signed in.
                            Toast.makeText(SettingsActivity.this, deleteResponse.message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SettingsActivity.this, "注销账户请求失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiService.DeleteAccountResponse> call, Throwable t) {
                    Log.e(TAG, "注销账户请求失败", t);
                    // On a network failure the session is kept and the user stays on this screen.
                    Toast.makeText(SettingsActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }
    
    /**
     * 加载隐私政策链接
     */
    private void loadPrivacyPolicyLinks() {
        // Called last in onCreate, after initViews has found privacyPolicyLinksContainer, which
        // the helper fills; the false and null arguments are passed as they stand.
        linkHelper = new PrivacyPolicyLinkHelper(this);
        linkHelper.loadPrivacyPolicyLinks(privacyPolicyLinksContainer, false, null, null);
    }
}
