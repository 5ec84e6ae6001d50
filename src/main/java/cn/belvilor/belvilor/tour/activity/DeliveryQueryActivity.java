/*
 * Lets the user type a tracking number, fetches its delivery history from a remote API through
 * Retrofit, and shows the entries in a RecyclerView or a message in an empty-state TextView.
 * onCreate sets up the views, the list, the click handlers and the bottom navigation in that
 * order. When the launching Intent carries a "delivery_number" extra, onCreate runs a query at
 * once. The query path clears the list, calls queryDeliveryInfoFromWebsite asynchronously and
 * rebuilds the list from the response. The detection path calls detectCompanyFromWebsite, reports
 * the result in a toast and then always runs the same query.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.DeliveryInfoAdapter;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.network.ApiService.DeliveryInfo;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveryQueryActivity extends AppCompatActivity {

    private static final String TAG = "DeliveryQueryActivity";

    private EditText deliveryNumberEditText;

    private Button queryButton;
    private Button detectCompanyButton;
    private RecyclerView deliveryInfoRecyclerView;
    private TextView emptyView;
    private DeliveryInfoAdapter deliveryInfoAdapter;
    /**
     * Created in initViews, handed to DeliveryInfoAdapter in setupRecyclerView and never
     * reassigned afterwards. Queries change it in place and then call notifyDataSetChanged on the
     * adapter built from it.
     */
    private List<DeliveryInfo> deliveryInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called");
        // The layout must be set before initViews runs findViewById. initViews also creates
        // deliveryInfoList, which setupRecyclerView hands to the adapter and queryDeliveryInfo
        // clears, so swapping these setup calls would leave the list null when they use it.
        setContentView(R.layout.activity_delivery_query);

        // 初始化视图组件
        initViews();

        // 初始化RecyclerView
        setupRecyclerView();

        // 设置点击事件监听器
        setupClickListeners();
        
        // 设置底部导航
        setupBottomNavigation();
        
        // 检查是否有传递过来的快递单号
        String deliveryNumber = getIntent().getStringExtra("delivery_number");
        // A non-empty extra fills the field and starts the query at once. A missing or empty extra
        // leaves the screen idle, showing the empty view. The query reads the number back from the
        // EditText, so setText has to come first.
        if (deliveryNumber != null && !deliveryNumber.isEmpty()) {
            Log.d(TAG, "Received delivery number from intent: " + deliveryNumber);
            deliveryNumberEditText.setText(deliveryNumber);
            // 自动发起查询
            queryDeliveryInfo();
        }
    }
    
    /**
     * Finds the bottom bar and, only if the layout has one, maps each of five menu ids to a target
     * activity. Each tap starts a new activity on top of this one without finishing it.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null) {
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
                    // 直接调用VideoEditActivity
                    startActivity(new Intent(this, VideoEditActivity.class));
                    return true;
                } else if (itemId == R.id.navigation_profile) {
                    startActivity(new Intent(this, ProfileActivity.class));
                    return true;
                }
                // Returning true marks the tapped item as selected; an unknown id returns false,
                // so the bar keeps its current selection.
                return false;
            });
        }
    }

    /**
     * Binds the five views by id. findViewById returns null when the inflated layout lacks an id,
     * which is why every later method checks for null before using a view. The empty result list
     * is created here so that it exists before setupRecyclerView needs it.
     */
    private void initViews() {
        Log.d(TAG, "Initializing views");
        deliveryNumberEditText = findViewById(R.id.tracking_number_input);
        queryButton = findViewById(R.id.query_button);
        detectCompanyButton = findViewById(R.id.detect_company_button);
        deliveryInfoRecyclerView = findViewById(R.id.delivery_info_recycler_view);
        emptyView = findViewById(R.id.empty_view);
        
        // 初始化数据列表
        deliveryInfoList = new ArrayList<>();
        
        // 确保界面元素可见
        if (deliveryNumberEditText != null) {
            // The input field and both buttons are made visible no matter what visibility the
            // layout declares.
            deliveryNumberEditText.setVisibility(View.VISIBLE);
        }
        if (queryButton != null) {
            queryButton.setVisibility(View.VISIBLE);
        }
        if (detectCompanyButton != null) {
            detectCompanyButton.setVisibility(View.VISIBLE);
        }
        
        Log.d(TAG, "Views initialized");
    }

    /**
     * Attaches a vertical LinearLayoutManager and the adapter, and starts in the empty state.
     * Nothing happens unless both the list and the empty view exist. In that case
     * deliveryInfoAdapter stays null, and the later notify calls are skipped by their own null
     * checks.
     */
    private void setupRecyclerView() {
        Log.d(TAG, "Setting up RecyclerView");
        if (deliveryInfoRecyclerView != null && emptyView != null) {
            deliveryInfoAdapter = new DeliveryInfoAdapter(deliveryInfoList);
            deliveryInfoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            deliveryInfoRecyclerView.setAdapter(deliveryInfoAdapter);
            
            // 初始显示空视图
            deliveryInfoRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "RecyclerView set up completed");
    }

    /**
     * The query button runs a plain query. The detect button runs detectCompany, which ends by
     * running the same query itself.
     */
    private void setupClickListeners() {
        Log.d(TAG, "Setting up click listeners");
        if (queryButton != null) {
            queryButton.setOnClickListener(v -> {
                Log.d(TAG, "Query button clicked");
                queryDeliveryInfo();
            });
        }
        
        if (detectCompanyButton != null) {
            detectCompanyButton.setOnClickListener(v -> detectCompany());
        }
        Log.d(TAG, "Click listeners set up completed");
    }

    /**
     * Checks the typed number, puts the query button into a disabled loading state, empties the
     * list and enqueues the call. The callbacks then restore the button and choose between showing
     * the list and the empty view. The outer try/catch covers only the synchronous part; the
     * callbacks catch their own exceptions.
     */
    private void queryDeliveryInfo() {
        try {
            Log.d(TAG, "Starting queryDeliveryInfo");
            
            // 确保所有UI组件都已初始化
            if (deliveryNumberEditText == null) {
                Log.e(TAG, "deliveryNumberEditText is null");
                Toast.makeText(this, "界面初始化失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Input is trimmed, so text made only of spaces counts as empty and gets an inline
            // error instead of a request.
            String deliveryNumber = deliveryNumberEditText.getText().toString().trim();
            Log.d(TAG, "Delivery number: " + deliveryNumber);

            if (deliveryNumber.isEmpty()) {
                Log.d(TAG, "Delivery number is empty");
                deliveryNumberEditText.setError("请输入快递单号");
                deliveryNumberEditText.requestFocus();
                return;
            }

            // 更新UI状态 - 显示加载中
            Log.d(TAG, "Updating UI state to loading");
            // The disabled button blocks a second click while loading, so a parallel call cannot
            // clear and refill the same list at the same time.
            updateUIState(false, "查询中...");
            
            // 清空旧数据
            Log.d(TAG, "Clearing old data");
            // Old entries are removed before the request so an earlier result is not left on
            // screen under a new number. Visibility is not switched until a callback runs.
            deliveryInfoList.clear();
            if (deliveryInfoAdapter != null) {
                deliveryInfoAdapter.notifyDataSetChanged();
            }

            // 获取API服务
            Log.d(TAG, "Getting delivery API service");
            // If the service is null, no request is sent and only the button is re-enabled. The
            // list stays cleared and visibility is left as it was.
            ApiService apiService = ApiClient.getDeliveryApiService();
            if (apiService != null) {
                Log.d(TAG, "API service obtained, making call");
                // Only the typed number is sent as user input; the second argument is always an
                // empty string.
                Call<ApiService.DeliveryQueryResponse> call = apiService.queryDeliveryInfoFromWebsite(deliveryNumber, "");
                Log.d(TAG, "Enqueuing API call");
                // Retrofit on Android delivers these callbacks on the main thread, and the direct
                // view and Toast calls inside them depend on that.
                call.enqueue(new Callback<ApiService.DeliveryQueryResponse>() {
                    @Override
                    public void onResponse(Call<ApiService.DeliveryQueryResponse> call, Response<ApiService.DeliveryQueryResponse> response) {
                        Log.d(TAG, "Received API response");
                        // The button is restored before the body is handled, so it comes back even
                        // if that handling throws.
                        updateUIState(true, "查询");
                        
                        try {
                            Log.d(TAG, "Response code: " + response.code());
                            
                            if (response.isSuccessful() && response.body() != null) {
                                Log.d(TAG, "Response successful and has body");
                                ApiService.DeliveryQueryResponse result = response.body();
                                Log.d(TAG, "Status: " + result.status);
                                Log.d(TAG, "Data is null: " + (result.data == null));
                                if (result.data != null) {
                                    Log.d(TAG, "Data size: " + result.data.size());
                                }
                                
                                // 检查返回的数据格式
                                if ("success".equals(result.status) && result.data != null && !result.data.isEmpty()) {
                                    // Reached only when status equals "success" exactly and data
                                    // holds at least one element. The check is null-safe because
                                    // the literal is the receiver. A success status with an empty
                                    // list goes to the else branch instead.
                                    Log.d(TAG, "Processing successful response with data");
                                    // 转换数据格式
                                    deliveryInfoList.clear();
                                    // Each returned entry is copied into a new DeliveryInfo, the
                                    // same ApiService type as the input. Null elements are
                                    // skipped, so the displayed count can be smaller than
                                    // data.size().
                                    for (ApiService.DeliveryInfo apiInfo : result.data) {
                                        if (apiInfo != null) {
                                            DeliveryInfo deliveryInfo = new DeliveryInfo();
                                            // For both time and context, the getter's value wins
                                            // and the public field is the fallback when the getter
                                            // gives null or empty. If both are null, the value
                                            // becomes "". For example, getTime() returning "" with
                                            // the field holding "08:30" gives "08:30", and null
                                            // with null gives "".
                                            String time = apiInfo.getTime();
                                            if (time == null || time.isEmpty()) {
                                                time = apiInfo.time;
                                            }
                                            String context = apiInfo.getContext();
                                            if (context == null || context.isEmpty()) {
                                                context = apiInfo.context;
                                            }
                                            deliveryInfo.setTime(time != null ? time : "");
                                            deliveryInfo.setContext(context != null ? context : "");
                                            // The timestamp takes the raw field directly, with no
                                            // getter fallback and no null replacement, so it may
                                            // be null.
                                            deliveryInfo.setTimestamp(apiInfo.time);
                                            deliveryInfoList.add(deliveryInfo);
                                        }
                                    }
                                    
                                    // The adapter is refreshed once, after the whole list has been
                                    // rebuilt, not once per item.
                                    if (deliveryInfoAdapter != null) {
                                        deliveryInfoAdapter.notifyDataSetChanged();
                                    }
                                    
                                    // 显示数据
                                    Log.d(TAG, "Showing data in RecyclerView");
                                    updateVisibility(true);
                                } else {
                                    // 没有物流信息
                                    Log.d(TAG, "No data or unsuccessful status");
                                    // The list was already cleared before the request, so hiding
                                    // the RecyclerView leaves only the empty view with its
                                    // message.
                                    updateVisibility(false);
                                    String errorMsg = "未查询到物流信息";
                                    // A non-empty server message replaces the default
                                    // no-information text; a null or empty one keeps the default.
                                    if (result.message != null && !result.message.isEmpty()) {
                                        errorMsg = result.message;
                                    }
                                    Log.d(TAG, "Error message: " + errorMsg);
                                    if (emptyView != null) {
                                        emptyView.setText(errorMsg);
                                    }
                                    Toast.makeText(DeliveryQueryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Covers HTTP error codes and also success codes whose body is
                                // null.
                                Log.d(TAG, "Response not successful or has no body");
                                
                                // 尝试读取错误响应体
                                String errorBody = "";
                                try {
                                    ResponseBody errorResponseBody = response.errorBody();
                                    if (errorResponseBody != null) {
                                        // string() reads the body stream, so it is read once here
                                        // and the result is reused by the checks below. A read
                                        // failure is logged and leaves errorBody empty.
                                        errorBody = errorResponseBody.string();
                                        Log.d(TAG, "Error body: " + errorBody);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error reading error body", e);
                                }
                                
                                updateVisibility(false);
                                
                                // 根据HTTP状态码和错误内容提供更具体的错误信息
                                String errorMsg = "查询失败，请重试";
                                // Checks run in order: 404, then 5xx, then 400, then 403; any
                                // other code keeps the generic retry text. For example, 502 gives
                                // the server-error text and 401 the generic text. For 400 the text
                                // depends on the body: an empty body gives the parameter-error
                                // text, a body containing the authentication-failure marker gives
                                // the configure-key text, and any other body is appended after the
                                // parameter-error prefix.
                                if (response.code() == 404) {
                                    errorMsg = "请求的资源未找到";
                                } else if (response.code() >= 500) {
                                    errorMsg = "服务器错误，请稍后重试";
                                } else if (response.code() == 400) {
                                    errorMsg = "请求参数错误";
                                    // 检查是否是API认证失败的错误
                                    if (!errorBody.isEmpty()) {
                                        if (errorBody.contains("API认证失败")) {
                                            errorMsg = "API认证失败，请联系管理员配置API密钥";
                                        } else {
                                            errorMsg = "请求参数错误: " + errorBody;
                                        }
                                    }
                                } else if (response.code() == 403) {
                                    errorMsg = "API访问被拒绝，请联系管理员检查API配置";
                                }
                                
                                Log.d(TAG, "HTTP error code: " + response.code() + ", message: " + errorMsg);
                                if (emptyView != null) {
                                    emptyView.setText(errorMsg);
                                }
                                Toast.makeText(DeliveryQueryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any exception thrown while handling the response ends in the empty
                            // view with a parse-failure message. The button was already restored
                            // at the top of onResponse.
                            Log.e(TAG, "Error processing delivery query response", e);
                            updateVisibility(false);
                            if (emptyView != null) {
                                emptyView.setText("数据解析失败，请重试");
                            }
                            Toast.makeText(DeliveryQueryActivity.this, "数据解析失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.DeliveryQueryResponse> call, Throwable t) {
                        Log.e(TAG, "API call failed", t);
                        // Reached on network or conversion failures, when no usable HTTP response
                        // was produced.
                        updateUIState(true, "查询");
                        updateVisibility(false);
                        String errorMessage = "网络错误，请重试";
                        // The toast includes the exception message when there is one, while the
                        // empty view always shows the short fixed connection-failure text.
                        if (t != null && t.getMessage() != null) {
                            errorMessage = "网络错误: " + t.getMessage();
                        }
                        Log.d(TAG, "Failure message: " + errorMessage);
                        if (emptyView != null) {
                            emptyView.setText("网络连接失败");
                        }
                        Toast.makeText(DeliveryQueryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Log.e(TAG, "API service is null");
                updateUIState(true, "查询");
                Toast.makeText(this, "API服务不可用，请重试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Catches only errors thrown before or while the call is enqueued. The button is
            // re-enabled, but the list, which may already be cleared, is left as it is.
            Log.e(TAG, "Error in queryDeliveryInfo", e);
            updateUIState(true, "查询");
            Toast.makeText(this, "查询过程中发生错误，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 自动识别快递公司
     */
    private void detectCompany() {
        // Sends the number to the detection endpoint, reports the result in a toast, and then runs
        // queryDeliveryInfo in every case: success, error status, HTTP error, failed call, null
        // service or thrown exception. The early returns for a missing field or empty input happen
        // before the button is disabled, so they need no restore.
        try {
            Log.d(TAG, "Starting detectCompany");
            
            // 确保所有UI组件都已初始化
            if (deliveryNumberEditText == null) {
                Log.e(TAG, "deliveryNumberEditText is null");
                Toast.makeText(this, "界面初始化失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Trimmed the same way as in queryDeliveryInfo, so input made only of spaces is
            // rejected before any request.
            String deliveryNumber = deliveryNumberEditText.getText().toString().trim();
            Log.d(TAG, "Delivery number for company detection: " + deliveryNumber);

            if (deliveryNumber.isEmpty()) {
                Log.d(TAG, "Delivery number is empty");
                deliveryNumberEditText.setError("请输入快递单号");
                deliveryNumberEditText.requestFocus();
                return;
            }

            // 禁用按钮防止重复点击
            Log.d(TAG, "Updating company detection button state");
            if (detectCompanyButton != null) {
                // The button stays disabled until a callback or an error path below resets both
                // its enabled state and its label.
                detectCompanyButton.setEnabled(false);
                detectCompanyButton.setText("识别中...");
            }

            // 调用API自动识别快递公司
            Log.d(TAG, "Getting delivery API service for company detection");
            ApiService apiService = ApiClient.getDeliveryApiService();
            if (apiService != null) {
                Log.d(TAG, "API service obtained for company detection, making call");
                // Only the number is sent. The detected company is used just for the toast text,
                // and the later query reads the number again from the EditText.
                Call<ApiService.CompanyDetectionResponse> detectionCall = apiService.detectCompanyFromWebsite(deliveryNumber);
                Log.d(TAG, "Enqueuing company detection API call");
                detectionCall.enqueue(new Callback<ApiService.CompanyDetectionResponse>() {
                    @Override
                    public void onResponse(Call<ApiService.CompanyDetectionResponse> call, Response<ApiService.CompanyDetectionResponse> response) {
                        Log.d(TAG, "Received company detection API response");
                        
                        // 恢复按钮状态
                        if (detectCompanyButton != null) {
                            // Restored before the response is read, so an exception further down
                            // still leaves the button usable.
                            detectCompanyButton.setEnabled(true);
                            detectCompanyButton.setText("自动识别");
                        }
                        
                        try {
                            Log.d(TAG, "Company detection response code: " + response.code());
                            
                            if (response.isSuccessful() && response.body() != null) {
                                Log.d(TAG, "Company detection response successful and has body");
                                ApiService.CompanyDetectionResponse result = response.body();
                                Log.d(TAG, "Company detection status: " + result.status);
                                
                                // A success status has three outcomes: a non-empty name is shown
                                // in the toast, a null or empty name gives a generic detected
                                // message, and null data gives a not-detected message.
                                if ("success".equals(result.status)) {
                                    if (result.data != null) {
                                        String companyName = result.data.name;
                                        Log.d(TAG, "Detected company name: " + companyName);
                                        if (companyName != null && !companyName.isEmpty()) {
                                            Toast.makeText(DeliveryQueryActivity.this, 
                                                "识别到快递公司: " + companyName, 
                                                Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(DeliveryQueryActivity.this, 
                                                "已自动识别快递公司", 
                                                Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Log.d(TAG, "Company detection data is null, proceeding with query");
                                        Toast.makeText(DeliveryQueryActivity.this, 
                                            "未识别到快递公司，继续查询", 
                                            Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Only a null message falls back to the default here; an empty
                                    // message is shown as it is, unlike in the query path.
                                    String errorMsg = result.message != null ? result.message : "无法识别快递公司";
                                    Log.d(TAG, "Company detection failed with message: " + errorMsg);
                                    Toast.makeText(DeliveryQueryActivity.this, 
                                        errorMsg, 
                                        Toast.LENGTH_LONG).show();
                                }
                                
                                // 无论识别结果如何，都发起查询
                                queryDeliveryInfo();
                                
                            } else {
                                Log.d(TAG, "Company detection response not successful or has no body");
                                
                                // 尝试读取错误响应体
                                String errorBody = "";
                                try {
                                    ResponseBody errorResponseBody = response.errorBody();
                                    if (errorResponseBody != null) {
                                        errorBody = errorResponseBody.string();
                                        Log.d(TAG, "Company detection error body: " + errorBody);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error reading company detection error body", e);
                                }
                                
                                // 检查是否是API认证失败的错误
                                String errorMsg = "识别服务暂时不可用，继续查询";
                                // Only a 400 whose body contains the authentication-failure marker
                                // changes the text. Every other code, including 403 and 5xx, keeps
                                // the generic service-unavailable message.
                                if (response.code() == 400 && !errorBody.isEmpty()) {
                                    if (errorBody.contains("API认证失败")) {
                                        errorMsg = "API认证失败，继续查询";
                                    }
                                }
                                
                                // 识别失败，直接尝试查询
                                Toast.makeText(DeliveryQueryActivity.this, 
                                    errorMsg, 
                                    Toast.LENGTH_SHORT).show();
                                
                                // The query starts while this toast is still showing, and
                                // queryDeliveryInfo then puts the query button into its loading
                                // state.
                                queryDeliveryInfo();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error processing company detection response", e);
                            // 识别失败，直接尝试查询
                            Toast.makeText(DeliveryQueryActivity.this, 
                                "识别过程中发生错误，继续查询",
                                Toast.LENGTH_SHORT).show();
                            
                            // Exceptions while reading the detection response still lead to the
                            // query, so detection problems never stop the lookup.
                            queryDeliveryInfo();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.CompanyDetectionResponse> call, Throwable t) {
                        Log.e(TAG, "Company detection API call failed", t);
                        
                        if (detectCompanyButton != null) {
                            detectCompanyButton.setEnabled(true);
                            detectCompanyButton.setText("自动识别");
                        }
                        
                        // 识别失败，直接尝试查询
                        Toast.makeText(DeliveryQueryActivity.this, 
                            "识别服务连接失败，继续查询",
                            Toast.LENGTH_LONG).show();
                        
                        // onFailure has not restored the button yet, so it resets it here before
                        // running the query.
                        queryDeliveryInfo();
                    }
                });
            } else {
                Log.e(TAG, "API service for company detection is null");
                // 恢复按钮状态
                if (detectCompanyButton != null) {
                    detectCompanyButton.setEnabled(true);
                    detectCompanyButton.setText("自动识别");
                }
                Toast.makeText(this, "识别服务不可用，继续查询", Toast.LENGTH_SHORT).show();
                // Without a service no detection request is sent, but the lookup still runs
                // through queryDeliveryInfo, which makes its own null check.
                queryDeliveryInfo();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in detectCompany", e);
            // 恢复按钮状态
            if (detectCompanyButton != null) {
                detectCompanyButton.setEnabled(true);
                detectCompanyButton.setText("自动识别");
            }
            Toast.makeText(this, "识别过程中发生错误，继续查询", Toast.LENGTH_SHORT).show();
            // Catches synchronous errors after validation. The button may already be disabled at
            // this point, so it is reset before the query still runs.
            queryDeliveryInfo();
        }
    }

    /**
     * Affects only the query button; detectCompany manages the detect button itself. Callers pass
     * false with the loading label before a request, and true with the normal label on every
     * outcome.
     */
    private void updateUIState(boolean enabled, String buttonText) {
        Log.d(TAG, "Updating UI state - enabled: " + enabled + ", text: " + buttonText);
        if (queryButton != null) {
            queryButton.setEnabled(enabled);
            queryButton.setText(buttonText);
        }
    }

    /**
     * Shows exactly one of the list and the empty view. If either view is missing, nothing
     * changes, matching the guard in setupRecyclerView.
     */
    private void updateVisibility(boolean hasData) {
        Log.d(TAG, "Updating visibility - hasData: " + hasData);
        if (deliveryInfoRecyclerView != null && emptyView != null) {
            if (hasData) {
                deliveryInfoRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                deliveryInfoRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
