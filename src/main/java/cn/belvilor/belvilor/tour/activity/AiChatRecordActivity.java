/*
 * Shows the signed-in user's AI query records as a vertical list. onCreate binds the list view and
 * session manager, attaches an empty adapter, then requests the records for the stored user id
 * through the shared API client. The asynchronous reply fills the adapter, while an error reply or
 * a network failure is logged and shown as a short toast.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.AiChatRecordAdapter;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.network.ApiService.AiQueryRecord;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AiChatRecordActivity extends AppCompatActivity {
    private static final String TAG = "AiChatRecordActivity";
    private RecyclerView recyclerView;
    private AiChatRecordAdapter adapter;
    private UserSessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_chat_record);

        // The order matters: the list setup needs the view found in initViews, and the load needs
        // both the session manager and the adapter already attached.
        initViews();
        setupRecyclerView();
        loadChatRecords();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        sessionManager = UserSessionManager.getInstance(this);
    }

    private void setupRecyclerView() {
        adapter = new AiChatRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void loadChatRecords() {
        int userId = sessionManager.getUserId();
        // A user id of zero or below counts as not logged in, so no request is sent and the list
        // stays empty.
        if (userId <= 0) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<AiQueryRecord>> call = apiService.getUserAiRecords(userId);
        // The call runs in the background; Retrofit on Android delivers these callbacks on the
        // main thread, so the adapter and toasts can be used directly.
        call.enqueue(new Callback<List<AiQueryRecord>>() {
            @Override
            public void onResponse(Call<List<AiQueryRecord>> call, Response<List<AiQueryRecord>> response) {
                // A successful status with a null body also takes the error branch.
                if (response.isSuccessful() && response.body() != null) {
                    List<AiQueryRecord> records = response.body();
                    adapter.setRecords(records);
                } else {
                    Log.e(TAG, "获取AI聊天记录失败: " + response.message());
                    Toast.makeText(AiChatRecordActivity.this, "获取聊天记录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<AiQueryRecord>> call, Throwable t) {
                Log.e(TAG, "获取AI聊天记录失败", t);
                Toast.makeText(AiChatRecordActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
