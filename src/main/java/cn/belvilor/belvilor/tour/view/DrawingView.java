/*
 * A finger-drawn sketch surface: while the finger is down, points gather in one Path that is drawn
 * live over an off-screen bitmap. When the finger lifts, the stroke is painted into that bitmap
 * and the path is emptied. The bitmap is made white whenever the view is sized. The eraser is the
 * same kind of stroke in white and wider, so it paints over marks rather than removing pixels.
 * Brush and eraser share one Paint, so switching mode also changes a stroke still in progress.
 */
package cn.belvilor.belvilor.tour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 电子画板画布：手指拖动画线，画笔为黑色，橡皮擦用背景白色覆盖
 */
public class DrawingView extends View {
    private static final float BRUSH_WIDTH = 8f;
    private static final float ERASER_WIDTH = 40f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setBrushMode();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is created again on every size change, so earlier strokes are lost. Math.max
        // keeps it at least 1x1, because createBitmap rejects a zero width or height.
        canvasBitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        drawCanvas.drawColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvasBitmap != null) {
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            // A stroke is committed into the bitmap only here. Before the first sizing drawCanvas
            // is null and the stroke is dropped, though the path is still reset.
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (drawCanvas != null) {
                    drawCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
            default:
                // Other actions are not consumed and skip the invalidate below.
                return false;
        }
        invalidate();
        return true;
    }

    public void setBrushMode() {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(BRUSH_WIDTH);
    }

    public void setEraserMode() {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ERASER_WIDTH);
    }

    public void clearCanvas() {
        path.reset();
        if (drawCanvas != null) {
            drawCanvas.drawColor(Color.WHITE);
        }
        invalidate();
    }

    /** The drawing so far; before the view is laid out, a blank white bitmap of 1x1. */
    public Bitmap getBitmap() {
        if (canvasBitmap == null) {
            // This also sets drawCanvas, so strokes after this call land in the bitmap returned
            // here.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
        return canvasBitmap;
    }
}
