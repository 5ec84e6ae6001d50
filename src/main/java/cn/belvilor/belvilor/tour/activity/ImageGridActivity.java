/*
 * Cuts one picture into a 3x3 grid of nine bitmaps, previews them in rows, and saves each piece as
 * its own JPEG in the shared Pictures collection. The picture comes either from a file path passed
 * by the caller or from the gallery picker. Both routes go through setSourceBitmap, which stores
 * it, splits it at once and rebuilds the preview, so gridPieces always belongs to the current
 * source. Saving writes the pieces in row-major order under one timestamp, numbered 1 to 9, and
 * reports how many succeeded.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：把一张图片切成3x3共九张并保存到相册
 * 图片来自 "image_path" 参数（照片查看页传入），或由用户从相册选择
 */
public class ImageGridActivity extends AppCompatActivity {

    private ImageView imagePreview;
    private LinearLayout gridContainer;
    private TextView gridInfoText;

    private Bitmap sourceBitmap;
    /**
     * Starts empty and is replaced by nine pieces each time a source is set; saveGrid checks
     * sourceBitmap to know this list is filled.
     */
    private List<Bitmap> gridPieces = new ArrayList<>();

    private ActivityResultLauncher<Intent> selectImageLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        imagePreview = findViewById(R.id.image_preview);
        gridContainer = findViewById(R.id.grid_container);
        gridInfoText = findViewById(R.id.grid_info_text);
        Button selectImageButton = findViewById(R.id.select_image_button);
        Button saveGridButton = findViewById(R.id.save_grid_button);

        selectImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // 取消选择时不做任何处理
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(result.getData().getData())) {
                    setSourceBitmap(BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    Toast.makeText(this, "加载图片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectImageButton.setOnClickListener(v -> selectImageLauncher.launch(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        saveGridButton.setOnClickListener(v -> saveGrid());

        // 从照片查看页进入时直接使用传入的图片
        String imagePath = getIntent().getStringExtra("image_path");
        if (imagePath != null) {
            // decodeFile returns null for a missing or unreadable path, which setSourceBitmap
            // reports with a toast.
            setSourceBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    private void setSourceBitmap(Bitmap bitmap) {
        // A null bitmap leaves the previous source, pieces and preview untouched.
        if (bitmap == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            return;
        }
        sourceBitmap = bitmap;
        imagePreview.setImageBitmap(bitmap);
        gridPieces = splitIntoGrid(bitmap);
        showPieces();
    }

    /**
     * 按行优先切成九块。切线取 i*宽/3，最后一行/列吃掉除不尽的余数，九块正好覆盖整张图片
     */
    private List<Bitmap> splitIntoGrid(Bitmap bitmap) {
        List<Bitmap> pieces = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int row = 0; row < 3; row++) {
            // Multiplying before dividing puts the last cut exactly at the full size. Worked: a
            // height of 100 gives cuts at 0, 33, 66 and 100, so the rows are 33, 33 and 34 pixels
            // tall.
            int top = row * height / 3;
            int bottom = (row + 1) * height / 3;
            for (int col = 0; col < 3; col++) {
                int left = col * width / 3;
                int right = (col + 1) * width / 3;
                pieces.add(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top));
            }
        }
        return pieces;
    }

    private void showPieces() {
        gridContainer.removeAllViews();
        for (int row = 0; row < 3; row++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                ImageView piece = new ImageView(this);
                // Width 0 with weight 1 gives each row three equal columns, and adjustViewBounds
                // lets each piece's height follow its aspect ratio.
                piece.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                piece.setAdjustViewBounds(true);
                piece.setPadding(2, 2, 2, 2);
                piece.setImageBitmap(gridPieces.get(row * 3 + col));
                rowLayout.addView(piece);
            }
            gridContainer.addView(rowLayout);
        }
        // Shows the first piece's size; because the remainder goes to later cuts, other pieces can
        // be at most one pixel wider or taller.
        gridInfoText.setText("已切分为9张，每张约 " + gridPieces.get(0).getWidth() + "x" + gridPieces.get(0).getHeight());
    }

    private void saveGrid() {
        if (sourceBitmap == null) {
            Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // One timestamp shared by all nine names keeps the set together, ordered by their 1 to 9
        // suffix.
        long time = System.currentTimeMillis();
        int saved = 0;
        // Keeps going after a failed piece, so the toast can report how many were actually saved.
        for (int i = 0; i < gridPieces.size(); i++) {
            if (saveImageToGallery(gridPieces.get(i), "九宫格_" + time + "_" + (i + 1) + ".jpg")) {
                saved++;
            }
        }
        if (saved == gridPieces.size()) {
            Toast.makeText(this, "九张图片已保存到相册", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "保存失败，已保存 " + saved + " 张", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the entry was created and the JPEG fully written; on any other
     * outcome the entry created for it is deleted.
     */
    private boolean saveImageToGallery(Bitmap bitmap, String displayName) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BelvilorTour");
            }
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on every failure path, including exceptions after insert, so a half-written
        // entry does not stay in the gallery.
        if (uri != null) {
            getContentResolver().delete(uri, null, null);
        }
        return false;
    }
}
