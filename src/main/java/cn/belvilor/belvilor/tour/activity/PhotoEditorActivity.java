/*
 * Loads an image file named by the launching intent and lets the user crop, pixelate, draw on,
 * rotate, undo and save it. Three toggle buttons choose at most one touch mode, and the image
 * view's touch listener sends each event to that mode's handler. Each handler maps view
 * coordinates to bitmap pixels with the fit-and-centre offset and scale from
 * calculateImagePosition. Edits replace or draw into currentBitmap, which is then set back on the
 * view, and most edits first push a copy onto a ten-entry undo stack. Saving writes a JPEG through
 * the media store and first asks for the legacy write permission on older systems.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.OutputStream;
import java.util.Stack;

import cn.belvilor.belvilor.tour.R;

public class PhotoEditorActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so a
     * granted permission resumes the pending save.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    private ImageView photoImageView;

    private String imagePath;
    /**
     * Decoded file exactly as loaded; edits never draw into it, because they work on
     * currentBitmap, which starts as a mutable copy of it.
     */
    private Bitmap originalBitmap;
    /**
     * Working image shown in the view; every edit either replaces this reference or draws into the
     * bitmap it points to.
     */
    private Bitmap currentBitmap;
    /**
     * Crop preview layer the same size as currentBitmap, made on each crop DOWN and recycled and
     * nulled by resetModes.
     */
    private Bitmap overlayBitmap;
    /**
     * Running rotation kept modulo 360, so four presses give 90, 180, 270 and then 0 again.
     */
    private int rotationAngle = 0;
    /**
     * At most one of the three mode flags is true, because each toggle calls resetModes before
     * setting its own flag.
     */
    private boolean isCropMode = false;
    private boolean isMosaicMode = false;
    private boolean isAnnotateMode = false;

    // 触摸记录
    private float startX, startY, endX, endY;
    /**
     * True only between a crop DOWN and its UP; crop MOVE and UP events are ignored while it is
     * false.
     */
    private boolean isCropping = false;
    /**
     * Half the side of the square pixelated around a touch point, so a touch away from the edges
     * covers 40 by 40 bitmap pixels.
     */
    private int mosaicSize = 20;
    /**
     * Colour picked by the swatches; initPaint reads it when it creates the brush.
     */
    private int currentColor = Color.RED;
    private Paint paint; // 用于标注的画笔
    private Paint cropPaint; // 用于裁剪覆盖层的画笔
    private Path path; // 用于标注的路径
    private Rect cropRect;
    /**
     * Bound to currentBitmap on each annotation DOWN and used for that stroke's MOVE events.
     */
    private Canvas currentCanvas; // 当前画布
    private Canvas overlayCanvas;

    private Button cropButton, mosaicButton, annotateButton, rotateButton, saveButton, undoButton;
    private SeekBar brushSizeSeekBar;
    private TextView brushSizeText;

    /**
     * Snapshots of earlier working bitmaps, newest on top; saveToUndoStack keeps at most ten by
     * evicting the bottom entry.
     */
    private Stack<Bitmap> undoStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);

        // Views must be found first, because loadImage sets the image on photoImageView and
        // initPaint reads the seek bar's progress for the stroke width.
        initViews();
        setupClickListeners();
        loadImage();
        initPaint();
        initCropPaint();
    }

    private void initViews() {
        photoImageView = findViewById(R.id.photo_image_view);
        cropButton = findViewById(R.id.crop_button);
        mosaicButton = findViewById(R.id.mosaic_button);
        annotateButton = findViewById(R.id.annotate_button);
        rotateButton = findViewById(R.id.rotate_button);
        saveButton = findViewById(R.id.save_button);
        undoButton = findViewById(R.id.undo_button);
        brushSizeSeekBar = findViewById(R.id.brush_size_seekbar);
        brushSizeText = findViewById(R.id.brush_size_text);

        // Brush sizes run from 0 to 100; the default of 20 also becomes the first stroke width
        // once initPaint runs.
        brushSizeSeekBar.setMax(100);
        brushSizeSeekBar.setProgress(20);
        brushSizeText.setText("画笔大小: " + brushSizeSeekBar.getProgress());

        // The listener is attached after setProgress, so that first setProgress call does not
        // reach it; the null check on paint covers changes made before initPaint.
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSizeText.setText("画笔大小: " + progress);
                if (paint != null) {
                    // Strokes are drawn on a canvas over the bitmap, so this width is in bitmap
                    // pixels, and on a scaled-down bitmap the line looks thinner on screen.
                    paint.setStrokeWidth(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private void setupClickListeners() {
        cropButton.setOnClickListener(v -> toggleCropMode());
        mosaicButton.setOnClickListener(v -> toggleMosaicMode());
        annotateButton.setOnClickListener(v -> toggleAnnotateMode());
        rotateButton.setOnClickListener(v -> rotateImage());
        saveButton.setOnClickListener(v -> saveImage());
        undoButton.setOnClickListener(v -> undoChanges());

        // Each swatch updates both currentColor and the live brush, so the choice holds for later
        // strokes and for the brush initPaint creates.
        findViewById(R.id.color_red).setOnClickListener(v -> {
            currentColor = Color.RED;
            if (paint != null) paint.setColor(Color.RED);
            Toast.makeText(this, "已选择红色", Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.color_blue).setOnClickListener(v -> {
            currentColor = Color.BLUE;
            if (paint != null) paint.setColor(Color.BLUE);
            Toast.makeText(this, "已选择蓝色", Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.color_green).setOnClickListener(v -> {
            currentColor = Color.GREEN;
            if (paint != null) paint.setColor(Color.GREEN);
            Toast.makeText(this, "已选择绿色", Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.color_black).setOnClickListener(v -> {
            currentColor = Color.BLACK;
            if (paint != null) paint.setColor(Color.BLACK);
            Toast.makeText(this, "已选择黑色", Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.color_white).setOnClickListener(v -> {
            currentColor = Color.WHITE;
            if (paint != null) paint.setColor(Color.WHITE);
            Toast.makeText(this, "已选择白色", Toast.LENGTH_SHORT).show();
        });

        // The listener returns true for every event, even with no mode on, so the view keeps
        // getting the MOVE and UP events that follow a DOWN.
        photoImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isCropMode) {
                    handleCropTouch(event);
                } else if (isMosaicMode) {
                    handleMosaicTouch(event);
                } else if (isAnnotateMode) {
                    handleAnnotateTouch(event);
                }
                return true;
            }
        });
    }

    private void loadImage() {
        // If the extra is absent or the file cannot be decoded, currentBitmap stays null; the
        // touch handlers, rotate and crop then return early, and save shows its toast.
        imagePath = getIntent().getStringExtra("image_path");
        if (imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds off and no sample size set, the file is decoded at full
            // resolution.
            options.inJustDecodeBounds = false;

            originalBitmap = BitmapFactory.decodeFile(imagePath, options);
            if (originalBitmap != null) {
                // The copy is mutable ARGB_8888, which the annotation canvas needs; the decoded
                // bitmap itself may be immutable.
                currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                photoImageView.setImageBitmap(currentBitmap);
                // The first snapshot is the loaded image, so the user can undo back to it.
                saveToUndoStack();
            }
        }
    }
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(currentColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushSizeSeekBar.getProgress());
        // One path is reused for every stroke; handleAnnotateTouch resets it on UP.
        path = new Path();
    }

    private void initCropPaint() {
        cropPaint = new Paint();
        cropPaint.setColor(Color.WHITE);
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setStrokeWidth(3);
        // Sets a plain solid stroke with no dash or other path effect.
        cropPaint.setPathEffect(null);
    }

    /**
     * The previous state is read before resetModes clears it. Example: with crop on, pressing
     * mosaic reads false, resetModes turns crop off, and mosaic turns on; pressing mosaic again
     * reads true and leaves every mode off.
     */
    private void toggleCropMode() {
        boolean wasCropMode = isCropMode;
        resetModes();
        isCropMode = !wasCropMode;
        if (isCropMode) {
            cropButton.setBackgroundColor(Color.GRAY);
            Toast.makeText(this, "进入裁剪模式，拖动选择裁剪区域", Toast.LENGTH_SHORT).show();
        } else {
            cropButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void toggleMosaicMode() {
        boolean wasMosaicMode = isMosaicMode;
        resetModes();
        isMosaicMode = !wasMosaicMode;
        if (isMosaicMode) {
            mosaicButton.setBackgroundColor(Color.GRAY);
            Toast.makeText(this, "进入马赛克模式，在图片上拖动添加马赛克", Toast.LENGTH_SHORT).show();
        } else {
            mosaicButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void toggleAnnotateMode() {
        boolean wasAnnotateMode = isAnnotateMode;
        resetModes();
        isAnnotateMode = !wasAnnotateMode;
        if (isAnnotateMode) {
            annotateButton.setBackgroundColor(Color.GRAY);
            Toast.makeText(this, "进入标注模式，在图片上绘制", Toast.LENGTH_SHORT).show();
        } else {
            annotateButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Besides clearing the flags and button highlights, this drops the crop overlay and shows
     * currentBitmap again, replacing the combined preview that a crop drag put on the view.
     */
    private void resetModes() {
        isCropMode = false;
        isMosaicMode = false;
        isAnnotateMode = false;
        isCropping = false;
        cropButton.setBackgroundColor(Color.TRANSPARENT);
        mosaicButton.setBackgroundColor(Color.TRANSPARENT);
        annotateButton.setBackgroundColor(Color.TRANSPARENT);
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
            overlayCanvas = null;
        }
        photoImageView.setImageBitmap(currentBitmap);
    }

    private void handleCropTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                isCropping = true;
                if (currentBitmap != null) {
                    // The overlay is sized to the bitmap, not the view, so the frame is drawn in
                    // bitmap pixel coordinates.
                    overlayBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    overlayCanvas = new Canvas(overlayBitmap);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isCropping) {
                    endX = event.getX();
                    endY = event.getY();
                    drawCropOverlay();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isCropping) {
                    endX = event.getX();
                    endY = event.getY();
                    performCrop();
                    isCropping = false;
                }
                break;
        }
    }

    /**
     * Each move redraws the preview: the drag rectangle is mapped into bitmap pixels and drawn on
     * the overlay, and the overlay is composited over a new bitmap so currentBitmap is never drawn
     * into.
     */
    private void drawCropOverlay() {
        if (overlayBitmap == null || overlayCanvas == null) return;
        // The mask is partly transparent, so without clearing, each move would darken the image
        // further on top of the previous frame.
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float[] imagePosition = calculateImagePosition();
        // Same fit scale as calculateImagePosition. Example: a 1080 by 1920 view and a 4000 by
        // 3000 bitmap give min(0.27, 0.64) = 0.27.
        float scale = Math.min((float) photoImageView.getWidth() / currentBitmap.getWidth(),
                (float) photoImageView.getHeight() / currentBitmap.getHeight());
        RectF cropRectF = new RectF(
                (Math.min(startX, endX) - imagePosition[0]) / scale,
                (Math.min(startY, endY) - imagePosition[1]) / scale,
                (Math.max(startX, endX) - imagePosition[0]) / scale,
                (Math.max(startY, endY) - imagePosition[1]) / scale
        );
        Paint overlayPaint = new Paint();
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setStyle(Paint.Style.STROKE);
        overlayPaint.setStrokeWidth(3);
        Paint maskPaint = new Paint();
        maskPaint.setColor(Color.argb(100, 0, 0, 0));
        maskPaint.setStyle(Paint.Style.FILL);
        // The dim mask covers the whole overlay, inside the frame as well as outside, and the
        // white frame is drawn on top of it.
        overlayCanvas.drawRect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), maskPaint);
        overlayCanvas.drawRect(cropRectF, overlayPaint);
        // A new combined bitmap is allocated on every MOVE; it lives only as the view's image
        // until resetModes shows currentBitmap again.
        Bitmap combined = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas combinedCanvas = new Canvas(combined);
        combinedCanvas.drawBitmap(currentBitmap, 0, 0, null);
        combinedCanvas.drawBitmap(overlayBitmap, 0, 0, null);
        photoImageView.setImageBitmap(combined);
    }

    /**
     * Touch points are mapped from the view to the bitmap's pixel coordinates and clamped to its
     * own width and height. The mode is left after every release, whether or not a crop happened.
     */
    private void performCrop() {
        if (currentBitmap == null) return;
        float[] imagePosition = calculateImagePosition();
        int imageWidth = currentBitmap.getWidth();
        int imageHeight = currentBitmap.getHeight();
        float scale = Math.min((float) photoImageView.getWidth() / imageWidth,
                (float) photoImageView.getHeight() / imageHeight);
        // Example: a 1000 by 1000 view and a 2000 by 1000 bitmap give scale 0.5 and offsets (0,
        // 250); a drag from (100, 300) to (500, 700) maps to left 200, top 100, right 1000, bottom
        // 900.
        int left = (int) ((Math.min(startX, endX) - imagePosition[0]) / scale);
        int top = (int) ((Math.min(startY, endY) - imagePosition[1]) / scale);
        int right = (int) ((Math.max(startX, endX) - imagePosition[0]) / scale);
        int bottom = (int) ((Math.max(startY, endY) - imagePosition[1]) / scale);
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(imageWidth, right);
        bottom = Math.min(imageHeight, bottom);
        // A zero-area selection, or one wholly outside the image after clamping, skips both the
        // snapshot and the crop.
        if (right > left && bottom > top) {
            saveToUndoStack();
            currentBitmap = Bitmap.createBitmap(currentBitmap, left, top, right - left, bottom - top);
            photoImageView.setImageBitmap(currentBitmap);
            Toast.makeText(this, "裁剪完成", Toast.LENGTH_SHORT).show();
        }
        resetModes();
    }

    /**
     * Returns the displayed image's left, top, right and bottom in view coordinates, assuming it
     * is scaled to fit and centred. Example: a 1000 by 1000 view and a 2000 by 1000 bitmap give
     * {0, 250, 1000, 750}. With no bitmap, all four values are 0.
     */
    private float[] calculateImagePosition() {
        float[] position = new float[4];
        if (currentBitmap != null) {
            int viewWidth = photoImageView.getWidth();
            int viewHeight = photoImageView.getHeight();
            int imageWidth = currentBitmap.getWidth();
            int imageHeight = currentBitmap.getHeight();
            float scaleX = (float) viewWidth / imageWidth;
            float scaleY = (float) viewHeight / imageHeight;
            float scale = Math.min(scaleX, scaleY);
            int scaledWidth = (int) (imageWidth * scale);
            int scaledHeight = (int) (imageHeight * scale);
            float dx = (viewWidth - scaledWidth) / 2f;
            float dy = (viewHeight - scaledHeight) / 2f;

            position[0] = dx;
            position[1] = dy;
            position[2] = dx + scaledWidth;
            position[3] = dy + scaledHeight;
        }
        return position;
    }

    private void handleMosaicTouch(MotionEvent event) {
        if (currentBitmap == null) return;
        float[] imagePosition = calculateImagePosition();
        float x = event.getX();
        float y = event.getY();

        // A snapshot of the state before this touch is pushed on every DOWN and MOVE event,
        // including touches outside the image, so one drag can fill all ten undo slots.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            saveToUndoStack();
        }

        // Touches on the empty bands beside or above the fitted image are ignored, though their
        // snapshots were already pushed.
        if (x >= imagePosition[0] && x <= imagePosition[2] &&
                y >= imagePosition[1] && y <= imagePosition[3]) {
            // This inline expression equals (x minus the left offset) divided by the fit scale.
            // Example: with scale 0.5 and offset 0, a touch at x = 300 maps to bitmap column 600.
            int bitmapX = (int) ((x - (photoImageView.getWidth() -
                    (int) (currentBitmap.getWidth() * Math.min((float) photoImageView.getWidth() / currentBitmap.getWidth(),
                            (float) photoImageView.getHeight() / currentBitmap.getHeight()))) / 2) /
                    Math.min((float) photoImageView.getWidth() / currentBitmap.getWidth(),
                            (float) photoImageView.getHeight() / currentBitmap.getHeight()));
            int bitmapY = (int) ((y - (photoImageView.getHeight() -
                    (int) (currentBitmap.getHeight() * Math.min((float) photoImageView.getWidth() / currentBitmap.getWidth(),
                            (float) photoImageView.getHeight() / currentBitmap.getHeight()))) / 2) /
                    Math.min((float) photoImageView.getWidth() / currentBitmap.getWidth(),
                            (float) photoImageView.getHeight() / currentBitmap.getHeight()));

            applyMosaic(bitmapX, bitmapY);
        }

    }

    /**
     * Clamps a square of mosaicSize on each side of the centre to the bitmap, pixelates that
     * region on a fresh mutable copy, and swaps the copy in as the working bitmap.
     */
    private void applyMosaic(int centerX, int centerY) {
        if (currentBitmap == null) return;

        Bitmap mutableBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        int startX = Math.max(0, centerX - mosaicSize);
        int startY = Math.max(0, centerY - mosaicSize);
        int endX = Math.min(currentBitmap.getWidth(), centerX + mosaicSize);
        int endY = Math.min(currentBitmap.getHeight(), centerY + mosaicSize);

        // The region is empty when the clamped centre leaves no pixels, for example a centre to
        // the right of the bitmap by more than mosaicSize.
        if (endX > startX && endY > startY) {
            Bitmap sourceBitmap = Bitmap.createBitmap(currentBitmap, startX, startY,
                    endX - startX, endY - startY);
            // Blocks of 10 pixels, so an unclamped 40 by 40 region becomes 4 by 4 flat squares.
            Bitmap mosaicBitmap = createMosaicBitmap(sourceBitmap, 10);
            canvas.drawBitmap(mosaicBitmap, startX, startY, null);
            mosaicBitmap.recycle();
            sourceBitmap.recycle();

            currentBitmap = mutableBitmap;
            photoImageView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Tiles the bitmap from its top-left corner, and blocks on the right and bottom edges shrink
     * to fit. Example: width 25 with pixelSize 10 gives blocks at x = 0, 10 and 20 with widths 10,
     * 10 and 5.
     */
    private Bitmap createMosaicBitmap(Bitmap original, int pixelSize) {
        int width = original.getWidth();
        int height = original.getHeight();

        Bitmap mosaicBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mosaicBitmap);

        for (int y = 0; y < height; y += pixelSize) {
            for (int x = 0; x < width; x += pixelSize) {
                int blockWidth = Math.min(pixelSize, width - x);
                int blockHeight = Math.min(pixelSize, height - y);

                int avgColor = getAverageColor(original, x, y, blockWidth, blockHeight);

                Paint fillPaint = new Paint();
                fillPaint.setColor(avgColor);
                fillPaint.setStyle(Paint.Style.FILL);

                canvas.drawRect(x, y, x + blockWidth, y + blockHeight, fillPaint);
            }
        }
        return mosaicBitmap;
    }

    /**
     * Returns the unweighted mean of red, green and blue over the block, truncated by integer
     * division. Alpha is dropped, so the result is opaque. An empty block gives black.
     */
    private int getAverageColor(Bitmap bitmap, int startX, int startY, int width, int height) {
        int totalR = 0, totalG = 0, totalB = 0;
        int count = 0;

        for (int x = startX; x < startX + width && x < bitmap.getWidth(); x++) {
            for (int y = startY; y < startY + height && y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                totalR += Color.red(pixel);
                totalG += Color.green(pixel);
                totalB += Color.blue(pixel);
                count++;
            }
        }
        if (count > 0) {
            return Color.rgb(totalR / count, totalG / count, totalB / count);
        }
        return Color.BLACK;
    }

    /**
     * Strokes are drawn straight into the working bitmap, with touch points mapped to its pixel
     * coordinates. One snapshot is taken at DOWN, before the stroke, so undo removes the whole stroke.
     */
    private void handleAnnotateTouch(MotionEvent event) {
        if (currentBitmap == null) return;
        // Touch points are mapped the same way as in performCrop, but not clamped, so strokes that
        // start or run off the image are clipped by the canvas.
        float[] imagePosition = calculateImagePosition();
        float scale = Math.min((float) photoImageView.getWidth() / currentBitmap.getWidth(),
                (float) photoImageView.getHeight() / currentBitmap.getHeight());
        float x = (event.getX() - imagePosition[0]) / scale;
        float y = (event.getY() - imagePosition[1]) / scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                saveToUndoStack();
                // Canvas needs a mutable bitmap. Each stroke gets a canvas on the bitmap shown now,
                // since undo, rotate, crop and mosaic replace it.
                currentCanvas = new Canvas(currentBitmap);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // The whole accumulated path is drawn again on each move, repainting the earlier
                // segments of the stroke in the same place.
                currentCanvas.drawPath(path, paint); // 直接绘制到当前图片
                // The view already holds this same bitmap object, so it only needs a redraw, not a
                // new setImageBitmap call.
                photoImageView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Without this reset the next stroke would redraw the segments of earlier strokes.
                path.reset();
                break;
        }
    }

    /**
     * Rotates the working bitmap 90 degrees clockwise with bilinear filtering into a new bitmap
     * whose width and height are swapped, after saving a snapshot.
     */
    private void rotateImage() {
        if (currentBitmap == null) return;

        saveToUndoStack();
        rotationAngle = (rotationAngle + 90) % 360;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        Bitmap rotatedBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
                currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
        // The old bitmap is recycled only after the rotated copy exists; the undo stack holds its
        // own copy from the snapshot above.
        currentBitmap.recycle();
        currentBitmap = rotatedBitmap;

        photoImageView.setImageBitmap(currentBitmap);
        Toast.makeText(this, "图片已旋转90度", Toast.LENGTH_SHORT).show();
    }

    private void saveToUndoStack() {
        if (currentBitmap != null) {
            // Copies with the same config and mutable, so later strokes can draw on a popped
            // snapshot. Stack extends Vector, so remove(0) evicts the oldest entry; the eleventh
            // push drops the first.
            Bitmap copy = currentBitmap.copy(currentBitmap.getConfig(), true);
            undoStack.push(copy);
            if (undoStack.size() > 10) {
                Bitmap oldBitmap = undoStack.remove(0);
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }
        }
    }

    /**
     * The most recent snapshot becomes the working bitmap and the replaced one is recycled.
     * Nothing is pushed back, so an undo cannot be reversed.
     */
    private void undoChanges() {
        if (!undoStack.isEmpty()) {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = undoStack.pop();
            photoImageView.setImageBitmap(currentBitmap);
            Toast.makeText(this, "已撤销操作", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveImage() {
        if (currentBitmap == null) {
            Toast.makeText(this, "没有可保存的图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only versions before Android 10 need the legacy write permission. If it is missing the
        // save resumes in onRequestPermissionsResult once it is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        } else {
            saveImageToGallery();
        }
    }

    private void saveImageToGallery() {
        try {
            // The millisecond timestamp in the display name keeps repeated saves from sharing a
            // name.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME,
                    "编辑后的图片_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // RELATIVE_PATH exists only from Android 10 on and places the file in a subfolder of
            // Pictures; on older systems the media store picks the location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BelvilorTour");
            }

            // insert creates the gallery entry first; the bytes are written to its output stream
            // next.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // Try-with-resources closes the stream before the catch runs; the catch then
                // deletes the entry so a failed write leaves no gallery item, and rethrows so the
                // outer catch shows the error toast.
                try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
                    if (outputStream != null) {
                        // JPEG at quality 100; a false return from compress is turned into an
                        // IOException so it takes the same delete path.
                        if (!currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                            throw new java.io.IOException("图片写入失败");
                        }
                        Toast.makeText(this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                    }
                } catch (java.io.IOException | RuntimeException e) {
                    getContentResolver().delete(uri, null, null);
                    throw e;
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "保存图片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // grantResults can be empty when the request is interrupted. Only one permission was
            // asked for, so only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageToGallery();
            } else {
                Toast.makeText(this, "需要存储权限才能保存图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the decoded, working and overlay bitmaps and every remaining snapshot, each
        // only if it is present and not already recycled.
        super.onDestroy();

        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }
        while (!undoStack.isEmpty()) {
            Bitmap bitmap = undoStack.pop();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
