/*
 * Sends a typed nickname to the server through updateUserInfo on the authenticated service, and
 * closes the screen when the response body reports success. saveNickname trims and checks the
 * input, then disables the save button while the request is pending. Both onResponse and onFailure
 * enable it again, so after any outcome the user can retry. The bottom navigation here handles
 * four items; any other id, including a video edit item, returns false.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ActivityNicknameBinding;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 昵称设置页面：把输入的昵称通过 updateUserInfo 保存到服务器
 */
public class NicknameActivity extends AppCompatActivity {
    private static final String TAG = "NicknameActivity";

    private ActivityNicknameBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNicknameBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // This click is the only path by which the nickname reaches the server.
        binding.saveButton.setOnClickListener(v -> saveNickname());
        setupBottomNavigation();
    }

    private void setupBottomNavigation() {
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                startActivity(new Intent(this, ToolboxActivity.class));
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(this, ActivityListActivity.class));
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            return false;
        });
    }

    private void saveNickname() {
        // The input is trimmed, so an entry of only spaces counts as empty and is rejected, and
        // the trimmed value is the one sent.
        String nickname = binding.nicknameInput.getText().toString().trim();
        if (nickname.isEmpty()) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button stops repeated taps from sending several requests while one is
        // still pending.
        binding.saveButton.setEnabled(false);

        // 需要登录凭证，使用带认证头的服务
        ApiClient.getAuthApiService().updateUserInfo(nickname).enqueue(new Callback<ApiService.WPUserInfoResponse>() {
            @Override
            public void onResponse(Call<ApiService.WPUserInfoResponse> call, Response<ApiService.WPUserInfoResponse> response) {
                binding.saveButton.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.WPUserInfoResponse body = response.body();
                    // The success flag in the body separates an accepted update from a refusal
                    // that arrives inside a 2xx response; only an accepted update closes the
                    // screen.
                    if (body.success) {
                        Toast.makeText(NicknameActivity.this, "昵称设置成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(NicknameActivity.this, "设置失败: " + body.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Covers non-2xx responses and empty bodies, for example "设置失败，响应码: 500" when
                    // the server answers with 500.
                    Toast.makeText(NicknameActivity.this, "设置失败，响应码: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiService.WPUserInfoResponse> call, Throwable t) {
                binding.saveButton.setEnabled(true);
                Log.e(TAG, "设置昵称失败", t);
                Toast.makeText(NicknameActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
