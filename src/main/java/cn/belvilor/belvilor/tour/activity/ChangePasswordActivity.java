/*
 * Collects the current password and a new password typed twice. It checks locally that all three
 * fields are filled and that the two new entries match, then sends the pair through the auth API
 * service. The submit button is disabled while the request is in flight and enabled again in both
 * callbacks, so this screen sends one request at a time. The activity closes only when the
 * response body reports success; otherwise it shows the server's message or the HTTP status.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码页面：旧密码由服务器校验，错误时显示服务器的提示
 */
public class ChangePasswordActivity extends AppCompatActivity {
    private static final String TAG = "ChangePasswordActivity";

    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        currentPasswordInput = findViewById(R.id.current_password_input);
        newPasswordInput = findViewById(R.id.new_password_input);
        confirmPasswordInput = findViewById(R.id.confirm_password_input);
        submitButton = findViewById(R.id.submit_button);

        submitButton.setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        // The text is not trimmed, so spaces count as characters and a field holding only spaces
        // passes the empty check.
        String currentPassword = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (currentPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(this, "请填写所有字段", Toast.LENGTH_SHORT).show();
            return;
        }

        // An exact, case-sensitive comparison of the new password and its confirmation.
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before sending so repeated taps cannot queue a second request.
        submitButton.setEnabled(false);

        // enqueue is asynchronous; the callbacks update views directly because Retrofit on Android
        // delivers them on the main thread.
        ApiClient.getAuthApiService().changePassword(currentPassword, newPassword)
            .enqueue(new Callback<ApiService.ChangePasswordResponse>() {
                @Override
                public void onResponse(Call<ApiService.ChangePasswordResponse> call, Response<ApiService.ChangePasswordResponse> response) {
                    // Re-enabled before any branching, so the button works again after every
                    // outcome.
                    submitButton.setEnabled(true);
                    // An HTTP success alone is not enough; the body's success flag decides whether
                    // the change went through.
                    if (response.isSuccessful() && response.body() != null) {
                        ApiService.ChangePasswordResponse body = response.body();
                        if (body.success) {
                            Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // 旧密码错误等由服务器拒绝
                            Toast.makeText(ChangePasswordActivity.this, "修改失败: " + body.message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Covers non-2xx codes and success responses that came with an empty body.
                        Toast.makeText(ChangePasswordActivity.this, "修改失败，响应码: " + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiService.ChangePasswordResponse> call, Throwable t) {
                    submitButton.setEnabled(true);
                    // Transport-level failures such as timeouts or no network arrive here rather
                    // than in onResponse.
                    Log.e(TAG, "修改密码失败", t);
                    Toast.makeText(ChangePasswordActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }
}
