/*
 * Drives the drawing board screen with real touch events and its buttons, and checks each result
 * by reading pixels of the canvas bitmap. The canvas is opened from the toolbox the way the app
 * opens it. The saved image is caught from the content resolver and decoded again.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.DrawingBoardActivity;
import cn.belvilor.belvilor.tour.view.DrawingView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingBoardTest extends Screens {
    private DrawingBoardActivity a;
    private DrawingView canvas;

    @Before
    public void setUp() {
        a = open(R.id.tool_drawing_board, DrawingBoardActivity.class).get();
        // Runs the work queued on the main looper during creation before the canvas is looked up,
        // so its size is already set.
        shadowOf(Looper.getMainLooper()).idle();
        canvas = a.findViewById(R.id.drawing_canvas);
    }

    /**
     * One stroke: down at the start, one move at the midpoint, then up at the end, with event
     * times of 0, 10 and 20 ms.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void click(int id, String toast) {
        a.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawEraseClearAndSave() {
        assertTrue(canvas.getWidth() > 100 && canvas.getHeight() > 100);
        drag(20, 50, 100, 50);
        assertEquals(Color.BLACK, canvas.getBitmap().getPixel(60, 50));
        assertEquals(Color.WHITE, canvas.getBitmap().getPixel(60, 20)); // an 8 px brush

        click(R.id.eraser_button, "已选择橡皮擦");
        // A vertical eraser stroke at x 60 crosses the black line at (60, 50). Only that spot
        // turns white, while (30, 50) keeps its ink.
        drag(60, 35, 60, 65);
        assertEquals(Color.WHITE, canvas.getBitmap().getPixel(60, 50));
        assertEquals(Color.BLACK, canvas.getBitmap().getPixel(30, 50));

        click(R.id.brush_button, "已选择画笔");
        drag(20, 80, 100, 80);
        assertEquals(Color.BLACK, canvas.getBitmap().getPixel(60, 80));

        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // With insert ids starting at 1, the save lands on the external images URI ending in 1,
        // and the stream registered for that URI collects the bytes written.
        resolver.setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        click(R.id.save_button, "绘画已保存到相册");
        Bitmap inGallery = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(canvas.getWidth(), inGallery.getWidth());
        // Only a low red channel is required rather than exact black, so changes that encoding
        // makes to the pixel do not fail the check.
        assertTrue(Color.red(inGallery.getPixel(60, 80)) < 64);

        click(R.id.clear_button, "画布已清空");
        assertEquals(Color.WHITE, canvas.getBitmap().getPixel(60, 80));
        assertEquals(Color.WHITE, canvas.getBitmap().getPixel(30, 50));
    }
}
