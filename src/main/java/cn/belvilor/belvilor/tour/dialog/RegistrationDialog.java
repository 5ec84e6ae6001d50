/*
 * Collects a name, phone number and party size for one activity and submits a booking through the
 * authenticated API. onCreate sets the layout and keyboard mode, then runs initViews,
 * fillActivityInfo and setupListeners in that order, since the last two need the views the first
 * one finds. Tapping register checks the input and the login state locally before it enqueues the
 * request. The dialog closes only on a success reply; every other outcome shows a toast and leaves
 * it open.
 */
package cn.belvilor.belvilor.tour.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationDialog extends Dialog {
    /**
     * Supplies the title, date, ID and remaining places used for display, the size check and the
     * request; the constructor stores it as given.
     */
    private Activity activity;
    private TextView activityTitle;
    private TextView activityDate;
    private TextInputEditText nameInput;
    private TextInputEditText phoneInput;
    private TextInputEditText participantsInput;
    private Button cancelButton;
    private Button registerButton;
    private UserSessionManager userSessionManager;

    public RegistrationDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the layout is set, the window is told to resize when the keyboard appears and to
        // open the keyboard when shown, so the input fields stay visible.
        setContentView(R.layout.dialog_registration);
        // 设置窗口软输入模式为调整布局并显示软键盘，确保输入框可见
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        // Used at submit time for the login check and the user ID.
        userSessionManager = UserSessionManager.getInstance(getContext());
        
        initViews();
        fillActivityInfo();
        setupListeners();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        activityTitle = findViewById(R.id.activity_title);
        activityDate = findViewById(R.id.activity_date);
        nameInput = findViewById(R.id.name_input);
        phoneInput = findViewById(R.id.phone_input);
        participantsInput = findViewById(R.id.participants_input);
        cancelButton = findViewById(R.id.cancel_button);
        registerButton = findViewById(R.id.register_button);
    }

    /**
     * 填充活动信息
     */
    private void fillActivityInfo() {
        activityTitle.setText(activity.getTitle());
        activityDate.setText("时间: " + activity.getDate());
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 取消按钮点击事件
        cancelButton.setOnClickListener(v -> dismiss());

        // 注册按钮点击事件
        registerButton.setOnClickListener(v -> registerForActivity());
    }

    /**
     * 报名活动
     */
    private void registerForActivity() {
        // 验证输入
        String name = nameInput.getText().toString().trim();
        // Because every field is trimmed, input made only of spaces counts as empty.
        String phone = phoneInput.getText().toString().trim();
        String participantsStr = participantsInput.getText().toString().trim();

        if (name.isEmpty()) {
            Toast.makeText(getContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        if (phone.isEmpty()) {
            Toast.makeText(getContext(), "请输入联系电话", Toast.LENGTH_SHORT).show();
            return;
        }

        if (participantsStr.isEmpty()) {
            Toast.makeText(getContext(), "请输入参与人数", Toast.LENGTH_SHORT).show();
            return;
        }

        // 验证参与人数
        int participantsCount;
        try {
            // For example, "3" passes when at least 3 places remain, and "0" or "-2" is rejected
            // as not above zero. "2.5", "abc" or a number beyond the int range throws a
            // NumberFormatException and shows the format message.
            participantsCount = Integer.parseInt(participantsStr);
            if (participantsCount <= 0) {
                Toast.makeText(getContext(), "参与人数必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }

            // The limit is the available_spots value held by the activity passed to the
            // constructor, not a value fetched fresh from the server.
            if (participantsCount > activity.getAvailable_spots()) {
                Toast.makeText(getContext(), "参与人数不能超过剩余名额", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "参与人数格式错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查用户是否已登录
        if (!userSessionManager.isLoggedIn()) {
            Toast.makeText(getContext(), "请先登录再进行预约", Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取当前登录用户ID
        int userId = userSessionManager.getUserId();

        // 准备报名数据
        String participantInfo = name + ", " + phone;

        // 发送报名请求
        ApiService authApiService = ApiClient.getAuthApiService();
        // Reached only after input checks and then the login check have passed, so a logged-out
        // user still sees input errors first. The request carries the activity ID, the user ID,
        // the name and phone joined by a comma and space, and the count.
        Call<ApiService.RegistrationResponse> call = authApiService.registerActivity(
                activity.getId(),
                userId,
                participantInfo,
                participantsCount
        );

        call.enqueue(new Callback<ApiService.RegistrationResponse>() {
            @Override
            public void onResponse(Call<ApiService.RegistrationResponse> call, Response<ApiService.RegistrationResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.RegistrationResponse result = response.body();
                    // On a success flag the dialog closes. Otherwise the server's message is shown
                    // and the form stays filled, so the user can edit it and try again.
                    if (result.isSuccess()) {
                        Toast.makeText(getContext(), "预约成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status or an empty body shows the HTTP reason phrase.
                    Toast.makeText(getContext(), "预约失败: " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiService.RegistrationResponse> call, Throwable t) {
                // Network or conversion failures leave the dialog open and show the exception's
                // message.
                Toast.makeText(getContext(), "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
