/*
 * Shows a single tour activity passed in through the launching Intent and lets the user book
 * places on it. onCreate reads the serialized activity, binds the views, fills them in and
 * attaches the button handler. That order matters, because filling and the click handler both use
 * the view fields that initViews sets. registerForActivity checks the form locally and then sends
 * an asynchronous Retrofit call using the user id from UserSessionManager. It closes the screen
 * only when the server reports success.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.network.ApiService.RegistrationResponse;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {
    /**
     * Deserialized from the "activity" Intent extra. It stays null if the extra is absent, which
     * populateActivityData and registerForActivity both check for.
     */
    private Activity activity;
    private ImageView activityImage;
    private TextView activityTitle;
    private TextView activityDescription;
    private TextView activityDate;
    private TextView activitySpots;
    private TextInputEditText nameInput;
    private TextInputEditText phoneInput;
    private TextInputEditText participantsInput;
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // 获取传递过来的活动数据
        activity = (Activity) getIntent().getSerializableExtra("activity");

        // 初始化视图
        initViews();
        // 填充活动信息
        populateActivityData();
        // 设置预约按钮点击事件
        setupRegisterButton();
    }

    /**
     * Must run before populateActivityData and setupRegisterButton, since both dereference these
     * fields.
     */
    private void initViews() {
        activityImage = findViewById(R.id.activity_image);
        activityTitle = findViewById(R.id.activity_title);
        activityDescription = findViewById(R.id.activity_description);
        activityDate = findViewById(R.id.activity_date);
        activitySpots = findViewById(R.id.activity_spots);
        nameInput = findViewById(R.id.name_input);
        phoneInput = findViewById(R.id.phone_input);
        participantsInput = findViewById(R.id.participants_input);
        registerButton = findViewById(R.id.register_button);
    }

    /**
     * When activity is null the views keep their layout defaults. Otherwise the spots line reads
     * available over total, so 3 left of 20 shows as 3/20.
     */
    private void populateActivityData() {
        if (activity != null) {
            // 设置活动标题
            activityTitle.setText(activity.getTitle());
            // 设置活动描述
            activityDescription.setText(activity.getDescription());
            // 设置活动日期
            activityDate.setText("日期: " + (activity.getDate() != null ? activity.getDate() : activity.getTime()));
            // 设置剩余名额
            activitySpots.setText("剩余名额: " + activity.getAvailable_spots() + "/" + activity.getTotal_spots());

            // 设置活动图片
            if (activity.getImage_url() != null && !activity.getImage_url().isEmpty()) {
                // Picasso loads the image asynchronously into the view. The bundled icon is used
                // only when the URL is null or empty.
                Picasso.get().load(activity.getImage_url()).into(activityImage);
            } else {
                // 如果没有图片，使用默认图片
                activityImage.setImageResource(R.drawable.ic_home_black_24dp);
            }
        }
    }

    private void setupRegisterButton() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerForActivity();
            }
        });
    }

    /**
     * Each check shows a Toast and returns before any network call, so the request is sent only
     * when every field is filled, the count is a positive number and the activity is known.
     */
    private void registerForActivity() {
        // 获取用户输入
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String participantsStr = participantsInput.getText().toString().trim();

        // 验证输入
        if (name.isEmpty() || phone.isEmpty() || participantsStr.isEmpty()) {
            Toast.makeText(this, "请填写所有字段", Toast.LENGTH_SHORT).show();
            return;
        }

        int participants;
        try {
            // Text such as "2.5" or "abc", or a number beyond int range, throws here and is
            // reported as not numeric.
            participants = Integer.parseInt(participantsStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "参与人数必须是数字", Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects zero and negative counts, which parseInt accepts.
        if (participants <= 0) {
            Toast.makeText(this, "参与人数必须大于0", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity == null) {
            Toast.makeText(this, "活动信息缺失", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares against the spot count carried in the Intent extra, which is not refreshed
        // here, so asking for 4 with 3 available is refused.
        if (participants > activity.getAvailable_spots()) {
            Toast.makeText(this, "参与人数不能超过剩余名额", Toast.LENGTH_SHORT).show();
            return;
        }

        // 当前登录用户ID
        int userId = UserSessionManager.getInstance(this).getUserId();

        // 调用API进行预约
        ApiService apiService = ApiClient.getApiService();
        // Name and phone are joined into one argument, so "Ann" and "555" are sent as "Ann, 555".
        Call<RegistrationResponse> call = apiService.registerActivity(
                activity.getId(),
                userId,
                name + ", " + phone,
                participants
        );

        // Retrofit on Android delivers these callbacks on the main thread, so showing Toasts and
        // calling finish here is allowed.
        call.enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                // An HTTP success with a body still needs the body's own success flag. Without it,
                // the server's message is shown instead, while a non-2xx status or an empty body
                // gets the generic failure text.
                if (response.isSuccessful() && response.body() != null) {
                    RegistrationResponse registrationResponse = response.body();
                    if (registrationResponse.isSuccess()) {
                        Toast.makeText(RegistrationActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                        finish(); // 关闭预约页面
                    } else {
                        Toast.makeText(RegistrationActivity.this, registrationResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegistrationActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                // Called for transport problems such as no connection, not for HTTP error codes.
                Toast.makeText(RegistrationActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
