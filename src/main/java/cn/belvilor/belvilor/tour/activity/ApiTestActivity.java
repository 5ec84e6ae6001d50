/*
 * Screen with one button that checks the backend connection: a tap fetches a list of activities
 * through the ApiService obtained from ApiClient and writes the outcome into a text view. The
 * request runs asynchronously through Retrofit's enqueue. The callback then summarizes the first
 * few returned items, or reports the HTTP status of an unsuccessful reply, or shows the failure
 * message both in the text and in a toast.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiTestActivity extends AppCompatActivity {
    
    private Button testApiButton;
    private TextView responseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_test);
        
        initViews();
        setupTestButton();
    }

    private void initViews() {
        testApiButton = findViewById(R.id.test_api_button);
        responseText = findViewById(R.id.response_text);
    }

    private void setupTestButton() {
        testApiButton.setOnClickListener(v -> testApiConnection());
    }

    private void testApiConnection() {
        // The placeholder text is set before the request starts, so it stays visible until one of
        // the callbacks replaces it.
        responseText.setText("正在测试API连接...");
        
        ApiService apiService = ApiClient.getApiService();
        Call<List<ApiService.Activity>> call = apiService.getActivities(1, 10);
        
        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, which lets them update the views directly.
        call.enqueue(new Callback<List<ApiService.Activity>>() {
            @Override
            public void onResponse(Call<List<ApiService.Activity>> call, Response<List<ApiService.Activity>> response) {
                // A successful status with a null body still falls through to the else branch,
                // which shows that status code.
                if (response.isSuccessful() && response.body() != null) {
                    List<ApiService.Activity> activities = response.body();
                    StringBuilder sb = new StringBuilder();
                    sb.append("API连接成功!\n");
                    // The count covers the whole list, while the loop below details at most three
                    // entries: with 10 items the text says 10 but details items 0 to 2, and with 2
                    // items it details both.
                    sb.append("获取到 ").append(activities.size()).append(" 个活动\n\n");
                    
                    for (int i = 0; i < Math.min(3, activities.size()); i++) {
                        ApiService.Activity activity = activities.get(i);
                        sb.append("活动 #").append(activity.id).append("\n");
                        sb.append("标题: ").append(activity.title).append("\n");
                        sb.append("日期: ").append(activity.date).append("\n");
                        sb.append("剩余名额: ").append(activity.available_spots).append("/").append(activity.total_spots).append("\n\n");
                    }
                    
                    responseText.setText(sb.toString());
                } else {
                    responseText.setText("API响应失败，状态码: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<ApiService.Activity>> call, Throwable t) {
                responseText.setText("API连接失败: " + t.getMessage());
                Toast.makeText(ApiTestActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
