/*
 * Takes a photo with the system camera app and stores it in the shared image collection. takePhoto
 * first tries to create an empty MediaStore entry and, if that succeeds, passes its URI as
 * EXTRA_OUTPUT; photoUri holds that URI until the result callback takes it and clears it. The
 * callback either shows the full image the camera wrote into the entry, or falls back to the small
 * bitmap in the "data" extra and writes that through savePhoto. Whenever no picture ends up in the
 * pre-created entry, the entry is deleted.
 */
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

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 专业相机：通过系统相机拍照，显示拍到的照片并保存到相册
 */
public class CameraActivity extends AppCompatActivity {

    private ImageView photoPreview;

    /**
     * Registered in onCreate, since result launchers must be registered before the activity is
     * started.
     */
    private ActivityResultLauncher<Intent> takePhotoLauncher;

    /**
     * The entry made for the pending capture; null when no capture is pending or the entry could
     * not be created.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        photoPreview = findViewById(R.id.photo_preview);
        Button takePhotoButton = findViewById(R.id.take_photo_button);

        // 未指定输出文件时，系统相机把照片放在返回数据的 "data" 里
        takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The URI is taken and cleared first, so a later capture never sees this one's entry.
            Uri target = photoUri;
            photoUri = null;
            // On cancel the empty placeholder is removed so the gallery is not left with a blank
            // item.
            if (result.getResultCode() != Activity.RESULT_OK) {
                if (target != null) {
                    getContentResolver().delete(target, null, null);
                }
                Toast.makeText(this, "已取消拍照", Toast.LENGTH_SHORT).show();
                return;
            }
            // 相机已把原图写入 EXTRA_OUTPUT 指定的相册条目
            if (target != null && hasContent(target)) {
                photoPreview.setImageURI(target);
                Toast.makeText(this, "照片已保存到相册", Toast.LENGTH_SHORT).show();
                return;
            }
            // Fallback path: the camera either ignored EXTRA_OUTPUT or no entry existed, so only
            // the thumbnail bitmap can be used.
            Bitmap photo = result.getData() == null ? null : result.getData().getParcelableExtra("data");
            if (photo == null) {
                if (target != null) {
                    getContentResolver().delete(target, null, null);
                }
                // A missing result intent is reported as a cancel; an intent that carries no
                // bitmap is reported as no photo received.
                Toast.makeText(this, result.getData() == null ? "已取消拍照" : "未获取到照片", Toast.LENGTH_SHORT).show();
                return;
            }
            photoPreview.setImageBitmap(photo);
            // target is passed on so the existing placeholder gets filled rather than a second
            // entry being created.
            savePhoto(photo, target);
        });

        takePhotoButton.setOnClickListener(v -> takePhoto());
    }

    private void takePhoto() {
        try {
            photoUri = null;
            try {
                // A failure here is swallowed on purpose: the camera still opens without
                // EXTRA_OUTPUT, and the result arrives as a thumbnail instead.
                photoUri = newGalleryEntry();
            } catch (Exception ignored) {
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // These grants let the camera app write into, and read, the entry this app
                // created.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            takePhotoLauncher.launch(intent);
        } catch (Exception e) {
            // If launching throws, for example because no activity handles the capture intent, the
            // entry just made is removed.
            if (photoUri != null) {
                getContentResolver().delete(photoUri, null, null);
                photoUri = null;
            }
            Toast.makeText(this, "无法打开相机: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** 在相册中新建一条空的照片条目 */
    private Uri newGalleryEntry() {
        ContentValues values = new ContentValues();
        // The current millisecond timestamp gives each capture its own display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "拍照_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from Android 10 (Q), so older versions use the collection's
        // default folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BelvilorTour");
        }
        // insert can return null; both callers check for that.
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private boolean hasContent(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // An entry counts as filled once a single byte can be read from it; any error counts
            // as empty.
            return in != null && in.read() != -1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 相机只返回了 "data" 缩略图时保存它；uri 为拍照前建好的相册条目，为 null 时新建一条
     */
    private void savePhoto(Bitmap photo, Uri uri) {
        try {
            if (uri == null) {
                // Null here means creating the entry before capture failed, so one more attempt is
                // made now.
                uri = newGalleryEntry();
            }
            if (uri != null) {
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    // JPEG at quality 95; compress returns false on failure, and the code then
                    // falls through to the delete below.
                    if (out != null && photo.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                        Toast.makeText(this, "照片已保存到相册", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached when no stream could be opened or compression failed, so the empty entry
                // is removed.
                getContentResolver().delete(uri, null, null);
            }
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "保存照片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
