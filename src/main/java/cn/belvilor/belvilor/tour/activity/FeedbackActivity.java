/*
 * Collects feedback text and optional contact details and posts both through the ApiService from
 * ApiClient.getChangelogApiService. The request runs asynchronously with Retrofit's enqueue. The
 * submit button is disabled and relabelled while the request is in flight, and every callback path
 * restores it. On success both fields are cleared and the server's message is shown when present.
 * On any failure the input is kept so the user can retry. A bottom navigation bar starts the other
 * screens.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {

    private static final String TAG = "FeedbackActivity";
    
    private TextInputEditText feedbackContent;
    private TextInputEditText contactInfo;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
        setupClickListeners();
        setupBottomNavigation();
    }

    private void initViews() {
        feedbackContent = findViewById(R.id.feedback_content);
        contactInfo = findViewById(R.id.contact_info);
        submitButton = findViewById(R.id.submit_button);
    }

    private void setupClickListeners() {
        submitButton.setOnClickListener(v -> submitFeedback());
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(this, ActivityListActivity.class));
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                startActivity(new Intent(this, VideoEditActivity.class));
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            return false;
        });
    }

    private void submitFeedback() {
        String content = feedbackContent.getText().toString().trim();
        String contact = contactInfo.getText().toString().trim();

        // Only the trimmed content is required; an empty contact string is sent as it is.
        if (content.isEmpty()) {
            feedbackContent.setError("请输入反馈内容");
            feedbackContent.requestFocus();
            return;
        }

        // Disabling the button stops repeated taps from sending duplicate requests until a
        // callback arrives.
        submitButton.setEnabled(false);
        submitButton.setText("提交中...");

        // 调用反馈上传接口
        ApiService apiService = ApiClient.getChangelogApiService();
        Call<ApiService.FeedbackResponse> call = apiService.submitFeedback(content, contact);
        // On Android, Retrofit delivers these callbacks on the main thread, which is why they
        // update views directly.
        call.enqueue(new Callback<ApiService.FeedbackResponse>() {
            @Override
            public void onResponse(Call<ApiService.FeedbackResponse> call, Response<ApiService.FeedbackResponse> response) {
                submitButton.setEnabled(true);
                submitButton.setText("提交反馈");
                
                // Success needs both a 2xx status and a parsed body; the server-supplied message
                // wins over the default text.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().message != null) {
                        Toast.makeText(FeedbackActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FeedbackActivity.this, "反馈提交成功", Toast.LENGTH_SHORT).show();
                    }
                    
                    // 清空输入
                    feedbackContent.setText("");
                    contactInfo.setText("");
                } else {
                    // A non-2xx status or an empty body lands here and leaves the fields filled.
                    Toast.makeText(FeedbackActivity.this, "提交反馈失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiService.FeedbackResponse> call, Throwable t) {
                submitButton.setEnabled(true);
                submitButton.setText("提交反馈");
                Toast.makeText(FeedbackActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "提交反馈失败", t);
            }
        });
    }
}
