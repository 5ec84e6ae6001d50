/*
 * Turns text typed by the user into a 512x512 QR code bitmap and saves it as a PNG in a
 * Pictures/DemoAlbum folder. generateQrCode stores the bitmap in currentQrCodeBitmap, and
 * saveQrCode refuses to run without it, so saving requires a prior successful generation.
 * saveQrCode builds a timestamped name and chooses the MediaStore path on Android 10 and above or
 * a direct file write plus a media scanner broadcast below that. Failures are reported to the user
 * as toasts.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class QrCodeActivity extends AppCompatActivity {

    private EditText qrContentEditText;
    private Button generateQrButton;
    private ImageView qrCodeImageView;
    private Button saveQrButton;
    /**
     * Null until the first successful generation; replaced by each later one and read by both save
     * paths.
     */
    private Bitmap currentQrCodeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        initViews();
        setupClickListeners();

        // 设置底部导航栏
        setupBottomNavigation();
    }

    /**
     * Each item opens its target activity on top of this one without finishing it; true marks the
     * item selected, an unknown id returns false.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                // 跳转到首页
                Intent intent = new Intent(QrCodeActivity.this, IndexActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                // 跳转到实用工具页
                Intent intent = new Intent(QrCodeActivity.this, ToolboxActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                // 跳转到活动列表
                Intent intent = new Intent(QrCodeActivity.this, ActivityListActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                // 跳转到视频编辑页
                Intent intent = new Intent(QrCodeActivity.this, VideoEditActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_profile) {
                // 跳转到个人中心
                Intent intent = new Intent(QrCodeActivity.this, ProfileActivity.class);
                startActivity(intent);
                return true;
            }
            return false;
        });
    }

    private void initViews() {
        qrContentEditText = findViewById(R.id.qr_content_edit_text);
        generateQrButton = findViewById(R.id.generate_qr_button);
        qrCodeImageView = findViewById(R.id.qr_code_image_view);
        saveQrButton = findViewById(R.id.save_qr_button);
    }

    private void setupClickListeners() {
        generateQrButton.setOnClickListener(v -> {
            generateQrCode();
        });

        saveQrButton.setOnClickListener(v -> {
            saveQrCode();
        });
    }

    private void generateQrCode() {
        // Trimmed so input made only of whitespace counts as empty.
        String content = qrContentEditText.getText().toString().trim();

        if (content.isEmpty()) {
            Toast.makeText(this, "请输入要生成二维码的内容", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            QRCodeWriter writer = new QRCodeWriter();
            // Encoding is requested at 512x512. A WriterException is thrown when the content
            // cannot be encoded, for example when it is too long for any QR version.
            // 按UTF-8编码，中文内容扫码后才不会变成问号
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 512, 512,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            // RGB_565 stores 2 bytes per pixel with no alpha, about 512 KB for 512x512, which is
            // enough for black and white modules.
            Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);

            // 使用setPixel方法填充Bitmap
            for (int x = 0; x < 512; x++) {
                for (int y = 0; y < 512; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            qrCodeImageView.setImageBitmap(bitmap);
            // Assigned only after drawing succeeds, so a failed encode leaves the previous code
            // available for saving.
            currentQrCodeBitmap = bitmap;

            Toast.makeText(this, "二维码生成成功", Toast.LENGTH_SHORT).show();

        } catch (WriterException e) {
            Toast.makeText(this, "生成二维码失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveQrCode() {
        if (currentQrCodeBitmap == null) {
            Toast.makeText(this, "请先生成二维码", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // 生成带时间戳的文件名
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            // The timestamp has one-second resolution, so two saves within the same second produce
            // the same file name.
            String fileName = "QRCode_" + timestamp + ".png";

            // From API 29 the MediaStore path needs no storage permission; older versions write to
            // the public Pictures directory directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageToMediaStore(fileName);
            } else {
                saveImageToFile(fileName);
            }
        } catch (Exception e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveImageToMediaStore(String fileName) {
        try {
            // Android 10+ 使用MediaStore API
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // RELATIVE_PATH places the image under Pictures/DemoAlbum in shared storage; this
            // column exists from API 29, which the caller checks before calling.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/DemoAlbum");

            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                // try-with-resources closes the stream before the catch runs; on a failed write
                // the inserted row is deleted so no empty entry stays in the gallery, then the
                // error is rethrown.
                try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
                    if (outputStream != null) {
                        if (!currentQrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                            throw new IOException("图片写入失败");
                        }
                        Toast.makeText(this, "二维码已保存到相册", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException | RuntimeException e) {
                    getContentResolver().delete(uri, null, null);
                    // A rethrown IOException is caught by the outer catch; a RuntimeException goes
                    // up to saveQrCode's catch of Exception.
                    throw e;
                }
            } else {
                Toast.makeText(this, "保存失败：无法创建文件", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveImageToFile(String fileName) {
        try {
            // 检查存储权限（Android 10以下）
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The permission is only checked here, never requested; without it the user is
                // told to grant it in settings and nothing is written.
                Toast.makeText(this, "请在设置中授予存储权限以保存二维码", Toast.LENGTH_LONG).show();
                return;
            }

            // 创建保存目录
            String rootPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
            File appDir = new File(rootPath, "DemoAlbum");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            File imageFile = new File(appDir, fileName);
            // FileOutputStream creates the file, or truncates an existing one with the same name.
            FileOutputStream outputStream = new FileOutputStream(imageFile);

            try {
                // compress returns false instead of throwing when it cannot write; that is turned
                // into an IOException so the partial file is deleted, and finally closes the
                // stream on both paths.
                if (!currentQrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    throw new IOException("图片写入失败");
                }
                outputStream.flush();
            } catch (IOException e) {
                imageFile.delete();
                throw e;
            } finally {
                outputStream.close();
            }

            // 通知媒体库更新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The broadcast asks the media scanner to index the new file so it shows up in the
            // gallery.
            mediaScanIntent.setData(Uri.fromFile(imageFile));
            sendBroadcast(mediaScanIntent);

            Toast.makeText(this, "二维码已保存到: " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
