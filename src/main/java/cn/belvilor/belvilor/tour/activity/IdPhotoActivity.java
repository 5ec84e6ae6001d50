/*
 * Builds an ID photo from a gallery picture. The picked image is decoded into memory. Generate
 * scales and center-crops it onto a one- or two-inch canvas filled with the chosen background
 * color, and save writes that canvas as a JPEG into the shared Pictures collection. Two bitmaps
 * carry state between the steps: the source and the generated photo. The generated photo is
 * cleared whenever a new source is picked, so an old result can't be saved for a new image.
 * Generate needs a source and save needs a generated photo, and each tells the user when that step
 * is missing.
 */
package cn.belvilor.belvilor.tour.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 证件照制作：把选择的照片按标准证件照尺寸缩放并居中裁剪，铺在所选底色上，然后保存到相册
 */
public class IdPhotoActivity extends AppCompatActivity {

    // 300dpi 下的标准尺寸（像素）
    private static final int ONE_INCH_WIDTH = 295;
    private static final int ONE_INCH_HEIGHT = 413;
    private static final int TWO_INCH_WIDTH = 413;
    private static final int TWO_INCH_HEIGHT = 579;

    /**
     * Color for the blue option; the red option uses the platform's plain red.
     */
    private static final int BACKGROUND_BLUE = Color.rgb(67, 142, 219);

    private ImageView idPhotoPreview;
    private TextView idPhotoInfoText;
    private RadioGroup sizeRadioGroup;
    private RadioGroup backgroundRadioGroup;

    private Bitmap selectedBitmap;
    /**
     * Null until generate runs and reset to null on every new pick; save refuses while it is null.
     */
    private Bitmap idPhotoBitmap;

    private ActivityResultLauncher<Intent> selectImageLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_photo);

        idPhotoPreview = findViewById(R.id.id_photo_preview);
        idPhotoInfoText = findViewById(R.id.id_photo_info_text);
        sizeRadioGroup = findViewById(R.id.size_radio_group);
        backgroundRadioGroup = findViewById(R.id.background_radio_group);
        Button selectImageButton = findViewById(R.id.select_image_button);
        Button generateButton = findViewById(R.id.generate_button);
        Button saveButton = findViewById(R.id.save_button);

        selectImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // decodeStream returns null for data it can't decode; the source is still replaced
                // and the toast reports it, so generate then asks for a photo again.
                try (InputStream in = getContentResolver().openInputStream(result.getData().getData())) {
                    selectedBitmap = BitmapFactory.decodeStream(in);
                    idPhotoBitmap = null;
                    idPhotoPreview.setImageBitmap(selectedBitmap);
                    Toast.makeText(this, selectedBitmap != null ? "图片加载成功" : "无法读取图片", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, "加载图片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectImageButton.setOnClickListener(v -> selectImageLauncher.launch(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        generateButton.setOnClickListener(v -> generateIdPhoto());
        saveButton.setOnClickListener(v -> saveIdPhoto());
    }

    private void generateIdPhoto() {
        if (selectedBitmap == null) {
            Toast.makeText(this, "请先选择照片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any other choice, including nothing checked, falls back to one inch.
        boolean twoInch = sizeRadioGroup.getCheckedRadioButtonId() == R.id.size_two_inch;
        int targetWidth = twoInch ? TWO_INCH_WIDTH : ONE_INCH_WIDTH;
        int targetHeight = twoInch ? TWO_INCH_HEIGHT : ONE_INCH_HEIGHT;

        int checkedBackground = backgroundRadioGroup.getCheckedRadioButtonId();
        // White stays the color unless blue or red is checked.
        int backgroundColor = Color.WHITE;
        if (checkedBackground == R.id.background_blue) {
            backgroundColor = BACKGROUND_BLUE;
        } else if (checkedBackground == R.id.background_red) {
            backgroundColor = Color.RED;
        }

        // 按较大的缩放比例铺满目标尺寸，超出部分从两侧/上下对称裁掉
        float scale = Math.max((float) targetWidth / selectedBitmap.getWidth(),
                (float) targetHeight / selectedBitmap.getHeight());
        // Worked example: a 1000x1000 source at one inch (295x413) gives scale = max(0.295, 0.413)
        // = 0.413, so cropWidth = round(295/0.413) = 714 and cropHeight = round(413/0.413) = 1000;
        // the min keeps rounding from reaching past the source edge.
        int cropWidth = Math.min(selectedBitmap.getWidth(), Math.round(targetWidth / scale));
        int cropHeight = Math.min(selectedBitmap.getHeight(), Math.round(targetHeight / scale));
        // Centers the crop: with the numbers above, left = (1000-714)/2 = 143 and top = 0.
        int left = (selectedBitmap.getWidth() - cropWidth) / 2;
        int top = (selectedBitmap.getHeight() - cropHeight) / 2;

        idPhotoBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(idPhotoBitmap);
        // 先画底色，照片中透明的部分会露出底色
        canvas.drawColor(backgroundColor);
        Bitmap cropped = Bitmap.createBitmap(selectedBitmap, left, top, cropWidth, cropHeight);
        // The crop already has the target aspect ratio, so scaling it to the target size fills the
        // canvas without stretching.
        canvas.drawBitmap(Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true), 0, 0, null);

        idPhotoPreview.setImageBitmap(idPhotoBitmap);
        idPhotoInfoText.setText((twoInch ? "二寸 " : "一寸 ") + targetWidth + "x" + targetHeight);
        Toast.makeText(this, "证件照已生成", Toast.LENGTH_SHORT).show();
    }

    private void saveIdPhoto() {
        if (idPhotoBitmap == null) {
            Toast.makeText(this, "请先生成证件照", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "证件照_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from Android Q, so older versions insert the entry without
            // a subfolder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BelvilorTour");
            }
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    if (out != null && idPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        Toast.makeText(this, "证件照已保存到相册", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Removes the gallery entry when the stream can't be opened or compress fails, so
                // no blank image is left behind.
                getContentResolver().delete(uri, null, null);
            }
            Toast.makeText(this, "保存证件照失败", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "保存证件照失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
