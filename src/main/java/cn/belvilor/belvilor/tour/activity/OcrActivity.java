/*
 * Lets the user collect images, either picked from the gallery (several at once) or downloaded
 * from a typed URL, and shows them as a deletable thumbnail strip. It then sends each image to an
 * OCR service one after another and shows the combined text, which can be copied or shared. The
 * two lists selectedBitmaps and imageUris are kept in step, so each index names one image in both.
 * Whether recognizeButton is enabled also serves as a busy flag: while recognition runs, adding
 * and deleting images is refused. Recognition runs as a chain in which each network callback
 * starts the next image.
 */
package cn.belvilor.belvilor.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OcrActivity extends AppCompatActivity {

    private static final String TAG = "OcrActivity";
    private Button selectImageButton;
    private Button selectFromUrlButton;
    private Button recognizeButton;
    private Button copyResultButton;
    private Button shareResultButton;
    private LinearLayout imagePreviewContainer;
    private TextView ocrResult;
    private ActivityResultLauncher<Intent> selectImageLauncher;
    /**
     * Holds one entry per image, at the same index as selectedBitmaps. Gallery images keep their
     * content Uri, while downloaded images keep the parsed URL. That scheme decides how
     * processImages builds the upload file.
     */
    private List<Uri> imageUris;
    /**
     * Holds bitmaps decoded once at load time. They feed the thumbnails, and they are the upload
     * source for any image whose Uri is not a content Uri.
     */
    private List<Bitmap> selectedBitmaps;
    /**
     * Supplies the user id sent with each OCR request. recognizeText treats -1 as not logged in.
     */
    private UserSessionManager userSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        
        // 初始化UserSessionManager
        userSessionManager = UserSessionManager.getInstance(this);
        
        imageUris = new ArrayList<>();
        selectedBitmaps = new ArrayList<>();
        
        // Must run before setupClickListeners and updateCopyShareButtons, which use the button
        // fields it fills.
        initViews();
        
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Each known tab starts its screen and finishes this one, so the collected images and
        // results are dropped. Any other id returns false and the item is not selected.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(OcrActivity.this, IndexActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(OcrActivity.this, ActivityListActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                startActivity(new Intent(OcrActivity.this, VideoEditActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(OcrActivity.this, ProfileActivity.class));
                finish();
                return true;
            }
            return false;
        });
        
        // Registers the result launcher while the activity is still being created, which androidx
        // requires before the activity is started.
        setupImagePicker();
        setupClickListeners();
        // Copy and share stay disabled until a recognition run produces text.
        updateCopyShareButtons(false);
    }

    private void setupClickListeners() {
        selectImageButton.setOnClickListener(v -> selectImage());
        selectFromUrlButton.setOnClickListener(v -> selectImageFromUrl());
        recognizeButton.setOnClickListener(v -> recognizeText());
        copyResultButton.setOnClickListener(v -> copyResult());
        shareResultButton.setOnClickListener(v -> shareResult());
    }

    private void initViews() {
        selectImageButton = findViewById(R.id.select_image_button);
        selectFromUrlButton = findViewById(R.id.select_from_url_button);
        recognizeButton = findViewById(R.id.recognize_button);
        copyResultButton = findViewById(R.id.copy_result_button);
        shareResultButton = findViewById(R.id.share_result_button);
        imagePreviewContainer = findViewById(R.id.image_preview_container);
        ocrResult = findViewById(R.id.ocr_result);
    }

    private void setupImagePicker() {
        selectImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled pick or a result without data leaves the lists untouched.
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            Intent data = result.getData();
                            // loadBitmapFromUri 在加载成功后同时记录 Uri
                            if (data.getClipData() != null) {
                                // 多选
                                int count = data.getClipData().getItemCount();
                                for (int i = 0; i < count; i++) {
                                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                                    loadBitmapFromUri(imageUri);
                                }
                            } else if (data.getData() != null) {
                                // 单选
                                Uri imageUri = data.getData();
                                loadBitmapFromUri(imageUri);
                            }
                            // Rebuilt even when every load failed. In that case the lists are
                            // unchanged and the strip just shows them again.
                            updateImagePreview();
                        }
                    }
                }
        );
    }

    /**
     * The Uri is added only after the decode line has run. An open failure therefore adds to
     * neither list and keeps them aligned. Each failure is reported on its own, and the loop in
     * the caller goes on with the other picked images.
     */
    private void loadBitmapFromUri(Uri uri) {
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            selectedBitmaps.add(bitmap);
            imageUris.add(uri);
        } catch (Exception e) {
            Log.e(TAG, "加载图片失败", e);
            Toast.makeText(this, "加载图片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void selectImage() {
        // Adding while recognition runs would change the list that processImages walks by index.
        if (!recognizeButton.isEnabled()) {
            Toast.makeText(this, "识别中，请稍后再添加图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        selectImageLauncher.launch(intent);
    }

    private void selectImageFromUrl() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入图片URL");
        
        final EditText editText = new EditText(this);
        editText.setHint("https://example.com/image.jpg");
        builder.setView(editText);
        
        builder.setPositiveButton("确定", (dialog, which) -> {
            String url = editText.getText().toString().trim();
            if (!url.isEmpty()) {
                loadBitmapFromUrl(url);
            } else {
                Toast.makeText(this, "请输入有效的图片URL", Toast.LENGTH_SHORT).show();
            }
        });
        
        builder.setNegativeButton("取消", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * The download runs on a worker thread because Android forbids network access on the main
     * thread. A null result from decodeStream is turned into an IOException so that it reaches the
     * same failure toast.
     */
    private void loadBitmapFromUrl(String urlString) {
        new Thread(() -> {
            try {
                URL url = new URL(urlString);
                Bitmap bitmap;
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                if (bitmap == null) {
                    throw new IOException("无法解码图片");
                }
                
                // The lists are changed only on the UI thread. The busy check is repeated here
                // because recognition may have started while the download ran, and in that case
                // the downloaded bitmap is discarded.
                runOnUiThread(() -> {
                    if (!recognizeButton.isEnabled()) {
                        Toast.makeText(this, "识别中，请稍后再添加图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedBitmaps.add(bitmap);
                    // Storing the URL keeps the two lists aligned. Its scheme is not "content", so
                    // processImages re-encodes this bitmap instead of reading the URL again.
                    imageUris.add(Uri.parse(urlString));
                    updateImagePreview();
                    Toast.makeText(this, "图片加载成功", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                Log.e(TAG, "从URL加载图片失败: " + urlString, e);
                runOnUiThread(() -> Toast.makeText(this, "加载图片失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    private void recognizeText() {
        Log.d(TAG, "开始OCR识别");
        
        if (selectedBitmaps.isEmpty()) {
            Log.w(TAG, "未选择图片");
            Toast.makeText(this, "请先选择一张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示加载状态
        recognizeButton.setEnabled(false);
        recognizeButton.setText("识别中...");
        ocrResult.setText("正在识别中，请稍候...");
        Log.d(TAG, "设置UI为识别中状态");
        
        // 获取用户ID
        int userId = userSessionManager.getUserId();
        Log.d(TAG, "当前用户ID: " + userId);
        // No request has been made yet, so the button is restored here before returning.
        if (userId == -1) {
            Log.w(TAG, "用户未登录");
            recognizeButton.setEnabled(true);
            recognizeButton.setText("开始识别");
            ocrResult.setText("请先登录");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 依次处理多张图片
        // Starts the chain at image 0 with an empty buffer. Each later image is sent only from the
        // previous call's callback.
        processImages(userId, 0, new StringBuilder());
    }

    /**
     * 通过OCR API逐张处理图片
     */
    private void processImages(final int userId, final int index, final StringBuilder sb) {
        // Ends the chain once every index has been handled. For example, with two images where the
        // first yields "abc" and the second gets HTTP 500, the buffer holds a section for each.
        // The trimmed result then begins with "----- 图片 1 -----". Failed images always add a
        // section, so the "nothing recognized" branch is reached only when every image succeeded
        // without text.
        if (index >= selectedBitmaps.size()) {
            recognizeButton.setEnabled(true);
            recognizeButton.setText("开始识别");
            String finalResult = sb.toString().trim();
            ocrResult.setText(finalResult);
            if (!finalResult.isEmpty()) {
                updateCopyShareButtons(true);
                Toast.makeText(this, "识别完成", Toast.LENGTH_SHORT).show();
            } else {
                ocrResult.setText("未识别到任何文本内容");
                updateCopyShareButtons(false);
                Toast.makeText(this, "未识别到任何文本内容", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Bitmap bitmap = selectedBitmaps.get(index);
        
        // 将Bitmap转换为File
        File imageFile;
        try {
            Uri imageUri = imageUris.get(index);
            // A content Uri is copied byte for byte from its provider, keeping the source encoding
            // even though the name ends in .jpg. Any other source is written from the stored
            // bitmap as JPEG at quality 95.
            if (imageUri != null && "content".equals(imageUri.getScheme())) {
                // 处理Content URI
                // Index plus current time keeps names apart within one run and across runs.
                imageFile = new File(getCacheDir(), "ocr_image_" + index + "_" + System.currentTimeMillis() + ".jpg");
                try (InputStream inputStream = getContentResolver().openInputStream(imageUri);
                     FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                // Copies 4096 bytes at a time until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                }
            } else {
                // 处理Bitmap
                imageFile = new File(getCacheDir(), "ocr_image_" + index + "_" + System.currentTimeMillis() + ".jpg");
                Log.d(TAG, "创建临时文件: " + imageFile.getAbsolutePath());
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                }
                Log.d(TAG, "图片保存为临时文件成功");
            }
        } catch (IOException e) {
            Log.e(TAG, "保存临时文件失败", e);
            recognizeButton.setEnabled(true);
            recognizeButton.setText("开始识别");
            ocrResult.setText("保存图片失败，请重试");
            Toast.makeText(this, "保存图片失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // 创建请求体
        RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userId));
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("file", imageFile.getName(), imageBody);

        // 调用OCR API服务
        ApiService apiService = ApiClient.getOcrApiService();
        Call<ApiService.OcrResponse> call = apiService.processOcr(userIdBody, imagePart);
        Log.d(TAG, "准备调用OCR API处理第 " + (index + 1) + " 张图片");
        
        // Copied into a final local so that both callbacks can delete the file after the request
        // finishes.
        final File tempFile = imageFile;
        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so the UI updates and the next processImages call run there.
        call.enqueue(new Callback<ApiService.OcrResponse>() {
            @Override
            public void onResponse(Call<ApiService.OcrResponse> call, Response<ApiService.OcrResponse> response) {
                Log.d(TAG, "收到OCR API响应，HTTP状态码: " + response.code());
                
                // Accepts only a successful status with a parsed body. Anything else records the
                // status code under that image's heading and moves on.
                if ((response.isSuccessful() || response.code() == 201) && response.body() != null) {
                    ApiService.OcrResponse ocrResponse = response.body();
                    Log.d(TAG, "OCR响应内容: success=" + ocrResponse.success);
                    Log.d(TAG, "完整响应内容: " + ocrResponse.toString());
                    
                    // 提取OCR结果
                    String extractedText = extractTextFromOcrResponse(ocrResponse);
                    // An image with no text, shown either as blank text or as the extractors'
                    // fallback message, adds no section at all. Headings keep the original number,
                    // so the numbering can skip, for example showing 1 then 3.
                    if (!extractedText.trim().isEmpty() && !extractedText.equals("OCR识别完成，但未提取到文本内容")) {
                        sb.append("----- 图片 ").append(index + 1).append(" -----\n")
                          .append(extractedText).append("\n\n");
                    }
                } else {
                    sb.append("----- 图片 ").append(index + 1).append(" -----\n")
                      .append("识别失败，HTTP状态码: ").append(response.code()).append("\n\n");
                }
                
                // The temp file is deleted on both the response path and the failure path before
                // the next image starts, so cache files do not pile up.
                if (tempFile != null && tempFile.exists()) {
                    boolean deleted = tempFile.delete();
                    Log.d(TAG, "临时文件删除" + (deleted ? "成功" : "失败"));
                }

                processImages(userId, index + 1, sb);
            }

            @Override
            public void onFailure(Call<ApiService.OcrResponse> call, Throwable t) {
                Log.e(TAG, "OCR API调用失败", t);
                // Unlike a save failure, a network error is written into the result and the chain
                // goes on with the next image.
                sb.append("----- 图片 ").append(index + 1).append(" -----\n")
                  .append("网络错误: ").append(t.getMessage()).append("\n\n");
                
                if (tempFile != null && tempFile.exists()) {
                    boolean deleted = tempFile.delete();
                    Log.d(TAG, "临时文件删除" + (deleted ? "成功" : "失败"));
                }

                processImages(userId, index + 1, sb);
            }
        });
    }

    /**
     * 从OCR响应数据中提取文本内容
     */
    private String extractTextFromOcrResult(ApiService.OcrResponse.OcrData ocrData) {
        // Tries text, then content, then blocks, and returns the first that is non-empty. If
        // blocks exist but every block text is empty, it returns "" rather than the fallback
        // message, and the caller's blank check drops it.
        Log.d(TAG, "开始提取OCR文本内容");
        
        // 方法1: 直接从text字段提取（使用公共成员变量）
        if (ocrData.text != null && !ocrData.text.isEmpty()) {
            Log.d(TAG, "从text字段提取内容: " + ocrData.text);
            return ocrData.text;
        }
        
        // 方法2: 从content字段提取
        if (ocrData.content != null && !ocrData.content.isEmpty()) {
            Log.d(TAG, "从content字段提取内容: " + ocrData.content);
            return ocrData.content;
        }
        
        // 方法3: 从blocks数组提取
        if (ocrData.blocks != null && !ocrData.blocks.isEmpty()) {
            Log.d(TAG, "从blocks字段提取内容，block数量: " + ocrData.blocks.size());
            StringBuilder textBuilder = new StringBuilder();
            for (ApiService.OcrResponse.OcrBlock block : ocrData.blocks) {
                if (block.text != null && !block.text.isEmpty()) {
                    // Each block ends with a newline, so the joined text ends with one too; the
                    // caller's final trim removes it.
                    textBuilder.append(block.text).append("\n");
                }
            }
            String blocksText = textBuilder.toString();
            Log.d(TAG, "从blocks字段提取内容: " + blocksText);
            return blocksText;
        }
        
        // 如果所有方法都失败，返回默认消息
        Log.d(TAG, "未找到有效的OCR文本内容");
        // This exact string is compared in onResponse, so the two must stay identical.
        return "OCR识别完成，但未提取到文本内容";
    }

    /**
     * 从OCR响应中提取文本内容
     */
    private String extractTextFromOcrResponse(ApiService.OcrResponse ocrResponse) {
        // Checks ocr_result_formatted, then the string form of ocr_result, then data, then text.
        Log.d(TAG, "开始从OCR响应中提取文本内容");
        
        // 方法1: 从ocr_result_formatted字段提取
        if (ocrResponse.ocr_result_formatted != null && !ocrResponse.ocr_result_formatted.isEmpty()) {
            Log.d(TAG, "从ocr_result_formatted字段提取内容: " + ocrResponse.ocr_result_formatted);
            return ocrResponse.ocr_result_formatted;
        }
        
        // 方法2: 从ocr_result字段提取
        if (ocrResponse.ocr_result != null) {
            String resultText = ocrResponse.ocr_result.toString();
            if (!resultText.isEmpty()) {
                Log.d(TAG, "从ocr_result字段提取内容: " + resultText);
                return resultText;
            }
        }
        
        // 方法3: 从data字段提取
        if (ocrResponse.data != null) {
            // Once data is non-null, its result is returned even when it is the fallback message,
            // so the top-level text field is never consulted in that case.
            return extractTextFromOcrResult(ocrResponse.data);
        }
        
        // 方法4: 从text字段提取
        if (ocrResponse.text != null && !ocrResponse.text.isEmpty()) {
            Log.d(TAG, "从text字段提取内容: " + ocrResponse.text);
            return ocrResponse.text;
        }
        
        // 如果所有方法都失败，返回默认消息
        Log.d(TAG, "未找到有效的OCR文本内容");
        return "OCR识别完成，但未提取到文本内容";
    }

    /**
     * Copy and share are always switched together because both act on the same displayed text.
     */
    private void updateCopyShareButtons(boolean enable) {
        copyResultButton.setEnabled(enable);
        shareResultButton.setEnabled(enable);
    }

    private void copyResult() {
        // Reads whatever is on screen, including the per-image headings, and rejects only an empty
        // string and the placeholder set by updateImagePreview.
        String result = ocrResult.getText().toString();
        if (!result.isEmpty() && !result.equals("识别结果将显示在这里")) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("OCR识别结果", result);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareResult() {
        String result = ocrResult.getText().toString();
        // Uses the same test as copyResult, so both actions treat the placeholder as empty.
        if (!result.isEmpty() && !result.equals("识别结果将显示在这里")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, result);
            startActivity(Intent.createChooser(intent, "分享OCR识别结果"));
        } else {
            Toast.makeText(this, "没有可分享的内容", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateImagePreview() {
        // Rebuilds every thumbnail from the current lists, so the positions always match list
        // indices.
        imagePreviewContainer.removeAllViews();
        
        for (int i = 0; i < selectedBitmaps.size(); i++) {
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            // Each item is a fixed 100 pixels wide, since LayoutParams sizes are raw pixels, and
            // fills the strip's height.
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
            itemLayout.setPadding(4, 4, 4, 4);
            
            ImageView imageView = new ImageView(this);
            // Zero height with weight 1 lets the image take whatever height is left after the
            // delete button.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1.0f));
            imageView.setImageBitmap(selectedBitmaps.get(i));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            Button deleteButton = new Button(this);
            deleteButton.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            deleteButton.setText("删除");
            deleteButton.setTextSize(10);
            
            // The captured index stays valid because every removal rebuilds the strip and
            // renumbers the items.
            final int index = i;
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeImage(index);
                }
            });
            
            itemLayout.addView(imageView);
            itemLayout.addView(deleteButton);
            
            imagePreviewContainer.addView(itemLayout);
        }
        
        // Any change to a non-empty list resets the placeholder and disables copy and share,
        // because the old result no longer matches the images. When the list becomes empty, the
        // text and buttons are left as they were.
        if (!selectedBitmaps.isEmpty()) {
            ocrResult.setText("识别结果将显示在这里");
            updateCopyShareButtons(false);
        }
    }

    private void removeImage(int index) {
        // Removing during recognition would shift the indices that the running chain relies on.
        if (!recognizeButton.isEnabled()) {
            Toast.makeText(this, "识别中，请稍后再删除图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (index >= 0 && index < selectedBitmaps.size()) {
            // Removes the same index from both lists so that they stay aligned.
            selectedBitmaps.remove(index);
            imageUris.remove(index);
            updateImagePreview();
            Toast.makeText(this, "图片已删除", Toast.LENGTH_SHORT).show();
        }
    }
}
