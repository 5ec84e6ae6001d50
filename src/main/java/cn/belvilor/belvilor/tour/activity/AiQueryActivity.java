/*
 * Lets a signed-in user send a typed question or a picture to an AI backend and shows the answer.
 * The picture comes from the gallery or the camera. Requests are Retrofit calls built from
 * ApiClient. Each successful reply becomes display text through parseAiResult, which hands JSON
 * strings to parseAiResponseString. When that text marks a task still in progress, pollForResult
 * keeps the record ID and a Handler re-fetches the user's records every three seconds until that
 * record is completed or failed, or twenty checks pass. The polling fields are shared by several
 * methods; stopPolling clears them, so network callbacks that arrive late do nothing.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AiQueryActivity extends AppCompatActivity {

    private static final String TAG = "AiQueryActivity";
    /**
     * Request codes that route results back: the first two are matched in onActivityResult and the
     * third in onRequestPermissionsResult, so they only need to differ from each other.
     */
    private static final int REQUEST_IMAGE_PICK = 1001;
    private static final int REQUEST_IMAGE_CAPTURE = 1002;
    private static final int REQUEST_CAMERA_PERMISSION = 1003;

    private EditText queryInput;
    private Button submitButton;
    private Button clearButton;
    private Button selectImageButton;
    private Button captureImageButton;
    private Button chatRecordButton;
    private ImageView selectedImageView;
    private LinearLayout resultContainer;
    private TextView resultText;
    /**
     * Set by a gallery pick or a saved camera shot and cleared by clearQuery; while it is
     * non-null, submitQuery sends the image rather than the text.
     */
    private Uri selectedImageUri;
    private UserSessionManager sessionManager;
    private Button copyResultButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views. sessionManager can be
        // assigned last because the handlers that read it only run after onCreate returns.
        setContentView(R.layout.activity_ai_query);

        // 初始化视图
        initViews();
        
        // 设置点击事件
        setupClickListeners();
        
        // 设置底部导航栏
        setupBottomNavigation();
        
        // 初始化用户会话管理器
        sessionManager = UserSessionManager.getInstance(this);
    }

    /**
     * Each tab except this screen's own starts its target activity on top of this one without
     * finishing it.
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
            } else if (itemId == R.id.navigation_ai_query) {
                // This screen's own tab: the selection is accepted and nothing is started.
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            // Returning false for an unknown item ID tells the view not to mark that item as
            // selected.
            return false;
        });
    }

    private void initViews() {
        queryInput = findViewById(R.id.query_input);
        submitButton = findViewById(R.id.submit_button);
        clearButton = findViewById(R.id.clear_button);
        selectImageButton = findViewById(R.id.select_image_button);
        captureImageButton = findViewById(R.id.capture_image_button);
        chatRecordButton = findViewById(R.id.chat_record_button);
        copyResultButton = findViewById(R.id.copy_result_button);
        selectedImageView = findViewById(R.id.selected_image);
        resultContainer = findViewById(R.id.result_container);
        resultText = findViewById(R.id.result_text);
    }

    /**
     * Each button calls one private handler; initViews must run first or these fields are still
     * null.
     */
    private void setupClickListeners() {
        submitButton.setOnClickListener(v -> submitQuery());
        clearButton.setOnClickListener(v -> clearQuery());
        selectImageButton.setOnClickListener(v -> selectImageFromGallery());
        captureImageButton.setOnClickListener(v -> captureImageWithCamera());
        chatRecordButton.setOnClickListener(v -> viewChatRecords());
        copyResultButton.setOnClickListener(v -> copyResultToClipboard());
    }
    
    /**
     * 复制结果到剪贴板
     */
    private void copyResultToClipboard() {
        // Copies whatever resultText shows at the moment, which may be empty or an in-progress
        // message; the first argument is only the clip's label.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("AI分析结果", resultText.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "结果已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }
    
    private void viewChatRecords() {
        Intent intent = new Intent(this, AiChatRecordActivity.class);
        startActivity(intent);
    }

    /**
     * 从相册选择图片
     */
    private void selectImageFromGallery() {
        // The picked image's content URI comes back in data.getData() through onActivityResult
        // under REQUEST_IMAGE_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    /**
     * 使用相机拍摄图片
     */
    private void captureImageWithCamera() {
        // When permission is missing, a grant makes onRequestPermissionsResult call this method
        // again, which then takes the else branch and opens the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grant array, as from an interrupted request, is handled the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImageWithCamera();
            } else {
                Toast.makeText(this, "需要相机权限才能拍照", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture leaves the earlier image and URI in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_PICK && data != null) {
                selectedImageUri = data.getData();
                selectedImageView.setImageURI(selectedImageUri);
                selectedImageView.setVisibility(View.VISIBLE);
                Toast.makeText(this, "已选择图片", Toast.LENGTH_SHORT).show();
            } else if (requestCode == REQUEST_IMAGE_CAPTURE && data != null) {
                // With no output location given, the camera app returns only a small bitmap in the
                // "data" extra. It is written to a fixed cache file name, so each capture
                // overwrites the last.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                File photoFile = new File(getCacheDir(), "captured_image.png");
                // Cleared before the write so a failed save leaves no URI; the preview still shows
                // the bitmap, but submitQuery then treats the query as text only.
                selectedImageUri = null;
                try (FileOutputStream out = new FileOutputStream(photoFile)) {
                    if (photo.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        // A file URI, which getFileFromUri reads back through the ContentResolver
                        // just like a gallery URI.
                        selectedImageUri = Uri.fromFile(photoFile);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "保存拍摄图片时出错", e);
                }
                selectedImageView.setImageBitmap(photo);
                selectedImageView.setVisibility(View.VISIBLE);
                Toast.makeText(this, "已拍摄图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 提交查询
     */
    private void submitQuery() {
        // Trimmed, so input made only of spaces counts as empty.
        String query = queryInput.getText().toString().trim();

        // 如果查询内容为空且没有选择图片，提示用户
        if (query.isEmpty() && selectedImageUri == null) {
            Toast.makeText(this, "请输入查询内容或选择图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // 根据是否有图片选择不同的处理方式
        if (selectedImageUri != null) {
            // 提交图片查询
            submitImageForAnalysis();
        } else {
            // 提交文本查询
            submitTextForAnalysis(query);
        }
    }

    /**
     * 提交文本进行AI分析
     */
    private void submitTextForAnalysis(String message) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        
        // 从会话管理器获取用户ID
        int userId = sessionManager.getUserId();
        Log.d(TAG, "提交文本分析: 用户ID=" + userId + ", 消息=" + message);
        // A user ID of zero or below counts as not signed in, and nothing is sent.
        if (userId <= 0) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The same emptiness rule as submitQuery, checked again just before the request is built.
        if (message == null || message.isEmpty()) {
            Toast.makeText(this, "请输入聊天内容", Toast.LENGTH_SHORT).show();
            return;
        }
        
        ApiService.AiChatRequest request = new ApiService.AiChatRequest(userId, message);

        Toast.makeText(this, "正在提交AI分析请求...", Toast.LENGTH_SHORT).show();

        // The call runs asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch views and show toasts directly.
        apiService.submitAiChat(request).enqueue(new Callback<ApiService.AiQueryResponse>() {
            @Override
            public void onResponse(Call<ApiService.AiQueryResponse> call, Response<ApiService.AiQueryResponse> response) {
                Log.d(TAG, "AI分析响应: code=" + response.code() + ", message=" + response.message());
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.AiQueryResponse aiResponse = response.body();
                    Log.d(TAG, "AI分析响应体: " + aiResponse.toString());
                    if (aiResponse.success) {
                        // 检查是否需要轮询获取结果
                        String parsedResult = parseAiResult(aiResponse);
                        // parseAiResponseString produces this marker for a task whose status is
                        // in_progress. A finished answer is shown at once; an unfinished one is
                        // shown and then polled until it completes.
                        if (parsedResult.contains("AI处理中...")) {
                            // 显示初始结果，然后开始轮询获取最终结果
                            displayResult(aiResponse);
                            // 尝试从响应中获取任务ID并开始轮询
                            pollForResult(aiResponse);
                        } else {
                            displayResult(aiResponse);
                            Toast.makeText(AiQueryActivity.this, "AI分析完成", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AiQueryActivity.this, "AI分析失败: " + aiResponse.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // 尝试读取错误信息
                    String errorMsg = "未知错误";
                    try {
                        if (response.errorBody() != null) {
                            // The error body can be read only once; if reading it throws, the
                            // catch reports the HTTP status code instead.
                            errorMsg = response.errorBody().string();
                        }
                        Log.e(TAG, "AI分析请求失败，错误信息: " + errorMsg);
                        Toast.makeText(AiQueryActivity.this, "AI分析请求失败: " + errorMsg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e(TAG, "读取错误信息失败", e);
                        Toast.makeText(AiQueryActivity.this, "AI分析请求失败，状态码: " + response.code(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiService.AiQueryResponse> call, Throwable t) {
                Log.e(TAG, "AI分析请求失败", t);
                Toast.makeText(AiQueryActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 提交图片进行AI分析
     */
    private void submitImageForAnalysis() {
        // Any exception while building the request ends in a toast rather than a crash;
        // IOExceptions while copying the image are already handled inside getFileFromUri.
        try {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            
            // 从会话管理器获取用户ID
            int userId = sessionManager.getUserId();
            if (userId <= 0) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 创建用户ID请求体
            RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userId));
            
            // 创建图片部分
            File imageFile = getFileFromUri(selectedImageUri);
            if (imageFile == null) {
                Toast.makeText(this, "无法处理选择的图片", Toast.LENGTH_SHORT).show();
                return;
            }
            
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
            // Sent under the form field "file" with the temporary copy's name, so the server sees
            // a name like temp_image_<millis>.jpg even for a PNG capture.
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);

            Call<ApiService.AiQueryResponse> call = apiService.submitAiQuery(userIdBody, body);
            call.enqueue(new Callback<ApiService.AiQueryResponse>() {
                @Override
                public void onResponse(Call<ApiService.AiQueryResponse> call, Response<ApiService.AiQueryResponse> response) {
                    // The temporary copy is deleted in both callbacks; the selected image and its
                    // URI stay in place for another submit.
                    imageFile.delete();
                    if (response.isSuccessful() && response.body() != null) {
                        ApiService.AiQueryResponse aiResponse = response.body();
                        if (aiResponse.success) {
                            // 检查是否需要轮询获取结果
                            String parsedResult = parseAiResult(aiResponse);
                            if (parsedResult.contains("AI处理中...")) {
                                // 显示初始结果，然后开始轮询获取最终结果
                                displayResult(aiResponse);
                                // 尝试从响应中获取任务ID并开始轮询
                                pollForResult(aiResponse);
                            } else {
                                displayResult(aiResponse);
                                Toast.makeText(AiQueryActivity.this, "AI分析完成", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AiQueryActivity.this, "AI分析失败: " + aiResponse.message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Unlike the text path, this branch does not read the error body.
                        Toast.makeText(AiQueryActivity.this, "AI分析请求失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiService.AiQueryResponse> call, Throwable t) {
                    imageFile.delete();
                    Log.e(TAG, "AI分析请求失败", t);
                    Toast.makeText(AiQueryActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "提交图片进行AI分析时出错", e);
            Toast.makeText(AiQueryActivity.this, "处理图片时出错: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示查询结果
     */
    private void displayResult(ApiService.AiQueryResponse response) {
        // 解析AI结果
        String aiResult = parseAiResult(response);
        resultText.setText(aiResult);
        resultContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * 解析AI结果
     */
    private String parseAiResult(ApiService.AiQueryResponse response) {
        try {
            if (response.ai_result != null) {
                // 如果ai_result是字符串，解析其中的JSON
                if (response.ai_result instanceof String) {
                    String resultStr = (String) response.ai_result;
                    return parseAiResponseString(resultStr);
                } else {
                    // 如果已经是对象，直接转换为字符串
                    return response.ai_result.toString();
                }
            } else if (response.data != null) {
                // 尝试从data字段获取结果
                return parseAiResultData(response.data);
            } else {
                return "分析完成，但无具体结果";
            }
        } catch (Exception e) {
            Log.e(TAG, "解析AI结果时出错", e);
            return "结果解析失败: " + e.getMessage();
        }
    }
    
    /**
     * 解析AI结果数据
     */
    private String parseAiResultData(ApiService.AiQueryResponse.AiQueryData data) {
        try {
            if (data.ai_result != null) {
                if (data.ai_result instanceof String) {
                    String resultStr = (String) data.ai_result;
                    return parseAiResponseString(resultStr);
                } else {
                    return data.ai_result.toString();
                }
            } else {
                return "分析完成，但无具体结果";
            }
        } catch (Exception e) {
            Log.e(TAG, "解析AI结果数据时出错", e);
            return "结果数据解析失败: " + e.getMessage();
        }
    }
    
    /**
     * 解析AI响应字符串
     */
    private String parseAiResponseString(String responseStr) {
        try {
            Gson gson = new Gson();
            // 尝试解析外层JSON
            JsonObject outerJson = gson.fromJson(responseStr, JsonObject.class);
            
            // 检查是否是直接的msg响应格式
            if (outerJson.has("status") && outerJson.get("status").getAsInt() == 200) {
                if (outerJson.has("msg")) {
                    JsonObject msgObj = outerJson.getAsJsonObject("msg");
                    if (msgObj.has("content")) {
                        return msgObj.get("content").getAsString();
                    } else {
                        return msgObj.toString();
                    }
                }
            }
            
            // 检查是否包含response字段
            if (outerJson.has("response")) {
                // 获取response字段，这可能是另一个JSON对象
                JsonObject responseObj = outerJson.getAsJsonObject("response");
                
                // 检查status字段
                if (responseObj.has("status")) {
                    int status = responseObj.get("status").getAsInt();
                    
                    if (status == 200) {
                        // 成功状态，提取msg内容
                        if (responseObj.has("msg")) {
                            JsonObject msgObj = responseObj.getAsJsonObject("msg");
                            if (msgObj.has("content")) {
                                return msgObj.get("content").getAsString();
                            } else if (msgObj.has("id") && msgObj.has("status")) {
                                // 处理中状态，包含任务ID和状态信息
                                String taskId = msgObj.get("id").getAsString();
                                String taskStatus = msgObj.get("status").getAsString();
                                String time = msgObj.has("time") ? msgObj.get("time").getAsString() : "未知";
                                
                                // Only in_progress gets the leading marker that the submit
                                // callbacks look for, so any other task status is shown without
                                // starting polling.
                                if ("in_progress".equals(taskStatus)) {
                                    return "AI处理中...\n任务ID: " + taskId + "\n状态: " + taskStatus + "\n时间戳: " + time;
                                } else {
                                    return "任务ID: " + taskId + "\n状态: " + taskStatus + "\n时间戳: " + time;
                                }
                            } else {
                                // 返回msg的JSON字符串
                                return msgObj.toString();
                            }
                        }
                    } else if (status == 500) {
                        // 错误状态
                        String errorMsg = responseObj.has("msg") ? responseObj.get("msg").getAsString() : "服务器内部错误";
                        return "处理失败: " + errorMsg;
                    }
                }
            }
            
            // 如果无法解析，尝试提取content字段
            if (outerJson.has("content")) {
                return outerJson.get("content").getAsString();
            }
            
            // 最后返回原始字符串
            return responseStr;
        } catch (Exception e) {
            // 解析失败，返回原始字符串
            return responseStr;
        }
    }

    /**
     * 从Uri获取文件
     */
    private File getFileFromUri(Uri uri) {
        File file = null;
        try {
            // 从Uri获取输入流
            java.io.InputStream inputStream = getContentResolver().openInputStream(uri);
            // openInputStream can return null; file then stays null and the caller reports that
            // the image could not be handled.
            if (inputStream != null) {
                // 创建临时文件
                file = new File(getCacheDir(), "temp_image_" + System.currentTimeMillis() + ".jpg");
                java.io.OutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "从Uri获取文件时出错", e);
            return null;
        }
        return file;
    }
    
    // 轮询相关变量
    private Handler pollingHandler = new Handler();
    private Runnable pollingRunnable;
    private int pollingAttempts = 0;
    /**
     * Twenty checks at 3000 ms apart give about 20 × 3 s = 60 s of waiting, plus each request's
     * network time.
     */
    private static final int MAX_POLLING_ATTEMPTS = 20; // 最多轮询20次（约1分钟）
    private static final int POLLING_INTERVAL = 3000; // 每3秒轮询一次
    /**
     * Used only to decide whether polling starts; status checks match records by currentRecordId
     * instead.
     */
    private String currentTaskId = null;
    /**
     * ID of the record for the query just submitted, compared with each record's id during
     * polling.
     */
    private int currentRecordId;
    
    /**
     * 轮询AI处理结果
     */
    private void pollForResult(ApiService.AiQueryResponse initialResponse) {
        // 重置轮询计数器
        pollingAttempts = 0;
        
        // 尝试从初始响应中提取任务ID
        if (initialResponse.data != null && initialResponse.data.ai_result != null) {
            // 刚提交的查询的记录ID，轮询时只等这条记录
            currentRecordId = initialResponse.data.id;
            try {
                // Follows the same response.msg.id path that parseAiResponseString reads for an
                // in-progress task.
                String responseStr = initialResponse.data.ai_result.toString();
                // 解析响应字符串以获取任务ID
                Gson gson = new Gson();
                JsonObject outerJson = gson.fromJson(responseStr, JsonObject.class);
                
                if (outerJson.has("response")) {
                    JsonObject responseObj = outerJson.getAsJsonObject("response");
                    if (responseObj.has("msg")) {
                        JsonObject msgObj = responseObj.getAsJsonObject("msg");
                        if (msgObj.has("id")) {
                            currentTaskId = msgObj.get("id").getAsString();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "解析任务ID时出错", e);
            }
        }
        
        // With no task ID, the initial text stays on screen and the query is reported as complete
        // without polling.
        if (currentTaskId != null && !currentTaskId.isEmpty()) {
            startPolling();
        } else {
            // 如果无法获取任务ID，显示初始结果
            displayResult(initialResponse);
            Toast.makeText(AiQueryActivity.this, "AI分析完成", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 开始轮询
     */
    private void startPolling() {
        // A submit reply that arrives after onDestroy would otherwise schedule checks for a screen
        // that is gone.
        if (isDestroyed()) return;
        // 移除尚未执行的轮询任务
        if (pollingRunnable != null) {
            // Removing any pending check keeps at most one scheduled, even if a new query starts
            // polling while an old one is waiting.
            pollingHandler.removeCallbacks(pollingRunnable);
        }
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                checkTaskStatus();
            }
        };
        pollingHandler.postDelayed(pollingRunnable, POLLING_INTERVAL);
    }
    
    /**
     * 检查任务状态
     */
    private void checkTaskStatus() {
        // Counted before the limit test: checks 1 to 20 send a request and the 21st stops. A check
        // is only rescheduled after the previous reply, so requests never overlap.
        pollingAttempts++;
        
        if (pollingAttempts > MAX_POLLING_ATTEMPTS) {
            // 超过最大轮询次数，停止轮询
            stopPolling();
            Toast.makeText(AiQueryActivity.this, "查询超时，请稍后在聊天记录中查看结果", Toast.LENGTH_LONG).show();
            return;
        }
        
        // 从会话管理器获取用户ID
        int userId = sessionManager.getUserId();
        if (userId <= 0) {
            stopPolling();
            Toast.makeText(AiQueryActivity.this, "用户未登录，停止轮询", Toast.LENGTH_SHORT).show();
            return;
        }
        
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The server returns all of the user's records; the one for this query is picked out by ID
        // below.
        Call<List<ApiService.AiQueryRecord>> call = apiService.getUserAiRecords(userId);
        
        call.enqueue(new Callback<List<ApiService.AiQueryRecord>>() {
            @Override
            public void onResponse(Call<List<ApiService.AiQueryRecord>> call, Response<List<ApiService.AiQueryRecord>> response) {
                // stopPolling sets pollingRunnable to null, so a reply that arrives after a stop,
                // clear or destroy is ignored instead of re-arming polling.
                if (pollingRunnable == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    List<ApiService.AiQueryRecord> records = response.body();
                    
                    // 查找刚提交的查询的记录（按记录ID匹配），已完成或失败时取用
                    ApiService.AiQueryRecord finishedRecord = null;
                    // Only the record of the query just sent counts, once its status is completed
                    // or failed. Any other status or a null status keeps polling.
                    for (ApiService.AiQueryRecord record : records) {
                        if (record.id == currentRecordId && record.ai_status != null && 
                            ("completed".equals(record.ai_status) || "failed".equals(record.ai_status))) {
                            finishedRecord = record;
                            break;
                        }
                    }
                    
                    if (finishedRecord != null) {
                        // 找到最终结果，停止轮询
                        stopPolling();
                        
                        // 创建响应对象并显示结果
                        ApiService.AiQueryResponse finalResponse = new ApiService.AiQueryResponse();
                        // A response is rebuilt from the record: success holds only for
                        // "completed", and the record's ai_result goes through the same parsing as
                        // a direct reply.
                        finalResponse.success = "completed".equals(finishedRecord.ai_status);
                        finalResponse.message = finalResponse.success ? "AI分析完成" : "AI分析失败";
                        finalResponse.ai_result = finishedRecord.ai_result;
                        
                        displayResult(finalResponse);
                        
                        if (finalResponse.success) {
                            Toast.makeText(AiQueryActivity.this, "AI分析完成", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AiQueryActivity.this, "AI分析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 继续轮询
                        startPolling();
                    }
                } else {
                    // 请求失败，继续轮询
                    startPolling();
                }
            }
            
            @Override
            public void onFailure(Call<List<ApiService.AiQueryRecord>> call, Throwable t) {
                if (pollingRunnable == null) return;
                Log.e(TAG, "查询任务状态失败", t);
                // 网络错误，继续轮询
                startPolling();
            }
        });
    }
    
    /**
     * 停止轮询
     */
    private void stopPolling() {
        // Nulling pollingRunnable both ends scheduling and marks replies still in flight to be
        // ignored.
        if (pollingRunnable != null) {
            pollingHandler.removeCallbacks(pollingRunnable);
            pollingRunnable = null;
        }
        pollingAttempts = 0;
        currentTaskId = null;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理轮询
        stopPolling();
    }

    /**
     * 清空查询输入和结果
     */
    private void clearQuery() {
        // Polling stops first so a late result cannot fill the result area again after it is
        // cleared.
        stopPolling();
        queryInput.setText("");
        selectedImageUri = null;
        selectedImageView.setImageDrawable(null);
        selectedImageView.setVisibility(View.GONE);
        resultContainer.setVisibility(View.GONE);
        resultText.setText("");
        Toast.makeText(this, "清空查询内容", Toast.LENGTH_SHORT).show();
    }
}
