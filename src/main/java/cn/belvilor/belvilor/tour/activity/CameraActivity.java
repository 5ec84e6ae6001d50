package cn.belvilor.belvilor.tour.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

import java.io.OutputStream;

/**
 * 专业相机：通过系统相机拍照，显示拍到的照片并保存到相册
 */
public class CameraActivity extends AppCompatActivity {

    private ImageView photoPreview;

    private ActivityResultLauncher<Intent> takePhotoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        photoPreview = findViewById(R.id.photo_preview);
        Button takePhotoButton = findViewById(R.id.take_photo_button);

        // 未指定输出文件时，系统相机把照片放在返回数据的 "data" 里
        takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                Toast.makeText(this, "已取消拍照", Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap photo = result.getData().getParcelableExtra("data");
            if (photo == null) {
                Toast.makeText(this, "未获取到照片", Toast.LENGTH_SHORT).show();
                return;
            }
            photoPreview.setImageBitmap(photo);
            savePhoto(photo);
        });

        takePhotoButton.setOnClickListener(v -> takePhoto());
    }

    private void takePhoto() {
        try {
            takePhotoLauncher.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void savePhoto(Bitmap photo) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "拍照_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BelvilorTour");
            }
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    if (out != null) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        Toast.makeText(this, "照片已保存到相册", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "保存照片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
