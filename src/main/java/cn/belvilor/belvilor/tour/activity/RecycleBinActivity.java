/*
 * Shows the signed-in user's deleted accounting records from the server and lets the user restore
 * one record, restore all of them, or empty the bin. onCreate creates a single recordList and
 * hands it to the adapter before the first load. Every later network callback then changes that
 * same list in place and notifies the adapter. Each server action first reads the session user id
 * and stops with a login toast when it is -1. Rows are removed locally only after the server
 * reports success, and a successful load replaces the whole list.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.AccountingRecordAdapter;
import cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecycleBinActivity extends AppCompatActivity{

    private static final String TAG = "RecycleBinActivity";
    private RecyclerView recordsRecyclerView;
    private Button restoreAllButton;
    private Button clearAllButton;
    /**
     * Built once in setupRecyclerView over recordList; every callback must notify it after
     * changing that list, or the shown rows drift from the data.
     */
    private AccountingRecordAdapter recordsAdapter;
    /**
     * Shared by reference with recordsAdapter, so it is cleared, added to and removed from in
     * place and never reassigned; a new list here would not reach the adapter.
     */
    private List<AccountingRecord> recordList;
    private UserSessionManager userSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);

        // 初始化用户管理器
        userSessionManager = UserSessionManager.getInstance(this);

        // Order matters: initViews creates recordList and finds the buttons, setupRecyclerView
        // gives that list to the adapter, and only then can loadDeletedRecords fill it and
        // setupClickListeners attach to the buttons.
        initViews();
        setupRecyclerView();
        loadDeletedRecords();
        setupClickListeners();
        
        // 设置底部导航
        setupBottomNavigation();
    }

    private void initViews() {
        recordsRecyclerView = findViewById(R.id.deleted_records_recycler_view);
        restoreAllButton = findViewById(R.id.restore_all_button);
        clearAllButton = findViewById(R.id.clear_all_button);
        // Created before setupRecyclerView runs, so the adapter starts with an empty list that the
        // load callback fills later.
        recordList = new ArrayList<>();
    }

    private void setupRecyclerView() {
        recordsAdapter = new AccountingRecordAdapter(recordList);
        // The adapter's delete control is wired to restore here: a tap passes that row's position
        // to restoreRecord.
        recordsAdapter.setOnDeleteClickListener(this::restoreRecord);
        recordsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordsRecyclerView.setAdapter(recordsAdapter);
    }

    private void loadDeletedRecords() {
        int userId = userSessionManager.getUserId();
        // -1 is treated as no logged-in user; no request is sent and the list stays empty.
        if (userId == -1) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 使用网络API获取已删除的账单记录
        ApiClient.getAccountingApiService().getDeletedAccountingRecords(userId)
            .enqueue(new Callback<List<cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord>>() {
                @Override
                public void onResponse(Call<List<cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord>> call, Response<List<cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord>> response) {
                    // An error status or a missing body leaves whatever list was shown before
                    // untouched and only shows a toast.
                    if (response.isSuccessful() && response.body() != null) {
                        // Cleared before adding, so a reload replaces the rows instead of
                        // appending duplicates of records already listed.
                        recordList.clear();
                        // 转换API响应到AccountingRecord对象
                        for (cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord apiRecord : response.body()) {
                            // Each record is copied into a new object whose user_id comes from the
                            // session rather than from the server's record.
                            AccountingRecord record = convertApiRecordToRecord(apiRecord, userId);
                            recordList.add(record);
                        }
                        // The whole set is reported as changed because both the size and the
                        // contents may differ from before.
                        recordsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(RecycleBinActivity.this, "获取回收站记录失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord>> call, Throwable t) {
                    Log.e(TAG, "获取回收站记录失败", t);
                    Toast.makeText(RecycleBinActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void setupClickListeners() {
        restoreAllButton.setOnClickListener(v -> restoreAllRecords());
        clearAllButton.setOnClickListener(v -> clearAllRecords());
    }
    
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        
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
            } else if (itemId == R.id.navigation_video_edit) {
                // 跳转到视频编辑页面
                startActivity(new Intent(this, VideoEditActivity.class));
                return true;
            } else if (itemId == R.id.navigation_profile) {
                // 跳转到我的页面
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            
            return false;
        });
    }

    /**
     * Removes the tapped record's row only after the server confirms success. On an error
     * status, a missing body or success == false, the list is left unchanged.
     */
    private void restoreRecord(int position) {
        // The record object is captured now, because the list can shift before the response
        // arrives and the position may then point at another row.
        AccountingRecord record = recordList.get(position);
        // 使用网络API恢复已删除的账单记录
        int userId = userSessionManager.getUserId();
        // Checked after the record is read, so an out-of-range position would fail before the
        // login check.
        if (userId == -1) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        ApiClient.getAccountingApiService().restoreAccountingRecord(record.getId(), userId)
            .enqueue(new Callback<cn.belvilor.belvilor.tour.network.ApiService.RestoreAccountingRecordResponse>() {
                @Override
                public void onResponse(Call<cn.belvilor.belvilor.tour.network.ApiService.RestoreAccountingRecordResponse> call, Response<cn.belvilor.belvilor.tour.network.ApiService.RestoreAccountingRecordResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().success) {
                        // The row is found again by object at response time, since other removals
                        // may have moved it; -1 means it is already gone, for example removed by
                        // restoreAllRecords, and then nothing is removed.
                        int current = recordList.indexOf(record);
                        if (current >= 0) {
                            recordList.remove(current);
                            recordsAdapter.notifyItemRemoved(current);
                        }
                        Toast.makeText(RecycleBinActivity.this, "记录恢复成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // With a body present the server's message is shown even when success is
                        // false; only a missing body falls back to the fixed text.
                        String message = response.body() != null ? response.body().message : "恢复记录失败";
                        Toast.makeText(RecycleBinActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<cn.belvilor.belvilor.tour.network.ApiService.RestoreAccountingRecordResponse> call, Throwable t) {
                    Log.e(TAG, "恢复记账记录失败", t);
                    Toast.makeText(RecycleBinActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void restoreAllRecords() {
        int userId = userSessionManager.getUserId();
        if (userId == -1) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 恢复所有回收站记录
        final List<AccountingRecord> recordsToRestore = new ArrayList<>(recordList);
        // With an empty bin no request is sent; the "empty" toast is shown instead.
        if (recordsToRestore.isEmpty()) {
            Toast.makeText(this, "回收站为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // A one-element array, so the anonymous callbacks can increment a counter declared in this
        // method, which Java only allows through an effectively final reference.
        final int[] restoredCount = {0};
        // One restore request is sent per record without waiting for the previous one; responses
        // may arrive in any order, which is why removal searches by object instead of using i.
        for (int i = 0; i < recordsToRestore.size(); i++) {
            AccountingRecord record = recordsToRestore.get(i);
            ApiClient.getAccountingApiService().restoreAccountingRecord(record.getId(), userId)
                .enqueue(new Callback<cn.belvilor.belvilor.tour.network.ApiService.RestoreAccountingRecordResponse>() {
                    @Override
                    public void onResponse(Call<cn.belvilor.belvilor.tour.network.ApiService.RestoreAccountingRecordResponse> call, Response<cn.belvilor.belvilor.tour.network.ApiService.RestoreAccountingRecordResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            // 从原始列表中移除
                            int pos = recordList.indexOf(record);
                            if (pos >= 0) {
                                // Only the row of the record confirmed as restored is removed.
                                recordList.remove(pos);
                                recordsAdapter.notifyItemRemoved(pos);
                            }
                            // 如果所有记录都已恢复，显示完成消息
                            if (++restoredCount[0] == recordsToRestore.size()) {
                                Toast.makeText(RecycleBinActivity.this, "所有记录恢复成功", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Each failed record shows its own toast, so several failures produce
                            // several toasts.
                            String message = response.body() != null ? response.body().message : "恢复记录失败";
                            Toast.makeText(RecycleBinActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<cn.belvilor.belvilor.tour.network.ApiService.RestoreAccountingRecordResponse> call, Throwable t) {
                        Log.e(TAG, "恢复记账记录失败", t);
                        // A network failure for one record does not stop the other requests, which
                        // were already sent.
                        Toast.makeText(RecycleBinActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    private void clearAllRecords() {
        int userId = userSessionManager.getUserId();
        if (userId == -1) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 清空回收站
        ApiClient.getAccountingApiService().clearAccountingRecycleBin(userId)
            .enqueue(new Callback<cn.belvilor.belvilor.tour.network.ApiService.ClearAccountingRecycleBinResponse>() {
                @Override
                public void onResponse(Call<cn.belvilor.belvilor.tour.network.ApiService.ClearAccountingRecycleBinResponse> call, Response<cn.belvilor.belvilor.tour.network.ApiService.ClearAccountingRecycleBinResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().success) {
                        recordList.clear();
                        // A full refresh is used because every row is removed at once.
                        recordsAdapter.notifyDataSetChanged();
                        Toast.makeText(RecycleBinActivity.this, "回收站已清空", Toast.LENGTH_SHORT).show();
                    } else {
                        // A body with success false shows the server's message; only a missing
                        // body uses the fixed text.
                        String message = response.body() != null ? response.body().message : "清空回收站失败";
                        Toast.makeText(RecycleBinActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<cn.belvilor.belvilor.tour.network.ApiService.ClearAccountingRecycleBinResponse> call, Throwable t) {
                    Log.e(TAG, "清空回收站失败", t);
                    Toast.makeText(RecycleBinActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }
    
    /**
     * 将API响应中的AccountingRecord转换为模型类中的AccountingRecord
     */
    private AccountingRecord convertApiRecordToRecord(cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord apiRecord, int userId) {
        // Builds a fresh record of the same type, copying id, type, amount, category, description
        // and date, and sets user_id from the caller's session id instead of the server's record.
        AccountingRecord record = new AccountingRecord();
        record.setId(apiRecord.getId());
        record.setUser_id(userId);
        record.setType(apiRecord.getType());
        record.setAmount(apiRecord.getAmount());
        record.setCategory(apiRecord.getCategory());
        record.setDescription(apiRecord.getDescription());
        record.setDate(apiRecord.getDate());
        return record;
    }
}
