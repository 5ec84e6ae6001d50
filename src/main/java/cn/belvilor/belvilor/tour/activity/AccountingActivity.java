/*
 * Shows the logged-in user's income and expense records from the accounting API, with income,
 * expense and balance totals, and lets the user add a record, move one to the recycle bin, or open
 * the recycle bin. onCreate wires the views, the adapter and the listeners, and onResume calls
 * loadRecords, which refills the shared recordList in place and recomputes the totals. Adding
 * posts the record and then reloads the whole list from the server. Deleting removes the row
 * locally only after the server reports success. Every request is queued with Retrofit's enqueue,
 * so list and total changes happen inside its callbacks, and a user id of -1 means nobody is
 * logged in.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.AccountingRecordAdapter;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 记账本：当前登录用户的收支记录，显示收入、支出合计与结余，可记一笔、删除（移入回收站）、打开回收站
 */
public class AccountingActivity extends AppCompatActivity {

    /**
     * Logged for failed requests and network errors.
     */
    private static final String TAG = "AccountingActivity";
    /**
     * These two strings are sent to the server as the record type and compared in updateTotals. A
     * record with any other type counts toward neither total.
     */
    private static final String TYPE_INCOME = "收入";
    private static final String TYPE_EXPENSE = "支出";

    /**
     * The three total views are rewritten together by updateTotals.
     */
    private TextView incomeTotalText;
    private TextView expenseTotalText;
    private TextView balanceText;
    private RadioGroup typeRadioGroup;
    private EditText amountInput;
    private EditText categoryInput;
    private EditText remarkInput;
    private Button addRecordButton;
    private Button recycleBinButton;
    private RecyclerView recordsRecyclerView;
    private AccountingRecordAdapter recordsAdapter;
    /** 与适配器共用同一个列表，只在原处修改后通知适配器 */
    private List<AccountingRecord> recordList;
    private UserSessionManager userSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounting);

        // Read again on every request rather than cached, so a login change shows up on the next
        // load or add.
        userSessionManager = UserSessionManager.getInstance(this);

        initViews();
        setupRecyclerView();
        setupClickListeners();
        setupBottomNavigation();
        // The list is still empty here, so all three totals show 0.00 until the first load in
        // onResume returns.
        updateTotals();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从回收站返回时记录可能已恢复，每次可见时重新加载
        loadRecords();
    }

    private void initViews() {
        incomeTotalText = findViewById(R.id.income_total_text);
        expenseTotalText = findViewById(R.id.expense_total_text);
        balanceText = findViewById(R.id.balance_text);
        typeRadioGroup = findViewById(R.id.type_radio_group);
        amountInput = findViewById(R.id.amount_input);
        categoryInput = findViewById(R.id.category_input);
        remarkInput = findViewById(R.id.remark_input);
        addRecordButton = findViewById(R.id.add_record_button);
        recycleBinButton = findViewById(R.id.recycle_bin_button);
        recordsRecyclerView = findViewById(R.id.records_recycler_view);
        // initViews must run before setupRecyclerView, because the adapter is built with this list
        // reference. Swapping the calls would hand the adapter null.
        recordList = new ArrayList<>();
    }

    private void setupRecyclerView() {
        recordsAdapter = new AccountingRecordAdapter(recordList);
        // The adapter reports the tapped row's position, and deleteRecord checks it against the
        // current list size before using it.
        recordsAdapter.setOnDeleteClickListener(this::deleteRecord);
        recordsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordsRecyclerView.setAdapter(recordsAdapter);
    }

    private void setupClickListeners() {
        addRecordButton.setOnClickListener(v -> addRecord());
        // The recycle bin opens on top of this screen, so returning runs onResume and reloads any
        // records restored there.
        recycleBinButton.setOnClickListener(v -> startActivity(new Intent(this, RecycleBinActivity.class)));
    }

    /**
     * Each tab starts its screen and returns true so the item shows as selected. Unknown items
     * return false. This activity is not finished, so it stays on the back stack.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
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

    /**
     * Without a login it only shows a toast and leaves the list as it was.
     */
    private void loadRecords() {
        int userId = userSessionManager.getUserId();
        if (userId == -1) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        ApiClient.getAccountingApiService().getAccountingRecords(userId).enqueue(new Callback<List<AccountingRecord>>() {
            @Override
            public void onResponse(Call<List<AccountingRecord>> call, Response<List<AccountingRecord>> response) {
                // A failed HTTP status or a missing body keeps the old rows on screen and only
                // shows a toast.
                if (response.isSuccessful() && response.body() != null) {
                    // Clearing and refilling the same list object, instead of assigning a new one,
                    // is what lets the adapter see the new rows.
                    recordList.clear();
                    recordList.addAll(response.body());
                    recordsAdapter.notifyDataSetChanged();
                    updateTotals();
                } else {
                    Toast.makeText(AccountingActivity.this, "获取记账记录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<AccountingRecord>> call, Throwable t) {
                Log.e(TAG, "获取记账记录失败", t);
                Toast.makeText(AccountingActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 类型为"收入"的计入收入，类型为"支出"的计入支出，结余为两者之差
     */
    private void updateTotals() {
        // Amounts are summed as double. For example, records of income 100 and expense 30.5 show
        // 收入: 100.00, 支出: 30.50 and 结余: 69.50. The default locale decides the decimal separator.
        double income = 0;
        double expense = 0;
        for (AccountingRecord record : recordList) {
            if (TYPE_INCOME.equals(record.getType())) {
                income += record.getAmount();
            } else if (TYPE_EXPENSE.equals(record.getType())) {
                expense += record.getAmount();
            }
        }
        incomeTotalText.setText(String.format(Locale.getDefault(), "收入: %.2f", income));
        expenseTotalText.setText(String.format(Locale.getDefault(), "支出: %.2f", expense));
        balanceText.setText(String.format(Locale.getDefault(), "结余: %.2f", income - expense));
    }

    /**
     * Checks run in order: login, then a non-empty trimmed amount, then a parsable double.
     * Category and remark are sent as typed, even when empty.
     */
    private void addRecord() {
        int userId = userSessionManager.getUserId();
        if (userId == -1) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String amountStr = amountInput.getText().toString().trim();
        if (amountStr.isEmpty()) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }
        double amount;
        try {
            // Double.parseDouble also accepts forms such as 1e3 or a leading minus sign. No range
            // check follows.
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "金额格式错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // Any state other than the income button checked, including nothing checked, records an
        // expense.
        String type = typeRadioGroup.getCheckedRadioButtonId() == R.id.income_radio ? TYPE_INCOME : TYPE_EXPENSE;
        String category = categoryInput.getText().toString().trim();
        String remark = remarkInput.getText().toString().trim();
        // The record date is the device's current day, formatted as yyyy-MM-dd.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        ApiClient.getAccountingApiService().createAccountingRecord(userId, type, amount, category, remark, date)
                .enqueue(new Callback<ApiService.CreateAccountingRecordResponse>() {
                    @Override
                    public void onResponse(Call<ApiService.CreateAccountingRecordResponse> call,
                                           Response<ApiService.CreateAccountingRecordResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            Toast.makeText(AccountingActivity.this, "记账成功", Toast.LENGTH_SHORT).show();
                            // The inputs are cleared only on success, so a rejected or failed
                            // attempt keeps what the user typed.
                            amountInput.setText("");
                            categoryInput.setText("");
                            remarkInput.setText("");
                            // The list is reloaded rather than having the new record inserted
                            // locally, so the rows and totals match the server's copy.
                            loadRecords();
                        } else {
                            // Retrofit gives a null body for a non-2xx status, so those cases show
                            // the generic text. A 2xx reply with success false shows the server's
                            // message.
                            String message = response.body() != null ? response.body().message : "记账失败";
                            Toast.makeText(AccountingActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.CreateAccountingRecordResponse> call, Throwable t) {
                        Log.e(TAG, "记账失败", t);
                        Toast.makeText(AccountingActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 删除后记录进入回收站；只有服务器确认成功才从列表中移除
     */
    private void deleteRecord(int position) {
        // A stale position can arrive if the list changed after the row was drawn. Out-of-range
        // positions are ignored.
        if (position < 0 || position >= recordList.size()) {
            return;
        }
        // The record is captured before the request. The callback then finds it again by indexOf,
        // because a reload in between can shift or replace rows.
        AccountingRecord record = recordList.get(position);
        int userId = userSessionManager.getUserId();

        ApiClient.getAccountingApiService().deleteAccountingRecord(record.getId(), userId)
                .enqueue(new Callback<ApiService.DeleteAccountingRecordResponse>() {
                    @Override
                    public void onResponse(Call<ApiService.DeleteAccountingRecordResponse> call,
                                           Response<ApiService.DeleteAccountingRecordResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            // indexOf matches by equals. If the record is no longer found, nothing
                            // is removed, but the totals are still recomputed.
                            int index = recordList.indexOf(record);
                            if (index >= 0) {
                                recordList.remove(index);
                                // Removing by the freshly found index keeps the adapter's item
                                // animation in step with the list.
                                recordsAdapter.notifyItemRemoved(index);
                            }
                            updateTotals();
                            Toast.makeText(AccountingActivity.this, "已移入回收站", Toast.LENGTH_SHORT).show();
                        } else {
                            String message = response.body() != null ? response.body().message : "删除记录失败";
                            Toast.makeText(AccountingActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.DeleteAccountingRecordResponse> call, Throwable t) {
                        Log.e(TAG, "删除记录失败", t);
                        Toast.makeText(AccountingActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
