/*
 * Compresses a gallery picture to JPEG at a quality set by a seek bar and saves the result to the
 * shared Pictures collection. Loading reads the whole file into memory to report its true byte
 * size, then decodes the bitmap from those bytes. Compress re-encodes that bitmap and keeps the
 * encoded bytes. Save writes those same bytes, so the saved file matches the size shown. A
 * successful load clears the earlier result, so compress must run again before save.
 */
package cn.belvilor.belvilor.tour.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 图片压缩：按所选质量把图片压成JPEG，显示压缩前后的大小，并保存到相册
 */
public class ImageCompressionActivity extends AppCompatActivity {

    private ImageView compressionPreview;
    private TextView originalSizeText;
    private TextView compressedSizeText;
    private TextView qualityText;
    private SeekBar qualitySeekBar;

    private Bitmap selectedBitmap;
    /**
     * The exact JPEG output of the last compress; null until then and after each successful load.
     */
    private byte[] compressedBytes;

    private ActivityResultLauncher<Intent> selectImageLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_compression);

        compressionPreview = findViewById(R.id.compression_preview);
        originalSizeText = findViewById(R.id.original_size_text);
        compressedSizeText = findViewById(R.id.compressed_size_text);
        qualityText = findViewById(R.id.quality_text);
        qualitySeekBar = findViewById(R.id.quality_seekbar);
        Button selectImageButton = findViewById(R.id.select_image_button);
        Button compressButton = findViewById(R.id.compress_button);
        Button saveButton = findViewById(R.id.save_button);

        // Quality runs from 0 to 100, the range Bitmap.compress accepts.
        qualitySeekBar.setMax(100);
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                qualityText.setText("压缩质量: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener is attached so the label shows the starting quality of 80 at
        // once.
        qualitySeekBar.setProgress(80);

        selectImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                loadImage(result.getData().getData());
            }
        });

        selectImageButton.setOnClickListener(v -> selectImageLauncher.launch(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        compressButton.setOnClickListener(v -> compressImage());
        saveButton.setOnClickListener(v -> saveCompressedImage());
    }

    private void loadImage(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // 原始大小按文件字节数计算
            ByteArrayOutputStream original = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until end of stream, so the byte count is the file's real size
            // and not the decoded bitmap's memory size.
            while ((read = in.read(buffer)) != -1) {
                original.write(buffer, 0, read);
            }
            byte[] originalBytes = original.toByteArray();
            selectedBitmap = BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length);
            // Returns before any label changes, so the sizes from the previous picture stay on
            // screen.
            if (selectedBitmap == null) {
                Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
                return;
            }
            compressedBytes = null;
            compressionPreview.setImageBitmap(selectedBitmap);
            originalSizeText.setText("原始大小: " + formatSize(originalBytes.length));
            compressedSizeText.setText("");
        } catch (Exception e) {
            Toast.makeText(this, "加载图片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void compressImage() {
        if (selectedBitmap == null) {
            Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes from the decoded bitmap, not the original bytes, so any source format becomes
        // JPEG and the result may be larger than the original at high quality.
        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, qualitySeekBar.getProgress(), out);
        compressedBytes = out.toByteArray();
        // Decoding the compressed bytes back makes the preview show the real JPEG artifacts at
        // this quality.
        compressionPreview.setImageBitmap(BitmapFactory.decodeByteArray(compressedBytes, 0, compressedBytes.length));
        compressedSizeText.setText("压缩后大小: " + formatSize(compressedBytes.length));
    }

    private void saveCompressedImage() {
        if (compressedBytes == null) {
            Toast.makeText(this, "请先压缩图片", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "压缩图片_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BelvilorTour");
            }
            // insert returns null when no entry can be created; save then falls through to the
            // failure toast.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    // The bytes are written unchanged, so the saved file is the size shown after
                    // compressing.
                    if (out != null) {
                        out.write(compressedBytes);
                        Toast.makeText(this, "压缩图片已保存到相册", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "保存图片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 不足1KB按字节显示，否则保留一位小数的KB
     */
    private String formatSize(long bytes) {
        // Example: 1023 gives "1023 B" and 1536 gives "1.5 KB"; the default locale may use a comma
        // as the decimal mark.
        if (bytes < 1024) {
            return bytes + " B";
        }
        return String.format(Locale.getDefault(), "%.1f KB", bytes / 1024f);
    }
}
