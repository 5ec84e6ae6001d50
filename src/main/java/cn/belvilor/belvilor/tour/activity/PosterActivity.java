/*
 * Lets the user pick a gallery picture, place text and sticker layers on it, drag or edit them,
 * and save the composed result as a JPEG through the media store. Layers live in two lists, with
 * positions in the picture's pixel space. Each dialog confirm, drag step or delete calls
 * generatePosterWithLayers, which copies the lists and draws the background, a dark overlay, the
 * stickers and then the text on a worker thread. The result is posted back to the UI thread, where
 * a generation counter drops stale results before updating posterBitmap and the view. Touches are
 * mapped through the inverse image matrix to find the topmost layer under the finger, move it, and
 * open its edit dialog on release.
 */
package cn.belvilor.belvilor.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 海报制作界面Activity
 * 负责海报制作的用户界面和功能实现
 */
public class PosterActivity extends AppCompatActivity {

    // UI组件
    private ImageView posterImageView;
    private Button selectImageButton;
    private Button addTextButton;
    private Button addStickerButton;
    private Button savePosterButton;

    // 选择的图片
    private Bitmap selectedBitmap;
    /**
     * The latest composed poster. It is null until the first composition on the picked picture
     * and is what savePoster writes when present.
     */
    private Bitmap posterBitmap;
    /**
     * Counts compositions started on the UI thread. Only the latest one publishes its result.
     */
    private int posterGeneration;

    // 文字图层类
    private static class TextLayer {
        String content;
        int textSize;
        boolean isVertical;
        int color;
        /**
         * x and y are in the picture's pixel space, not view space. For horizontal text, y is the
         * baseline of the first line; for vertical text, it is the baseline of the first
         * character.
         */
        float x;
        float y;

        /**
         * The position starts at the origin; the add-text dialog replaces it with a centred
         * position before the layer is added to textLayers.
         */
        TextLayer(String content, int textSize, boolean isVertical, int color) {
            this.content = content;
            this.textSize = textSize;
            this.isVertical = isVertical;
            this.color = color;
            this.x = 0;
            this.y = 0;
        }
    }

    // 贴纸图层类
    private static class StickerLayer {
        /**
         * The element carries the display name and the image URL; drawStickerLayer downloads from
         * that URL on every composition.
         */
        ApiService.StickerElement element;
        /**
         * Percentage of the sticker's stored size, kept at 10 or more by every dialog that sets
         * it; 100 draws the sticker at its stored width and height.
         */
        int scale;
        boolean isVertical;
        /**
         * x and y are the top-left corner in picture pixels. Hit tests, drawing and percentage
         * placement all treat them that way.
         */
        float x;
        float y;
        int width;
        int height;

        /**
         * Every new sticker starts at (200, 200) with a 300 x 300 base size; the add-sticker
         * dialog then repositions it from its sliders.
         */
        StickerLayer(ApiService.StickerElement element, int scale, boolean isVertical) {
            this.element = element;
            this.scale = scale;
            this.isVertical = isVertical;
            // 设置默认位置和尺寸
            this.x = 200;
            this.y = 200;
            this.width = 300;
            this.height = 300;
        }
    }

    // 文字和贴纸列表
    private List<TextLayer> textLayers = new ArrayList<>();
    /**
     * List order is drawing order: later entries are painted over earlier ones. Hit tests walk
     * each list from the end, so the topmost layer under the finger wins.
     */
    private List<StickerLayer> stickerLayers = new ArrayList<>();

    // 拖动相关变量
    private TextLayer currentEditingTextLayer;
    /**
     * At most one of these is non-null during a gesture, because ACTION_DOWN only looks for a
     * sticker when no text was hit; ACTION_UP clears both.
     */
    private TextLayer draggedTextLayer;
    private StickerLayer draggedStickerLayer;
    /**
     * The last touch point in picture pixels. Each ACTION_MOVE adds only the distance since the
     * previous event and then resets this point, so the layer follows the finger without drift.
     */
    private float touchStartX;
    private float touchStartY;

    // ActivityResultLauncher用于图片选择
    private ActivityResultLauncher<Intent> selectImageLauncher;

    /**
     * initViews must run first because the listener setup methods dereference the view fields. The
     * picker is registered here because AndroidX requires registerForActivityResult to be called
     * before the activity is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);

        // 初始化控件
        initViews();

        // 设置点击监听器
        setupClickListeners();

        // 设置底部导航
        setupBottomNavigation();

        // 初始化图片选择器
        setupImagePicker();

        // 设置ImageView的触摸监听器
        setupImageViewTouchListener();
    }

    /**
     * 设置底部导航
     */
    private void setupBottomNavigation() {
        // Each tab starts its activity on top of this one; returning true lets the bar mark the
        // tapped item as selected.
        com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                Intent intent = new Intent(this, IndexActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                Intent intent = new Intent(this, ToolboxActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                Intent intent = new Intent(this, ActivityListActivity.class);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.navigation_profile) {
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                return true;
            }
            // An item id outside the four handled tabs is left unselected.
            return false;
        });
    }

    /**
     * 初始化UI组件
     */
    private void initViews() {
        posterImageView = findViewById(R.id.poster_image_view);
        selectImageButton = findViewById(R.id.select_image_button);
        addTextButton = findViewById(R.id.add_text_button);
        addStickerButton = findViewById(R.id.add_sticker_button);
        savePosterButton = findViewById(R.id.save_poster_button);
    }

    /**
     * 设置图片选择器
     */
    private void setupImagePicker() {
        // The callback runs when the gallery picker returns, and replaces the background picture.
        selectImageLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {
                    // Cancelling the picker gives a result other than RESULT_OK, or no data, so
                    // the current picture and layers are left untouched.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri imageUri = result.getData().getData();
                        // try-with-resources closes the content stream after decoding. If the
                        // stream cannot be decoded, decodeStream yields null; selectedBitmap then
                        // becomes null and the add and save actions refuse to run.
                        try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                            // Existing text and sticker layers keep their coordinates. The view
                            // shows the plain image until the next composition; the old poster is
                            // dropped so that saving composes the new picture.
                            selectedBitmap = BitmapFactory.decodeStream(imageStream);
                            posterBitmap = null;
                            // Bumping the counter here also makes any composition still running
                            // over the previous picture drop its result when it finishes.
                            posterGeneration++;
                            posterImageView.setImageBitmap(selectedBitmap);
                            // CENTER_CROP defines the image matrix that toBitmapPoint inverts, so
                            // touches land on the right picture pixels even when the picture is
                            // cropped.
                            posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Toast.makeText(PosterActivity.this, "图片加载成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(PosterActivity.this, "加载图片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
    }

    /**
     * 设置ImageView的触摸监听器
     */
    private void setupImageViewTouchListener() {
        // Gesture flow: DOWN picks a layer, MOVE drags it and recomposes, and UP opens that
        // layer's edit dialog. So a plain tap on a layer, with no movement, also opens the editor.
        posterImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The point is mapped once, before the switch, so DOWN, MOVE and UP all compare in
                // picture pixels, the same space the layers are stored and drawn in.
                float[] point = toBitmapPoint(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = point[0];
                        touchStartY = point[1];
                        // 检查是否点击了文字或贴纸
                        draggedTextLayer = getTextLayerAtPosition(touchStartX, touchStartY);
                        // Text is tested before stickers, so where a text box and a sticker
                        // overlap, the text is picked, matching the draw order in which text is
                        // painted last.
                        if (draggedTextLayer == null) {
                            draggedStickerLayer = getStickerLayerAtPosition(touchStartX, touchStartY);
                        }
                        // 如果点击了文字或贴纸，开始拖动
                        if (draggedTextLayer != null) {
                            Log.e("PosterActivity", "开始拖动文字图层: " + draggedTextLayer.content);
                            return true;
                        } else if (draggedStickerLayer != null) {
                            Log.e("PosterActivity", "开始拖动贴纸图层: " + draggedStickerLayer.element.name);
                            return true;
                        }
                        // A DOWN that hits no layer falls through and returns false, leaving the
                        // gesture to the view's own handling.
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (draggedTextLayer != null) {
                            // 移动文字图层
                            Log.e("PosterActivity", "移动文字图层: 原位置(" + draggedTextLayer.x + ", " + draggedTextLayer.y + ") 偏移量(" + (event.getX() - touchStartX) + ", " + (event.getY() - touchStartY) + ")");
                            // Example: the layer is at (100, 200), the last point was (300, 400)
                            // and this event maps to (310, 395); the layer moves to (110, 195).
                            // Each move event starts a full background composition, and the
                            // generation counter keeps only the newest result.
                            draggedTextLayer.x += point[0] - touchStartX;
                            draggedTextLayer.y += point[1] - touchStartY;
                            touchStartX = point[0];
                            touchStartY = point[1];
                            // 确保文字不会移动太远
                            if (selectedBitmap != null) {
                                // Clamp the text's anchor to [0, width − 100] by [0, height − 50];
                                // for a 1080 x 1920 picture, x is held between 0 and 980 and y
                                // between 0 and 1870.
                                if (draggedTextLayer.x < 0) draggedTextLayer.x = 0;
                                else if (draggedTextLayer.x > selectedBitmap.getWidth() - 100) draggedTextLayer.x = selectedBitmap.getWidth() - 100;
                                if (draggedTextLayer.y < 0) draggedTextLayer.y = 0;
                                else if (draggedTextLayer.y > selectedBitmap.getHeight() - 50) draggedTextLayer.y = selectedBitmap.getHeight() - 50;
                            }
                            // 重新生成海报
                            generatePosterWithLayers();
                            return true;
                        } else if (draggedStickerLayer != null) {
                            // 移动贴纸图层
                            Log.e("PosterActivity", "移动贴纸图层: 原位置(" + draggedStickerLayer.x + ", " + draggedStickerLayer.y + ") 偏移量(" + (event.getX() - touchStartX) + ", " + (event.getY() - touchStartY) + ")");
                            // Stickers get no clamp here; a negative coordinate is reset to 0
                            // later, when drawStickerLayer runs.
                            draggedStickerLayer.x += point[0] - touchStartX;
                            draggedStickerLayer.y += point[1] - touchStartY;
                            touchStartX = point[0];
                            touchStartY = point[1];
                            // 重新生成海报
                            generatePosterWithLayers();
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // The layer is captured in a final local because both drag fields are
                        // cleared right after; the posted runnable still opens the dialog for the
                        // right layer.
                        if (draggedStickerLayer != null) {
                            Log.e("PosterActivity", "结束拖动贴纸图层");
                            // 贴纸被点击，显示编辑对话框
                            final StickerLayer layerToEdit = draggedStickerLayer;
                            // 使用Handler延迟显示对话框，确保触摸事件完全完成
                            posterImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    showEditStickerDialog(layerToEdit);
                                }
                            });
                            draggedTextLayer = null;
                            draggedStickerLayer = null;
                            return true;
                        } else if (draggedTextLayer != null) {
                            Log.e("PosterActivity", "结束拖动文字图层");
                            // 文字被点击，显示编辑对话框
                            final TextLayer layerToEdit = draggedTextLayer;
                            // 使用Handler延迟显示对话框，确保触摸事件完全完成
                            posterImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    showEditTextDialog(layerToEdit);
                                }
                            });
                            draggedTextLayer = null;
                            draggedStickerLayer = null;
                            return true;
                        } else {
                            // A release with no layer picked only clears state; the event is still
                            // reported as handled.
                            draggedTextLayer = null;
                            draggedStickerLayer = null;
                            return true;
                        }

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Maps a touch point from view coordinates to the coordinates of the displayed bitmap.
     */
    private float[] toBitmapPoint(MotionEvent event) {
        // Padding is subtracted first because the image matrix maps drawable pixels to the content
        // area inside the padding. Example: if the matrix scales by 0.5 and shifts by (−100, 0), a
        // touch at (200, 300) in the content area maps to ((200 + 100) / 0.5, 300 / 0.5) = (600,
        // 600).
        float[] point = {event.getX() - posterImageView.getPaddingLeft(), event.getY() - posterImageView.getPaddingTop()};
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        // invert fails only for a non-invertible matrix, such as a zero scale; the padded view
        // coordinates are then returned unmapped.
        if (posterImageView.getImageMatrix().invert(inverse)) {
            inverse.mapPoints(point);
        }
        return point;
    }

    /**
     * 获取指定位置的文字图层
     * @param x 触摸x坐标
     * @param y 触摸y坐标
     * @return 找到的文字图层，返回null表示未找到
     */
    private TextLayer getTextLayerAtPosition(float x, float y) {
        Log.e("PosterActivity", "检查点击位置: (" + x + ", " + y + "), 文字图层数量: " + textLayers.size());
        // 遍历文字图层，寻找被点击的
        for (int i = textLayers.size() - 1; i >= 0; i--) {
            // The walk runs from the last-added layer backwards, so the most recently added text
            // under the touch is returned.
            TextLayer layer = textLayers.get(i);
            // 计算文字区域
            Paint paint = new Paint();
            paint.setTextSize(layer.textSize);
            float textWidth = paint.measureText(layer.content);
            // The text's height is taken as its font size. For horizontal text the box spans from
            // x to x + measured width, and from one size above the baseline y to half a size below
            // it. Example: size 30 at (100, 200) with width 90 accepts x 100–190 and y 170–215.
            float textHeight = layer.textSize;

            // 简单的区域判断
            if (!layer.isVertical) {
                // 水平文字
                // 检查点击是否在文字区域内
                if (x >= layer.x && x <= layer.x + textWidth &&
                    y >= layer.y - textHeight && y <= layer.y + textHeight / 2) {
                    Log.e("PosterActivity", "找到匹配的文字图层: " + layer.content + " 位置:(" + layer.x + ", " + layer.y + ") 尺寸:" + textWidth + "x" + textHeight);
                    return layer;
                }
            } else {
                // 竖排文字
                // 以字号为宽度、横排文字宽度为高度估算竖排文字的区域
                // 检查点击是否在文字区域内
                if (x >= layer.x - textHeight / 2 && x <= layer.x + textHeight / 2 &&
                    y >= layer.y && y <= layer.y + textWidth) {
                    // A vertical column is matched in a strip one font size wide, centred on x,
                    // reaching down from y by the horizontal measured width of the text.
                    Log.e("PosterActivity", "找到匹配的竖排文字图层: " + layer.content);
                    return layer;
                }
            }
        }
        Log.e("PosterActivity", "未找到匹配的文字图层");
        // Returning null lets the caller go on to test the sticker layers.
        return null;
    }

    /**
     * 获取指定位置的贴纸图层
     * @param x 触摸x坐标
     * @param y 触摸y坐标
     * @return 找到的贴纸图层，返回null表示未找到
     */
    private StickerLayer getStickerLayerAtPosition(float x, float y) {
        Log.e("PosterActivity", "检查贴纸点击位置: (" + x + ", " + y + "), 贴纸图层数量: " + stickerLayers.size());
        // 遍历贴纸图层，寻找被点击的
        for (int i = stickerLayers.size() - 1; i >= 0; i--) {
            StickerLayer layer = stickerLayers.get(i);
            // 计算贴纸区域
            float stickerWidth = layer.width * layer.scale / 100;
            float stickerHeight = layer.height * layer.scale / 100;

            Log.e("PosterActivity", "检查贴纸: " + layer.element.name + " 位置: (" + layer.x + ", " + layer.y + ") 尺寸: " + stickerWidth + "x" + stickerHeight);

            // 检查点击是否在贴纸区域内
            if (x >= layer.x && x <= layer.x + stickerWidth &&
                y >= layer.y && y <= layer.y + stickerHeight) {
                // The first match, scanning from the top of the stack down, is returned.
                Log.e("PosterActivity", "找到匹配的贴纸图层: " + layer.element.name);
                return layer;
            }
        }
        Log.e("PosterActivity", "未找到匹配的贴纸图层");
        return null;
    }

    /**
     * 设置点击监听器
     */
    private void setupClickListeners() {
        // 选择背景图片
        selectImageButton.setOnClickListener(v -> selectImage());

        // 添加文字
        addTextButton.setOnClickListener(v -> showAddTextDialog());

        // 添加贴纸
        addStickerButton.setOnClickListener(v -> showSelectStickerDialog());

        // 保存海报到相册
        savePosterButton.setOnClickListener(v -> savePoster());
    }

    /**
     * 选择背景图片
     */
    private void selectImage() {
        // ACTION_PICK on the external images collection opens a gallery chooser; the chosen URI
        // comes back through selectImageLauncher.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        selectImageLauncher.launch(intent);
    }

    /**
     * 显示添加文字对话框
     */
    private void showAddTextDialog() {
        // 检查是否选择了图片
        if (selectedBitmap == null) {
            // Text positions are centred on the picture, so a picture is required first.
            Toast.makeText(this, "请先选择背景图片", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e("PosterActivity", "显示添加文字对话框");
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_text, null);
        builder.setView(dialogView);
        // The soft-input mode is set on the created dialog before show so the keyboard opens with
        // it for typing the text.
        AlertDialog dialog = builder.create();
        // 弹出对话框时显示软键盘
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // 初始化控件
        TextInputEditText editTextContent = dialogView.findViewById(R.id.edit_text_content);
        SeekBar seekBarTextSize = dialogView.findViewById(R.id.seek_bar_text_size);
        TextView textSizeValue = dialogView.findViewById(R.id.text_size_value);
        RadioButton radioHorizontal = dialogView.findViewById(R.id.radio_horizontal);
        RadioButton radioVertical = dialogView.findViewById(R.id.radio_vertical);
        Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
        Button buttonConfirm = dialogView.findViewById(R.id.button_confirm);

        // 设置默认值
        seekBarTextSize.setProgress(30);
        // The label starts in step with the bar; confirm parses the label, not the bar.
        textSizeValue.setText("30");
        radioHorizontal.setChecked(true);

        // 设置字号滑动条监听器
        seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 确保最小字号为10
                int textSize = progress < 10 ? 10 : progress;
                // The label holds the clamped size, so confirm always reads 10 or more even when
                // the bar sits below 10.
                textSizeValue.setText(String.valueOf(textSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 设置取消按钮
        buttonCancel.setOnClickListener(v -> dialog.dismiss());

        // 设置颜色选择相关变量
        final int[] selectedColor = {Color.WHITE};

        // 设置颜色选择按钮监听器
        int[] colorButtonIds = {R.id.color_white, R.id.color_black, R.id.color_red, R.id.color_green, R.id.color_blue, R.id.color_yellow, R.id.color_orange, R.id.color_purple, R.id.color_gray};
        // This array runs parallel to colorButtonIds by index; each button's tag receives the
        // color at the same index.
        int[] colorValues = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.rgb(255, 165, 0), Color.rgb(128, 0, 128), Color.GRAY};

        // selectedColor is a one-element array so the lambdas can update it. The clicked button is
        // shaded light grey and every other color button is cleared, so exactly one appears
        // selected.
        View.OnClickListener colorClickListener = v -> {
            // 记录选中的颜色
            selectedColor[0] = (int) v.getTag();

            // 高亮显示选中的颜色
            for (int i = 0; i < colorButtonIds.length; i++) {
                Button colorButton = dialogView.findViewById(colorButtonIds[i]);
                if (v.getId() == colorButtonIds[i]) {
                    colorButton.setBackgroundColor(Color.LTGRAY);
                } else {
                    colorButton.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        };

        // 绑定颜色按钮点击事件
        for (int i = 0; i < colorButtonIds.length; i++) {
            Button colorButton = dialogView.findViewById(colorButtonIds[i]);
            // The color is stored as the button's tag, which the click listener unboxes with an
            // int cast.
            colorButton.setTag(colorValues[i]);
            colorButton.setOnClickListener(colorClickListener);
        }

        // 设置确认按钮
        buttonConfirm.setOnClickListener(v -> {
            // Whitespace-only input trims to empty and is rejected with the dialog left open.
            String content = editTextContent.getText().toString().trim();
            if (content.isEmpty()) {
                Toast.makeText(this, "请输入文字内容", Toast.LENGTH_SHORT).show();
                return;
            }

            // This parse cannot fail while the label is only written by the code above, which
            // always sets a decimal number.
            int textSize = Integer.parseInt(textSizeValue.getText().toString());
            boolean isVertical = radioVertical.isChecked();

            // 创建文字图层
            TextLayer textLayer = new TextLayer(content, textSize, isVertical, selectedColor[0]);

            // 设置默认位置
            if (selectedBitmap != null) {
                // 计算文字宽度
                Paint textPaint = new Paint();
                textPaint.setTextSize(textSize);
                float textWidth = textPaint.measureText(content);

                // 计算居中位置
                float x = (selectedBitmap.getWidth() - textWidth) / 2;
                // Example: a 1080 x 1920 picture, size 30 and measured width 120 give x = 480, and
                // y = (1920 − 30) / 2 = 945 by integer division. y is then raised to at least the
                // font size, because it is used as a baseline and a smaller value would clip the
                // glyph tops.
                float y = (selectedBitmap.getHeight() - textSize) / 2;

                // 确保坐标不超出边界
                textLayer.x = Math.max(0, x);
                textLayer.y = Math.max(textSize, y); // 确保y坐标至少为字号大小，避免文字被切断

                Log.e("PosterActivity", "添加文字: " + content + ", 位置: (" + textLayer.x + ", " + textLayer.y + ")");
            } else {
                // 如果没有图片，使用默认位置
                textLayer.x = 100;
                textLayer.y = 100;
                Log.e("PosterActivity", "添加文字: " + content + ", 使用默认位置");
            }

            // 添加到图层列表
            textLayers.add(textLayer);

            // Composition runs on a worker thread, so the dialog closes right away and the preview
            // updates when the result is posted.
            generatePosterWithLayers();
            dialog.dismiss();

            Toast.makeText(this, "文字已添加，可以在预览区域拖动调整位置", Toast.LENGTH_LONG).show();
        });
    }

    /**
     * 显示选择贴纸对话框
     */
    private void showSelectStickerDialog() {
        // 检查是否选择了图片
        if (selectedBitmap == null) {
            // Sticker placement and composition both need the picture, so the dialog is refused
            // without one.
            Toast.makeText(this, "请先选择背景图片", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e("PosterActivity", "显示选择贴纸对话框");
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_sticker, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();

        // 初始化控件
        RecyclerView recyclerViewStickers = dialogView.findViewById(R.id.sticker_recycler_view);
        SeekBar seekBarStickerSize = dialogView.findViewById(R.id.seek_bar_sticker_size);
        TextView stickerSizeValue = dialogView.findViewById(R.id.sticker_size_value);
        SeekBar seekBarHorizontalPosition = dialogView.findViewById(R.id.seek_bar_horizontal_position);
        TextView horizontalPositionValue = dialogView.findViewById(R.id.horizontal_position_value);
        SeekBar seekBarVerticalPosition = dialogView.findViewById(R.id.seek_bar_vertical_position);
        TextView verticalPositionValue = dialogView.findViewById(R.id.vertical_position_value);
        RadioGroup radioGroupOrientation = dialogView.findViewById(R.id.radio_group_orientation);
        RadioButton radioHorizontal = dialogView.findViewById(R.id.radio_horizontal);
        RadioButton radioVertical = dialogView.findViewById(R.id.radio_vertical);
        Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
        Button buttonConfirm = dialogView.findViewById(R.id.button_confirm);

        // 设置RecyclerView
        recyclerViewStickers.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter starts empty; loadStickerElements fills it asynchronously after the dialog
        // is already shown.
        StickerAdapter stickerAdapter = new StickerAdapter(new ArrayList<>());
        recyclerViewStickers.setAdapter(stickerAdapter);

        // 加载贴纸元素
        loadStickerElements(stickerAdapter);

        // 设置默认值
        seekBarStickerSize.setProgress(100);
        // Defaults are 100% size, horizontal orientation and both positions at 50%, which centres
        // the sticker.
        stickerSizeValue.setText("100%");
        radioHorizontal.setChecked(true);
        // 设置默认位置为图片中心
        seekBarHorizontalPosition.setProgress(50);
        horizontalPositionValue.setText("50%");
        seekBarVerticalPosition.setProgress(50);
        verticalPositionValue.setText("50%");

        // 设置贴纸大小滑动条监听器
        seekBarStickerSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 确保最小比例为10%
                int stickerSize = progress < 10 ? 10 : progress;
                // Only the label is updated here; confirm reads the bar's progress directly and
                // applies the minimum of 10 itself.
                stickerSizeValue.setText(stickerSize + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 设置水平位置滑动条监听器
        seekBarHorizontalPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Position labels show the raw progress, which setPositionForStickerWithPercentage
                // reads as the share of free space to the left or above.
                horizontalPositionValue.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 设置垂直位置滑动条监听器
        seekBarVerticalPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                verticalPositionValue.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 设置取消按钮
        buttonCancel.setOnClickListener(v -> dialog.dismiss());

        // 设置确认按钮
        buttonConfirm.setOnClickListener(v -> {
            // The selection is whatever grid item was last tapped, or null if none was; the dialog
            // stays open until one is chosen.
            ApiService.StickerElement selectedSticker = stickerAdapter.getSelectedElement();
            if (selectedSticker == null) {
                Toast.makeText(this, "请选择一个贴纸", Toast.LENGTH_SHORT).show();
                return;
            }

            // Math.max(10, …) applies the same 10% floor as the label.
            int stickerSize = Math.max(10, seekBarStickerSize.getProgress());
            boolean isVertical = radioVertical.isChecked();
            int horizontalPosition = seekBarHorizontalPosition.getProgress();
            int verticalPosition = seekBarVerticalPosition.getProgress();

            // 创建贴纸图层
            StickerLayer stickerLayer = new StickerLayer(selectedSticker, stickerSize, isVertical);
            // 设置初始大小
            stickerLayer.width = 300;
            stickerLayer.height = 300;
            // 设置初始位置
            setPositionForStickerWithPercentage(stickerLayer, horizontalPosition, verticalPosition);

            // Example: a 1080 x 1920 view at 100% gives a 300 x 300 sticker, so 50% / 50% places
            // it at ((1080 − 300) × 0.5, (1920 − 300) × 0.5) = (390, 810).
            Log.e("PosterActivity", "添加贴纸: " + selectedSticker.name + " 位置: (" + stickerLayer.x + ", " + stickerLayer.y + ") 初始尺寸: " + stickerLayer.width + "x" + stickerLayer.height);

            // 添加到图层列表
            stickerLayers.add(stickerLayer);

            generatePosterWithLayers();
            dialog.dismiss();

            Toast.makeText(this, "贴纸已添加，可以在预览区域拖动调整位置", Toast.LENGTH_LONG).show();
        });
    }

    /**
     * 加载贴纸元素
     */
    private void loadStickerElements(StickerAdapter adapter) {
        // The request is queued asynchronously; Retrofit delivers its callbacks on the Android
        // main thread, so the adapter and toasts can be touched directly.
        ApiClient.getClient().create(ApiService.class).getPosterElements()
                .enqueue(new Callback<List<ApiService.StickerElement>>() {
                    @Override
                    public void onResponse(Call<List<ApiService.StickerElement>> call, Response<List<ApiService.StickerElement>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<ApiService.StickerElement> stickerElements = response.body();
                            // The list is replaced wholesale and the grid redrawn; a selection
                            // made before this point is kept by reference.
                            adapter.updateElements(stickerElements);
                        } else {
                            Toast.makeText(PosterActivity.this, "获取贴纸元素失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ApiService.StickerElement>> call, Throwable t) {
                        Toast.makeText(PosterActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 保存海报到相册
     */
    private void savePoster() {
        // Two paths: reuse the last preview if there is one, or compose first when no preview
        // exists, as when no layer was added since the picture was picked.
        Log.e("PosterActivity", "开始保存海报，posterBitmap为空: " + (posterBitmap == null) + ", selectedBitmap为空: " + (selectedBitmap == null));

        // 生成最终的海报图片
        if (posterBitmap == null) {
            // 如果没有预览海报，直接在保存函数中生成一份完整的海报
            if (selectedBitmap != null) {
                // The lists and background are copied on the UI thread, so later edits to the
                // lists do not change which layers this worker draws.
                final List<StickerLayer> stickersToDraw = new ArrayList<>(stickerLayers);
                final List<TextLayer> textsToDraw = new ArrayList<>(textLayers);
                final Bitmap background = selectedBitmap;
                new Thread(() -> {
                    try {
                        // 生成完整的海报图片，包括所有图层
                        Bitmap composed = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(composed);
                        canvas.drawBitmap(background, 0, 0, null);

                        // 绘制半透明遮罩，增强文字和贴纸的可见性
                        Paint overlayPaint = new Paint();
                        overlayPaint.setColor(Color.BLACK);
                        // This path draws the overlay with alpha 80, while the preview uses 50.
                        overlayPaint.setAlpha(80);
                        canvas.drawRect(0, 0, composed.getWidth(), composed.getHeight(), overlayPaint);

                        // 绘制贴纸图层
                        Log.e("PosterActivity", "保存前绘制贴纸图层，数量: " + stickerLayers.size());
                        for (StickerLayer stickerLayer : stickersToDraw) {
                            drawStickerLayer(canvas, stickerLayer);
                        }

                        // 绘制文字图层
                        Log.e("PosterActivity", "保存前绘制文字图层，数量: " + textLayers.size());
                        for (TextLayer textLayer : textsToDraw) {
                            drawTextLayer(canvas, textLayer);
                        }

                        // 切换回UI线程更新UI
                        runOnUiThread(() -> {
                            // Unlike the preview path, this result is published without checking
                            // posterGeneration, and then saved at once.
                            posterBitmap = composed;
                            // 更新预览图
                            posterImageView.setImageBitmap(posterBitmap);
                            Log.e("PosterActivity", "海报生成完成，准备保存");
                            // 显示保存海报的提示
                            Toast.makeText(PosterActivity.this, "正在保存海报...", Toast.LENGTH_SHORT).show();
                            // 继续保存海报
                            saveGeneratedPoster();
                        });
                    } catch (Exception e) {
                        // Any failure while composing is reported on the UI thread, and nothing is
                        // saved.
                        e.printStackTrace();
                        Log.e("PosterActivity", "生成海报失败: " + e.getMessage());
                        runOnUiThread(() -> {
                            Toast.makeText(PosterActivity.this, "生成海报失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }
                }).start();
            } else {
                // No picture means no poster to save; only a toast is shown.
                Log.e("PosterActivity", "没有任何图片，无法保存");
                Toast.makeText(this, "没有可保存的海报", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The preview already holds every layer, so it is written as is.
            Log.e("PosterActivity", "已有海报bitmap，直接保存");
            // 显示保存海报的提示
            Toast.makeText(this, "正在保存海报...", Toast.LENGTH_SHORT).show();
            // 继续保存海报
            saveGeneratedPoster();
        }
    }

    /**
     * 保存生成好的海报
     */
    private void saveGeneratedPoster() {
        // 保存到相册
        final Bitmap toSave = posterBitmap;
        // The bitmap reference is taken on the UI thread first, so a composition that replaces
        // posterBitmap during the write does not change what is saved.
        new Thread(() -> {
            Uri imageUri = saveImageToGallery(toSave);
            runOnUiThread(() -> {
                // saveImageToGallery returns null on every failure path, which selects the failure
                // toast.
                if (imageUri != null) {
                    Toast.makeText(PosterActivity.this, "海报已保存到相册", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PosterActivity.this, "保存海报失败", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    /**
     * 根据百分比位置设置贴纸的初始位置
     * @param stickerLayer 贴纸图层
     * @param horizontalPositionPercent 水平位置百分比 (0-100)
     * @param verticalPositionPercent 垂直位置百分比 (0-100)
     */
    private void setPositionForStickerWithPercentage(StickerLayer stickerLayer, int horizontalPositionPercent, int verticalPositionPercent) {
        // 获取图片容器的尺寸
        int containerWidth = posterImageView.getWidth();
        // The view's laid-out size is used as the space to place in when it is positive.
        int containerHeight = posterImageView.getHeight();

        // 确保容器尺寸有效
        if (containerWidth <= 0 || containerHeight <= 0) {
            // 使用背景图片的尺寸作为容器尺寸
            if (selectedBitmap != null) {
                // Before layout, the view reports zero, so the picture's size is used instead;
                // 1080 x 1920 applies only when there is no picture either.
                containerWidth = selectedBitmap.getWidth();
                containerHeight = selectedBitmap.getHeight();
            } else {
                // 默认尺寸
                containerWidth = 1080;
                containerHeight = 1920;
            }
        }

        // 计算贴纸实际尺寸
        float stickerActualWidth = stickerLayer.width * stickerLayer.scale / 100;
        // These use the same integer arithmetic as the hit test, so the placed box matches the
        // touchable box.
        float stickerActualHeight = stickerLayer.height * stickerLayer.scale / 100;

        // 调试信息
        Log.e("PosterActivity", "设置贴纸位置 - 容器尺寸: " + containerWidth + "x" + containerHeight + ", 贴纸尺寸: " + stickerActualWidth + "x" + stickerActualHeight + ", 位置百分比: " + horizontalPositionPercent + "%, " + verticalPositionPercent + "%");

        // 根据百分比计算位置
        // 水平位置：0%=最左侧，50%=中心，100%=最右侧
        if (horizontalPositionPercent <= 0) {
            // 最左侧
            stickerLayer.x = 0;
        } else if (horizontalPositionPercent >= 100) {
            // 最右侧，确保贴纸完全显示在容器内
            stickerLayer.x = Math.max(0, containerWidth - stickerActualWidth);
        } else {
            // 中间位置，根据百分比计算，确保贴纸完全显示在容器内
            float availableWidth = containerWidth - stickerActualWidth;
            // The percentage spreads over the free space (container minus sticker), so 100% would
            // put the sticker's right edge on the container's edge. Example: 780 free pixels at
            // 25% gives x = 195.
            stickerLayer.x = Math.max(0, availableWidth * horizontalPositionPercent / 100);
        }

        // 垂直位置：0%=最顶部，50%=中心，100%=最底部
        if (verticalPositionPercent <= 0) {
            // 最顶部
            stickerLayer.y = 0;
        } else if (verticalPositionPercent >= 100) {
            // 最底部，确保贴纸完全显示在容器内
            stickerLayer.y = Math.max(0, containerHeight - stickerActualHeight);
        } else {
            // 中间位置，根据百分比计算，确保贴纸完全显示在容器内
            float availableHeight = containerHeight - stickerActualHeight;
            // Same rule vertically: 1620 free pixels at 50% gives y = 810.
            stickerLayer.y = Math.max(0, availableHeight * verticalPositionPercent / 100);
        }

        // 最终确保位置不会导致贴纸超出容器边界
        stickerLayer.x = Math.max(0, Math.min(stickerLayer.x, containerWidth - stickerActualWidth));
        // When the sticker is larger than the container, the min gives a negative bound and the
        // max lifts it to 0, pinning the sticker to the top-left.
        stickerLayer.y = Math.max(0, Math.min(stickerLayer.y, containerHeight - stickerActualHeight));

        Log.e("PosterActivity", "最终贴纸位置: (" + stickerLayer.x + ", " + stickerLayer.y + ")");
    }

    /**
     * 根据水平和垂直位置设置贴纸的初始位置
     * @param stickerLayer 贴纸图层
     * @param horizontalPosition 水平位置 (0=左, 1=中, 2=右)
     * @param verticalPosition 垂直位置 (0=上, 1=中, 2=下)
     */
    private void setPositionForSticker(StickerLayer stickerLayer, int horizontalPosition, int verticalPosition) {
        // 获取图片容器的尺寸
        int containerWidth = posterImageView.getWidth();
        int containerHeight = posterImageView.getHeight();

        // 确保容器尺寸有效
        if (containerWidth <= 0 || containerHeight <= 0) {
            containerWidth = 1080; // 默认尺寸
            containerHeight = 1920; // 默认尺寸
        }

        // 计算贴纸实际尺寸
        float stickerActualWidth = stickerLayer.width * stickerLayer.scale / 100;
        float stickerActualHeight = stickerLayer.height * stickerLayer.scale / 100;

        // 计算水平位置
        switch (horizontalPosition) {
            case 0: // 左侧
                stickerLayer.x = 50; // 留出一些边距
                break;
            case 1: // 中间
                stickerLayer.x = (containerWidth - stickerActualWidth) / 2;
                break;
            case 2: // 右侧
                stickerLayer.x = containerWidth - stickerActualWidth - 50; // 留出一些边距
                break;
        }

        // 计算垂直位置
        switch (verticalPosition) {
            case 0: // 上方
                stickerLayer.y = 50; // 留出一些边距
                break;
            case 1: // 中间
                stickerLayer.y = (containerHeight - stickerActualHeight) / 2;
                break;
            case 2: // 下方
                stickerLayer.y = containerHeight - stickerActualHeight - 50; // 留出一些边距
                break;
        }
    }

    /**
     * 在ImageView中生成预览海报
     */
    private void generatePosterWithLayers() {
        // Without a picture there is no canvas size, so nothing is composed and the view is left
        // unchanged.
        if (selectedBitmap == null) {
            return;
        }

        Log.e("PosterActivity", "开始生成海报，背景图片为空: " + (selectedBitmap == null));
        Log.e("PosterActivity", "贴纸图层数量: " + stickerLayers.size() + ", 文字图层数量: " + textLayers.size());

        // 生成海报图片
        final int generation = ++posterGeneration;
        // These are shallow copies: the list membership is frozen, but the layer objects are
        // shared, so a drag during composition can still change the coordinates this worker reads.
        final List<StickerLayer> stickersToDraw = new ArrayList<>(stickerLayers);
        final List<TextLayer> textsToDraw = new ArrayList<>(textLayers);
        // The background is read into a local so that a new pick replacing selectedBitmap
        // mid-composition does not change this worker's canvas.
        final Bitmap background = selectedBitmap;
        new Thread(() -> {
            try {
                // 1. 绘制背景图片
                Bitmap composed = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(composed);
                canvas.drawBitmap(background, 0, 0, null);
                Log.e("PosterActivity", "背景图片绘制完成");

                // 绘制半透明遮罩，增强文字和贴纸的可见性
                Paint overlayPaint = new Paint();
                overlayPaint.setColor(Color.BLACK);
                // A black fill at alpha 50 of 255 darkens the whole picture slightly before any
                // layer is drawn.
                overlayPaint.setAlpha(50);
                canvas.drawRect(0, 0, composed.getWidth(), composed.getHeight(), overlayPaint);
                Log.e("PosterActivity", "遮罩层绘制完成");

                // 2. 绘制贴纸图层（先绘制贴纸，让它作为底层）
                Log.e("PosterActivity", "准备绘制 " + stickerLayers.size() + " 个贴纸图层");
                // Stickers are drawn before text, so text always sits on top; this matches the
                // hit-test order in the touch handler.
                for (StickerLayer stickerLayer : stickersToDraw) {
                    Log.e("PosterActivity", "开始绘制贴纸: " + stickerLayer.element.name);
                    drawStickerLayer(canvas, stickerLayer);
                }

                // 3. 绘制文字图层（后绘制文字，让它显示在顶层）
                Log.e("PosterActivity", "准备绘制 " + textLayers.size() + " 个文字图层");
                for (TextLayer textLayer : textsToDraw) {
                    Log.e("PosterActivity", "绘制文字: " + textLayer.content + " 位置: (" + textLayer.x + ", " + textLayer.y + ")");
                    drawTextLayer(canvas, textLayer);
                }

                // 4. 更新预览图
                runOnUiThread(() -> {
                    // Example: drag events start generations 5 and 6; if 5 finishes last, its
                    // runnable sees posterGeneration == 6 and returns, so an older frame never
                    // overwrites a newer one.
                    if (generation != posterGeneration) return;
                    posterBitmap = composed;
                    posterImageView.setImageBitmap(posterBitmap);
                    Log.e("PosterActivity", "海报生成完成并设置到ImageView");
                    Toast.makeText(PosterActivity.this, "海报生成完成", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                // A failure leaves the previous preview and posterBitmap in place.
                e.printStackTrace();
                Log.e("PosterActivity", "生成海报失败: " + e.getMessage());
                runOnUiThread(() -> {
                    Toast.makeText(PosterActivity.this, "生成海报失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * 绘制贴纸图层
     */
    private void drawStickerLayer(Canvas canvas, StickerLayer stickerLayer) {
        Log.e("PosterActivity", "开始绘制贴纸图层: " + stickerLayer.element.name + " 位置: (" + stickerLayer.x + ", " + stickerLayer.y + ") 尺寸: " + stickerLayer.width + "x" + stickerLayer.height + " 缩放: " + stickerLayer.scale + "% URL: " + stickerLayer.element.url);

        // 确保贴纸位置在有效范围内
        if (stickerLayer.x < 0) stickerLayer.x = 0;
        // The stored coordinates themselves are reset to 0 when negative, so the hit box follows
        // the drawn position.
        if (stickerLayer.y < 0) stickerLayer.y = 0;

        // 加载贴纸图片
        if (stickerLayer.element != null && stickerLayer.element.url != null && !stickerLayer.element.url.isEmpty()) {
            java.net.HttpURLConnection connection = null;
            try {
                // 尝试使用HttpURLConnection加载网络图片
                java.net.URL url = new java.net.URL(stickerLayer.element.url);
                // Runs on the composing worker thread; each call downloads the sticker again, with
                // no cache in this method.
                connection = (java.net.HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36");
                connection.setConnectTimeout(5000);
                // A 5-second connect and 10-second read limit bound how long one sticker can stall
                // a composition before the yellow fallback is drawn.
                connection.setReadTimeout(10000);
                connection.connect();

                // 检查响应码
                if (connection.getResponseCode() == java.net.HttpURLConnection.HTTP_OK) {
                    // 获取输入流
                    Bitmap stickerBitmap;
                    // The input stream is closed by try-with-resources as soon as decoding
                    // finishes.
                    try (java.io.InputStream inputStream = connection.getInputStream()) {
                        // 解码为Bitmap
                        stickerBitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    // The connection is disconnected here and again in finally; the second call
                    // has no further effect.
                    connection.disconnect();

                    if (stickerBitmap != null) {
                        Log.e("PosterActivity", "成功加载贴纸图片: " + stickerBitmap.getWidth() + "x" + stickerBitmap.getHeight());
                        // 计算贴纸尺寸
                        float stickerWidth = stickerBitmap.getWidth() * stickerLayer.scale / 100;
                        // The natural size is scaled with integer arithmetic: a 512 x 512 image at
                        // 50% gives 256 x 256.
                        float stickerHeight = stickerBitmap.getHeight() * stickerLayer.scale / 100;

                        // 确保贴纸尺寸不为零
                        if (stickerWidth <= 0) stickerWidth = 200;
                        // A tiny image at a small scale can round to 0 (a 5-pixel side at 10%
                        // gives 0); 200 is used instead, since a zero size cannot be passed to
                        // createScaledBitmap.
                        if (stickerHeight <= 0) stickerHeight = 200;

                        Log.e("PosterActivity", "贴纸缩放后尺寸: " + stickerWidth + "x" + stickerHeight);

                        // 缩放贴纸
                        Bitmap scaledStickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, (int) stickerWidth, (int) stickerHeight, true);

                        // 绘制贴纸到画布，使用拖动后的位置
                        float x = Math.max(0, stickerLayer.x);
                        float y = Math.max(0, stickerLayer.y);

                        // Drawn with no paint, so the sticker's own transparency is kept and it is
                        // not clipped to the picture except by the canvas edge.
                        canvas.drawBitmap(scaledStickerBitmap, x, y, null);
                        Log.e("PosterActivity", "贴纸绘制完成，绘制位置: (" + x + ", " + y + ")");

                        // 更新贴纸图层的尺寸
                        stickerLayer.width = stickerBitmap.getWidth();
                        // Storing the natural size makes later hit tests and percentage placement,
                        // which compute width * scale / 100, cover the same box that was just
                        // drawn.
                        stickerLayer.height = stickerBitmap.getHeight();

                        // 释放位图
                        if (scaledStickerBitmap != stickerBitmap) {
                            // createScaledBitmap can hand back the source itself when the size is
                            // unchanged; the check keeps the same bitmap from being recycled
                            // twice.
                            scaledStickerBitmap.recycle();
                        }
                        stickerBitmap.recycle();
                        // Returning here skips the fallback drawing below, which is reached only
                        // after a non-200 response, a decode failure or an exception.
                        return;
                    } else {
                        Log.e("PosterActivity", "贴纸图片解码失败，绘制默认贴纸");
                    }
                } else {
                    Log.e("PosterActivity", "贴纸图片HTTP响应码: " + connection.getResponseCode() + "，绘制默认贴纸");
                }
            } catch (Exception e) {
                Log.e("PosterActivity", "贴纸加载异常: " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on every path, including exceptions thrown before the response code is
                // read.
                if (connection != null) connection.disconnect();
            }

            // 如果加载失败，绘制一个默认的贴纸
            drawDefaultSticker(canvas, stickerLayer);
        } else {
            Log.e("PosterActivity", "贴纸URL为空，绘制默认贴纸");
            // 没有URL时，绘制默认贴纸
            drawDefaultSticker(canvas, stickerLayer);
        }
    }

    /**
     * 绘制默认贴纸
     */
    private void drawDefaultSticker(Canvas canvas, StickerLayer stickerLayer) {
        Log.e("PosterActivity", "绘制默认贴纸: " + stickerLayer.element.name + " 位置: (" + stickerLayer.x + ", " + stickerLayer.y + ") 尺寸: " + stickerLayer.width + "x" + stickerLayer.height + " 缩放: " + stickerLayer.scale + "%");

        // 创建一个彩色矩形作为默认贴纸
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        // A yellow rectangle at alpha 150 marks where the sticker would be, while still showing
        // the picture beneath it.
        paint.setAlpha(150);

        // 计算贴纸尺寸
        float stickerWidth = stickerLayer.width * stickerLayer.scale / 100;
        // Uses the stored width and height; these stay at 300 until a download has succeeded at
        // least once.
        float stickerHeight = stickerLayer.height * stickerLayer.scale / 100;

        // 确保贴纸尺寸不为零
        if (stickerWidth <= 0) stickerWidth = 200;
        if (stickerHeight <= 0) stickerHeight = 200;

        // 确保贴纸位置在有效范围内
        float x = Math.max(0, stickerLayer.x);
        float y = Math.max(0, stickerLayer.y);

        // 确保贴纸在画布范围内
        if (canvas != null) {
            // Pulls the box back so its right and bottom edges stay on the canvas; this clamp is
            // only applied to the drawing, not to the layer's stored position.
            x = Math.min(x, canvas.getWidth() - stickerWidth);
            y = Math.min(y, canvas.getHeight() - stickerHeight);
        }

        Log.e("PosterActivity", "默认贴纸实际绘制位置: (" + x + ", " + y + ") 和尺寸: " + stickerWidth + "x" + stickerHeight);

        // 绘制贴纸到画布，使用拖动后的位置
        canvas.drawRect(x, y, x + stickerWidth, y + stickerHeight, paint);

        // 在贴纸上绘制贴纸名称
        paint.setColor(Color.BLACK);
        // setColor replaces alpha as well, so the name is drawn fully opaque in 24-pixel text, 10
        // pixels in from the left and with its baseline 30 down from the top.
        paint.setTextSize(24);
        canvas.drawText(stickerLayer.element.name, x + 10, y + 30, paint);
    }

    /**
     * 绘制文字图层
     */
    private void drawTextLayer(Canvas canvas, TextLayer textLayer) {
        // A new paint is built for each layer, so color, size and shadow never carry over between
        // layers.
        Paint textPaint = new Paint();
        textPaint.setColor(textLayer.color);
        textPaint.setTextSize(textLayer.textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);
        // 添加文字阴影效果，增强可见性
        textPaint.setShadowLayer(5, 3, 3, Color.BLACK);

        // The shadow (radius 5, offset 3, 3, black) keeps light text readable over bright areas of
        // the picture.
        Log.e("PosterActivity", "绘制文字图层: " + textLayer.content + ", 颜色: " + textLayer.color + ", 大小: " + textLayer.textSize);

        if (textLayer.isVertical) {
            // 绘制竖排文字
            String text = textLayer.content;
            float x = textLayer.x;
            float y = textLayer.y;
            float charHeight = textLayer.textSize;

            for (int i = 0; i < text.length(); i++) {
                // Each character gets its own baseline, one font size apart, all at the same x.
                // Example: "春天" at size 30 and (100, 200) puts the two baselines at 200 and 230.
                canvas.drawText(String.valueOf(text.charAt(i)), x, y + i * charHeight, textPaint);
            }
        } else {
            // 绘制横排文字
            String text = textLayer.content;

            // 使用拖动后的文字位置
            float x = textLayer.x;

            // 确保文字不会超出图片边界
            float maxWidth;
            if (selectedBitmap != null) {
                // Lines wrap at the picture width minus 100 pixels, measured from the font
                // metrics, independent of where x is.
                maxWidth = selectedBitmap.getWidth() - 100; // 图片宽度减去100像素
                Log.e("PosterActivity", "最大宽度 (基于图片): " + maxWidth);
            } else {
                maxWidth = 800; // 默认宽度
                Log.e("PosterActivity", "最大宽度 (默认): " + maxWidth);
            }

            // 最大宽度无效时修正
            if (maxWidth <= 0) {
                // A picture 100 pixels wide or less would give a zero or negative limit; 200 is
                // used so wrapping still makes progress.
                maxWidth = 200; // 如果图片宽度太小，使用一个合理的默认值
                Log.e("PosterActivity", "最大宽度 (修正后): " + maxWidth);
            }

            // Wrapping is applied to horizontal text only; vertical text is never wrapped.
            String[] lines = wrapText(text, textPaint, maxWidth);
            Log.e("PosterActivity", "文字分行数量: " + lines.length);

            float lineHeight = textLayer.textSize * 1.2f;

            // 确保y坐标在有效范围内，避免文字被切断
            float y = Math.max(textLayer.y, textLayer.textSize);

            // Line i sits at y + i × 1.2 × size. Example: size 40 with stored y 10 raises the
            // first baseline to 40, then 88 for the second line.
            for (int i = 0; i < lines.length; i++) {
                Log.e("PosterActivity", "绘制第" + i + "行: " + lines[i] + " 位置: (" + x + ", " + (y + i * lineHeight) + ")");
                canvas.drawText(lines[i], x, y + i * lineHeight, textPaint);
            }
        }
    }

    /**
     * 文字自动换行
     */
    private String[] wrapText(String text, Paint paint, float maxWidth) {
        // Null or empty text yields one empty line, so callers always get at least one element.
        if (text == null || text.isEmpty()) {
            return new String[]{""};
        }

        // 先处理换行符
        String[] paragraphs = text.split("\n");
        // String.split drops trailing empty strings, so a trailing newline adds no empty line,
        // while blank lines in the middle are kept.
        List<String> lines = new ArrayList<>();

        // 处理每个段落
        for (String paragraph : paragraphs) {
            // 至少保留一行空文本
            if (paragraph.isEmpty()) {
                // A blank line in the middle of the text keeps its vertical slot as an empty line.
                lines.add("");
                continue;
            }

            // 计算段落宽度
            float width = paint.measureText(paragraph);

            // 如果段落宽度小于等于最大宽度，直接添加
            if (width <= maxWidth) {
                // A paragraph that already fits is kept whole, without splitting on spaces.
                lines.add(paragraph);
                continue;
            }

            // 否则，进行自动换行
            String[] words = paragraph.split(" "); // 尝试按空格分割
            // Words are split on single spaces. Text with no spaces, such as Chinese, becomes one
            // long word and is then cut by characters below.
            StringBuilder currentLine = new StringBuilder();

            for (String word : words) {
                // 计算单词宽度
                float wordWidth = paint.measureText(word);

                // 如果单个单词宽度超过最大宽度，强制分割
                if (wordWidth > maxWidth) {
                    // 添加当前行
                    if (currentLine.length() > 0) {
                        lines.add(currentLine.toString());
                        currentLine = new StringBuilder();
                    }

                    // 逐段添加超长单词
                    String remainingWord = word;
                    while (remainingWord.length() > 0) {
                        // Finds the longest prefix that fits. Example: 30-pixel characters and a
                        // limit of 100 make prefix 4 the first to exceed (120), so i backs off to
                        // 3; "ABCDEFG" becomes "ABC", "DEF", "G". If the whole word fits, i ends
                        // one past its length and backs off to the full word.
                        int i = 1;
                        while (i <= remainingWord.length()) {
                            String subWord = remainingWord.substring(0, i);
                            if (paint.measureText(subWord) > maxWidth) {
                                break;
                            }
                            i++;
                        }
                        // When even the first character is wider than the limit, i stays at 1, so
                        // each pass still takes one character and the loop ends.
                        if (i > 1) i--;
                        lines.add(remainingWord.substring(0, i));
                        remainingWord = i < remainingWord.length() ? remainingWord.substring(i) : "";
                    }
                    continue;
                }

                // 尝试添加单词到当前行
                String testLine = currentLine.length() == 0 ? word : currentLine + " " + word;
                // Greedy fill: a word joins the current line when the line plus a space plus the
                // word still fits; otherwise the line is emitted and the word starts a new one.
                float testWidth = paint.measureText(testLine);

                if (testWidth <= maxWidth) {
                    // 可以添加
                    currentLine = new StringBuilder(testLine);
                } else {
                    // 不能添加，新建一行
                    if (currentLine.length() > 0) {
                        lines.add(currentLine.toString());
                    }
                    currentLine = new StringBuilder(word);
                }
            }

            // 添加最后一行
            if (currentLine.length() > 0) {
                // The last partial line of the paragraph is emitted here, since the loop only
                // emits a line when the next word does not fit.
                lines.add(currentLine.toString());
            }
        }

        // 转换为数组
        return lines.toArray(new String[0]);
    }

    /**
     * 保存图片到相册
     */
    private Uri saveImageToGallery(Bitmap bitmap) {
        // Runs off the UI thread. It returns the new item's URI only when the JPEG was fully
        // written, and null otherwise.
        try {
            // 创建图片文件
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "海报_" + System.currentTimeMillis() + ".jpg");
            values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists from Android 10 (API 29); there it places the file under
            // Pictures/BelvilorTour. Older versions leave placement to the media store.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/BelvilorTour");
            }

            // 插入图片到媒体库
            Uri imageUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // 保存图片数据
            if (imageUri != null) {
                try (java.io.OutputStream outputStream = getContentResolver().openOutputStream(imageUri)) {
                    // JPEG at quality 100; a null stream or a failed compress leaves the block
                    // without returning, and the empty entry is removed below.
                    if (outputStream != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                        return imageUri;
                    }
                }
                // Deleting the row keeps an empty, unreadable entry out of the gallery after a
                // failed write.
                getContentResolver().delete(imageUri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a failed insert, a failed write, or any exception.
        return null;
    }

    /**
     * 显示编辑贴纸对话框
     */
    private void showEditStickerDialog(StickerLayer stickerLayer) {
        // The whole setup is guarded: any failure while building the dialog becomes a log entry
        // and a toast, instead of ending the activity.
        try {
            Log.e("PosterActivity", "显示编辑贴纸对话框: " + stickerLayer.element.name);
            // 创建对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_sticker, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.show();

            // 初始化控件
            SeekBar seekBarStickerSize = dialogView.findViewById(R.id.seek_bar_sticker_size);
            TextView stickerSizeValue = dialogView.findViewById(R.id.sticker_size_value);
            SeekBar seekBarHorizontalPosition = dialogView.findViewById(R.id.seek_bar_horizontal_position);
            TextView horizontalPositionValue = dialogView.findViewById(R.id.horizontal_position_value);
            SeekBar seekBarVerticalPosition = dialogView.findViewById(R.id.seek_bar_vertical_position);
            TextView verticalPositionValue = dialogView.findViewById(R.id.vertical_position_value);
            RadioGroup radioGroupOrientation = dialogView.findViewById(R.id.radio_group_orientation);
            RadioButton radioHorizontal = dialogView.findViewById(R.id.radio_horizontal);
            RadioButton radioVertical = dialogView.findViewById(R.id.radio_vertical);
            Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
            Button buttonConfirm = dialogView.findViewById(R.id.button_confirm);

            // 设置默认值
            if (seekBarStickerSize != null) {
                // The controls open on the layer's current scale and orientation. Each lookup is
                // null-checked, so a layout lacking a control still opens.
                seekBarStickerSize.setProgress(stickerLayer.scale);
            }
            if (stickerSizeValue != null) {
                stickerSizeValue.setText(stickerLayer.scale + "%");
            }
            if (radioHorizontal != null) {
                radioHorizontal.setChecked(!stickerLayer.isVertical);
            }
            if (radioVertical != null) {
                radioVertical.setChecked(stickerLayer.isVertical);
            }

            // 计算当前水平和垂直位置百分比
            int containerWidth = posterImageView.getWidth();
            // Container size is worked out as in setPositionForStickerWithPercentage, so reversing
            // the placement formula gives back the percentages.
            int containerHeight = posterImageView.getHeight();

            // 确保容器尺寸有效
            if (containerWidth <= 0 || containerHeight <= 0) {
                // Before layout, this falls back straight to 1080 x 1920, without trying the
                // picture's size first.
                containerWidth = 1080; // 默认尺寸
                containerHeight = 1920; // 默认尺寸
            }

            // 计算贴纸实际尺寸
            float stickerActualWidth = stickerLayer.width * stickerLayer.scale / 100;
            float stickerActualHeight = stickerLayer.height * stickerLayer.scale / 100;

            // 计算水平位置百分比
            int horizontalPercent = 0;
            if (containerWidth - stickerActualWidth > 0) {
                // This is the inverse of the placement formula. Example: x = 390 in a 1080-wide
                // container with a 300-wide sticker gives round(390 / 780 × 100) = 50%. The result
                // is clamped to 0–100, and it stays 0 when the sticker is not narrower than the
                // container.
                horizontalPercent = Math.round(stickerLayer.x / (containerWidth - stickerActualWidth) * 100);
                horizontalPercent = Math.max(0, Math.min(100, horizontalPercent));
            }

            // 计算垂直位置百分比
            int verticalPercent = 0;
            if (containerHeight - stickerActualHeight > 0) {
                verticalPercent = Math.round(stickerLayer.y / (containerHeight - stickerActualHeight) * 100);
                verticalPercent = Math.max(0, Math.min(100, verticalPercent));
            }

            // 设置滑动条位置
            if (seekBarHorizontalPosition != null) {
                seekBarHorizontalPosition.setProgress(horizontalPercent);
            }
            if (horizontalPositionValue != null) {
                horizontalPositionValue.setText(horizontalPercent + "%");
            }
            if (seekBarVerticalPosition != null) {
                seekBarVerticalPosition.setProgress(verticalPercent);
            }
            if (verticalPositionValue != null) {
                verticalPositionValue.setText(verticalPercent + "%");
            }

            // 设置贴纸大小滑动条监听器
            if (seekBarStickerSize != null) {
                // As in the add dialog, only the label is clamped; confirm applies the 10% floor
                // itself.
                seekBarStickerSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // 确保最小比例为10%
                        int stickerSize = progress < 10 ? 10 : progress;
                        if (stickerSizeValue != null) {
                            stickerSizeValue.setText(stickerSize + "%");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            // 设置水平位置滑动条监听器
            if (seekBarHorizontalPosition != null) {
                seekBarHorizontalPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (horizontalPositionValue != null) {
                            horizontalPositionValue.setText(progress + "%");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            // 设置垂直位置滑动条监听器
            if (seekBarVerticalPosition != null) {
                seekBarVerticalPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (verticalPositionValue != null) {
                            verticalPositionValue.setText(progress + "%");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            // 设置取消按钮
            if (buttonCancel != null) {
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // 设置确认按钮
            if (buttonConfirm != null) {
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Falls back to the layer's own values when a control is missing;
                        // positions fall back to 50%, which centres the sticker.
                        int newScale = seekBarStickerSize != null ? seekBarStickerSize.getProgress() : stickerLayer.scale;
                        if (newScale < 10) newScale = 10;
                        boolean newIsVertical = radioVertical != null ? radioVertical.isChecked() : stickerLayer.isVertical;
                        int newHorizontalPosition = seekBarHorizontalPosition != null ? seekBarHorizontalPosition.getProgress() : 50;
                        int newVerticalPosition = seekBarVerticalPosition != null ? seekBarVerticalPosition.getProgress() : 50;

                        // 更新贴纸属性
                        stickerLayer.scale = newScale;
                        // The new scale is stored before placement because
                        // setPositionForStickerWithPercentage sizes the sticker from width × scale
                        // / 100. Confirming always replaces the dragged position with the slider
                        // position.
                        stickerLayer.isVertical = newIsVertical;

                        // 根据百分比更新位置
                        setPositionForStickerWithPercentage(stickerLayer, newHorizontalPosition, newVerticalPosition);

                        Log.e("PosterActivity", "更新贴纸: " + stickerLayer.element.name + " 新位置: (" + stickerLayer.x + ", " + stickerLayer.y + ") 新尺寸: " + stickerLayer.width + "x" + stickerLayer.height);

                        // The edit is applied in place to the layer object, so the recomposition
                        // picks it up without re-adding it to the list.
                        generatePosterWithLayers();
                        dialog.dismiss();

                        Toast.makeText(PosterActivity.this, "贴纸已更新", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // 设置长按删除功能
            dialogView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on the dialog's root view removes this layer, matched by
                    // identity, and recomposes without it.
                    stickerLayers.remove(stickerLayer);
                    generatePosterWithLayers();
                    dialog.dismiss();

                    Toast.makeText(PosterActivity.this, "贴纸已删除", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        } catch (Exception e) {
            // Errors are shown in a long toast; the layer itself is left unchanged.
            e.printStackTrace();
            Log.e("PosterActivity", "打开贴纸编辑对话框时出错: " + e.getMessage());
            Toast.makeText(this, "打开贴纸编辑对话框时出错: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示编辑文字对话框
     */
    private void showEditTextDialog(TextLayer textLayer) {
        // The add-text layout is reused, so the editor offers the same controls as creation,
        // prefilled from the layer.
        try {
            Log.e("PosterActivity", "显示编辑文字对话框: " + textLayer.content);
            // 创建对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_text, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            // 弹出对话框时显示软键盘
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();

            // 初始化控件
            TextInputEditText editTextContent = dialogView.findViewById(R.id.edit_text_content);
            SeekBar seekBarTextSize = dialogView.findViewById(R.id.seek_bar_text_size);
            TextView textSizeValue = dialogView.findViewById(R.id.text_size_value);
            RadioButton radioHorizontal = dialogView.findViewById(R.id.radio_horizontal);
            RadioButton radioVertical = dialogView.findViewById(R.id.radio_vertical);
            Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
            Button buttonConfirm = dialogView.findViewById(R.id.button_confirm);

            // 设置默认值
            if (editTextContent != null) {
                // The content, size and orientation are prefilled so that confirming without
                // changes leaves the layer the same.
                editTextContent.setText(textLayer.content);
            }
            if (seekBarTextSize != null) {
                seekBarTextSize.setProgress(textLayer.textSize);
            }
            if (textSizeValue != null) {
                textSizeValue.setText(String.valueOf(textLayer.textSize));
            }
            if (radioHorizontal != null) {
                radioHorizontal.setChecked(!textLayer.isVertical);
            }
            if (radioVertical != null) {
                radioVertical.setChecked(textLayer.isVertical);
            }

            // 设置颜色选择相关变量
            final int[] selectedColor = {textLayer.color};

            // 设置颜色选择按钮监听器
            int[] colorButtonIds = {R.id.color_white, R.id.color_black, R.id.color_red, R.id.color_green, R.id.color_blue, R.id.color_yellow, R.id.color_orange, R.id.color_purple, R.id.color_gray};
            // Same parallel arrays as in the add dialog; the starting selection is the layer's own
            // color, not white.
            int[] colorValues = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.rgb(255, 165, 0), Color.rgb(128, 0, 128), Color.GRAY};

            View.OnClickListener colorClickListener = v -> {
                // 记录选中的颜色
                selectedColor[0] = (int) v.getTag();

                // 高亮显示选中的颜色
                for (int i = 0; i < colorButtonIds.length; i++) {
                    Button colorButton = dialogView.findViewById(colorButtonIds[i]);
                    if (v.getId() == colorButtonIds[i]) {
                        colorButton.setBackgroundColor(Color.LTGRAY);
                    } else {
                        colorButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            };

            // 绑定颜色按钮点击事件并高亮显示当前颜色
            for (int i = 0; i < colorButtonIds.length; i++) {
                Button colorButton = dialogView.findViewById(colorButtonIds[i]);
                colorButton.setTag(colorValues[i]);
                colorButton.setOnClickListener(colorClickListener);
                // 高亮显示当前颜色
                if (colorValues[i] == textLayer.color) {
                    // Only the button whose value equals the layer's color is shaded. A color
                    // outside this palette shades none, but it is still kept unless another color
                    // is picked.
                    colorButton.setBackgroundColor(Color.LTGRAY);
                }
            }

            // 设置字号滑动条监听器
            if (seekBarTextSize != null) {
                seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // 确保最小字号为10
                        int textSize = progress < 10 ? 10 : progress;
                        if (textSizeValue != null) {
                            textSizeValue.setText(String.valueOf(textSize));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            // 设置取消按钮
            if (buttonCancel != null) {
                buttonCancel.setOnClickListener(v -> dialog.dismiss());
            }

            // 设置确认按钮
            if (buttonConfirm != null) {
                buttonConfirm.setOnClickListener(v -> {
                    // Clearing the text is rejected, so an edited layer always keeps some content.
                    String content = editTextContent != null ? editTextContent.getText().toString().trim() : "";
                    if (content.isEmpty()) {
                        Toast.makeText(PosterActivity.this, "请输入文字内容", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The label holds either the layer's original size or a value clamped to 10 or
                    // more by the listener.
                    int textSize = Integer.parseInt(textSizeValue.getText().toString());
                    boolean isVertical = radioVertical != null ? radioVertical.isChecked() : textLayer.isVertical;

                    // 更新文字图层属性
                    textLayer.content = content;
                    // The position is not recomputed, so the text stays anchored where it was,
                    // even if its size or orientation changes.
                    textLayer.textSize = textSize;
                    textLayer.isVertical = isVertical;
                    textLayer.color = selectedColor[0];

                    // Composition runs in the background; the preview changes once the result is
                    // posted.
                    generatePosterWithLayers();
                    dialog.dismiss();

                    Toast.makeText(PosterActivity.this, "文字已更新", Toast.LENGTH_SHORT).show();
                });
            }

            // 设置长按删除功能
            dialogView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Removal is by identity; if the layer is no longer in the list, nothing is
                    // removed and the poster is still recomposed.
                    textLayers.remove(textLayer);
                    generatePosterWithLayers();
                    dialog.dismiss();

                    Toast.makeText(PosterActivity.this, "文字已删除", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PosterActivity", "打开文字编辑对话框时出错: " + e.getMessage());
            Toast.makeText(this, "打开文字编辑对话框时出错: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 贴纸适配器
     */
    private static class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        /**
         * elements is replaced wholesale by updateElements; selectedElement is the last tapped
         * element, or null if none was tapped.
         */
        private List<ApiService.StickerElement> elements;
        private ApiService.StickerElement selectedElement;

        public StickerAdapter(List<ApiService.StickerElement> elements) {
            this.elements = elements;
        }

        /**
         * notifyDataSetChanged redraws every item, because the new list may differ in length and
         * content.
         */
        public void updateElements(List<ApiService.StickerElement> elements) {
            this.elements = elements;
            notifyDataSetChanged();
        }

        /**
         * Read by the add dialog's confirm button; it stays null until the user taps an item.
         */
        public ApiService.StickerElement getSelectedElement() {
            return selectedElement;
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            // The position always indexes the current list, since getItemCount reports that same
            // list.
            ApiService.StickerElement element = elements.get(position);
            holder.bind(element);
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid instead of throwing.
            return elements != null ? elements.size() : 0;
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView stickerImage;
            private TextView stickerName;

            public StickerViewHolder(@NonNull View itemView) {
                super(itemView);
                stickerImage = itemView.findViewById(R.id.sticker_image);
                stickerName = itemView.findViewById(R.id.sticker_name);
            }

            /**
             * Binding is fully redone on every call, including the click listener and background,
             * because recycled item views may have shown another element.
             */
            public void bind(ApiService.StickerElement element) {
                stickerName.setText(element.name);
                // 使用Glide加载贴纸图片
                if (element.url != null && !element.url.isEmpty()) {
                    // Glide loads the thumbnail asynchronously; the same placeholder shows while
                    // loading and after a failure.
                    Glide.with(itemView.getContext())
                            .load(element.url)
                            .placeholder(R.drawable.ic_image)
                            .error(R.drawable.ic_image)
                            .into(stickerImage);
                } else {
                    stickerImage.setImageResource(R.drawable.ic_image);
                }

                // 设置点击监听器
                itemView.setOnClickListener(v -> {
                    // Tapping records the element and redraws all items, so the previous highlight
                    // is cleared and the new one appears.
                    selectedElement = element;
                    notifyDataSetChanged(); // 刷新列表，更新选中状态
                });

                // 设置选中状态
                if (element == selectedElement) {
                    // The selection is compared by reference, so only the exact object that was
                    // tapped is highlighted.
                    itemView.setBackgroundColor(Color.LTGRAY); // 选中时的背景色
                } else {
                    itemView.setBackgroundColor(Color.TRANSPARENT); // 未选中时的背景色
                }
            }
        }
    }
}
