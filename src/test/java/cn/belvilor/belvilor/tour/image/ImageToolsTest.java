package cn.belvilor.belvilor.tour.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.CameraActivity;
import cn.belvilor.belvilor.tour.activity.DrawingBoardActivity;
import cn.belvilor.belvilor.tour.activity.IdPhotoActivity;
import cn.belvilor.belvilor.tour.activity.ImageCompressionActivity;
import cn.belvilor.belvilor.tour.activity.ImageGridActivity;
import cn.belvilor.belvilor.tour.activity.ImageProcessingActivity;
import cn.belvilor.belvilor.tour.activity.PhotoPrintActivity;
import cn.belvilor.belvilor.tour.activity.PosterActivity;
import cn.belvilor.belvilor.tour.activity.QrCodeActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;
import cn.belvilor.belvilor.tour.activity.VideoEditActivity;
import cn.belvilor.belvilor.tour.activity.WallpaperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Random;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {
    private File dir;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
        Pics.retrofitOnMainThread();
        dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static ImageProcessingActivity imageProcessing() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_image_process).performClick();
        return follow(toolbox, ImageProcessingActivity.class);
    }

    /** Opens a tool from the image-processing page. */
    private static <T extends Activity> T open(int buttonId, Class<T> cls) {
        ImageProcessingActivity page = imageProcessing();
        page.findViewById(buttonId).performClick();
        return follow(page, cls);
    }

    @Test
    public void imageProcessingButtonsOpenTheirScreens() {
        ImageProcessingActivity page = imageProcessing();
        int[] ids = {R.id.drawing_board_button, R.id.id_photo_button, R.id.image_compression_button,
                R.id.image_grid_button, R.id.photo_print_button, R.id.poster_button, R.id.qr_code_button,
                R.id.video_edit_button, R.id.wallpaper_button};
        Class<?>[] screens = {DrawingBoardActivity.class, IdPhotoActivity.class, ImageCompressionActivity.class,
                ImageGridActivity.class, PhotoPrintActivity.class, PosterActivity.class, QrCodeActivity.class,
                VideoEditActivity.class, WallpaperActivity.class};
        for (int i = 0; i < ids.length; i++) {
            page.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void gridCutsThePickedImageIntoNineSavedPiecesThatCoverIt() throws Exception {
        ImageGridActivity grid = open(R.id.image_grid_button, ImageGridActivity.class);
        List<ByteArrayOutputStream> gallery = Pics.gallery(grid.getContentResolver());
        grid.findViewById(R.id.save_grid_button).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

        // 100x77 does not divide by 3: the pieces must still tile the image exactly
        grid.findViewById(R.id.select_image_button).performClick();
        Pics.pick(grid, Pics.png(dir, "grid.png", 100, 77, (x, y) -> Color.rgb(x * 2, y * 3, 0)));
        grid.findViewById(R.id.save_grid_button).performClick();
        assertEquals("九张图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(9, ((LinearLayout) grid.findViewById(R.id.grid_container)).getChildCount() * 3);

        int[] widths = new int[3];
        int[] heights = new int[3];
        for (int i = 0; i < 9; i++) {
            Bitmap piece = Pics.decode(gallery.get(i));
            assertNotNull("piece " + i, piece);
            if (i / 3 == 0) widths[i % 3] = piece.getWidth();
            if (i % 3 == 0) heights[i / 3] = piece.getHeight();
            assertEquals(widths[i % 3], piece.getWidth());
            assertEquals(heights[i / 3], piece.getHeight());
        }
        assertEquals(100, widths[0] + widths[1] + widths[2]);
        assertEquals(77, heights[0] + heights[1] + heights[2]);
        assertEquals(0, gallery.get(9).size());
        // the last piece holds the image's bottom-right corner
        int corner = Pics.decode(gallery.get(8)).getPixel(widths[2] - 1, heights[2] - 1);
        assertTrue(Math.abs(Color.red(corner) - 198) < 12 && Math.abs(Color.green(corner) - 228) < 12);
    }

    @Test
    public void idPhotoIsCutToTheChosenSizeOnTheChosenBackground() throws Exception {
        IdPhotoActivity page = open(R.id.id_photo_button, IdPhotoActivity.class);
        List<ByteArrayOutputStream> gallery = Pics.gallery(page.getContentResolver());
        page.findViewById(R.id.generate_button).performClick();
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());

        // a wide picture in three vertical bands: the two-inch frame is taller, so the sides are cut off
        page.findViewById(R.id.select_image_button).performClick();
        Pics.pick(page, Pics.png(dir, "face.png", 400, 200, (x, y) -> x < 120 ? Color.RED : x < 280 ? Color.GREEN : Color.BLUE));
        ((RadioButton) page.findViewById(R.id.size_two_inch)).setChecked(true);
        ((RadioButton) page.findViewById(R.id.background_blue)).setChecked(true);
        page.findViewById(R.id.generate_button).performClick();
        page.findViewById(R.id.save_button).performClick();
        assertEquals("证件照已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals("二寸 413x579", ((TextView) page.findViewById(R.id.id_photo_info_text)).getText().toString());

        Bitmap saved = Pics.decode(gallery.get(0));
        Pics.assertSize(413, 579, saved);
        for (int x : new int[] {2, 206, 410}) {
            int c = saved.getPixel(x, 289);
            assertTrue(Integer.toHexString(c), Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60);
        }
    }

    @Test
    public void compressionAtALowerQualityGivesASmallerFile() throws Exception {
        ImageCompressionActivity page = open(R.id.image_compression_button, ImageCompressionActivity.class);
        List<ByteArrayOutputStream> gallery = Pics.gallery(page.getContentResolver());
        page.findViewById(R.id.compress_button).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

        Random noise = new Random(7);
        page.findViewById(R.id.select_image_button).performClick();
        Pics.pick(page, Pics.png(dir, "noise.png", 160, 120, (x, y) -> Color.rgb(noise.nextInt(256), x, y)));
        assertTrue(((TextView) page.findViewById(R.id.original_size_text)).getText().toString().startsWith("原始大小: "));

        SeekBar quality = page.findViewById(R.id.quality_seekbar);
        assertEquals(80, quality.getProgress());
        for (int q : new int[] {95, 10}) {
            quality.setProgress(q);
            page.findViewById(R.id.compress_button).performClick();
            page.findViewById(R.id.save_button).performClick();
            assertEquals("压缩图片已保存到相册", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("压缩质量: 10", ((TextView) page.findViewById(R.id.quality_text)).getText().toString());
        int high = gallery.get(0).size();
        int low = gallery.get(1).size();
        assertTrue(high + " > " + low, low > 0 && low < high);
        Pics.assertSize(160, 120, Pics.decode(gallery.get(1)));
        assertTrue(((TextView) page.findViewById(R.id.compressed_size_text)).getText().toString().startsWith("压缩后大小: "));
    }

    @Test
    public void cameraPhotoIsShownAndSaved() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_camera).performClick();
        CameraActivity camera = follow(toolbox, CameraActivity.class);
        List<ByteArrayOutputStream> gallery = Pics.gallery(camera.getContentResolver());

        camera.findViewById(R.id.take_photo_button).performClick();
        Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("照片已保存到相册", ShadowToast.getTextOfLatestToast());
        ImageView preview = camera.findViewById(R.id.photo_preview);
        Pics.assertSize(64, 48, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        Pics.assertSize(64, 48, Pics.decode(gallery.get(0)));

        camera.findViewById(R.id.take_photo_button).performClick();
        request = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("已取消拍照", ShadowToast.getTextOfLatestToast());
    }
}
