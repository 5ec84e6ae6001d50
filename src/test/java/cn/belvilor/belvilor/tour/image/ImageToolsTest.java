/*
 * Drives the toolbox's image tools under Robolectric, reaching each screen by clicking through
 * ToolboxActivity and ImageProcessingActivity and launching whatever intent the click started.
 * Each test gives the screen's picker a picture built by Pics, clicks the screen's buttons, and
 * checks toasts, on-screen text and the bytes the app writes to the gallery. Pics.gallery captures
 * those bytes into streams in insertion order. It is called right after a screen opens, before any
 * save click, so every insert lands in a captured entry. setUp resets app state before each test
 * and keeps the cache folder that holds the generated pictures.
 */
package cn.belvilor.belvilor.tour.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.widget.*;
import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.activity.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Native graphics mode gives real Bitmap pixels, encoding and decoding, which the pixel and
 * file-size assertions rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {
    /**
     * Cache folder returned by Pics.fresh; generated pictures are written here so the pickers can
     * read them back by file URI.
     */
    private File dir;

    @Before
    public void setUp() {
        dir = Pics.fresh();
    }

    /**
     * Reaches the image-processing page the way a user does: it opens the toolbox, clicks the
     * image tool, and launches the started activity, failing if that is not
     * ImageProcessingActivity.
     */
    private static ImageProcessingActivity imageProcessing() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_image_process).performClick();
        return Pics.follow(toolbox, ImageProcessingActivity.class);
    }

    /** Opens a tool from the image-processing page. */
    private static <T extends Activity> T open(int buttonId, Class<T> cls) {
        // Each call builds a fresh toolbox and page, so tools opened this way share no activity
        // instance.
        ImageProcessingActivity page = imageProcessing();
        page.findViewById(buttonId).performClick();
        return Pics.follow(page, cls);
    }

    @Test
    public void imageProcessingButtonsOpenTheirScreens() {
        ImageProcessingActivity page = imageProcessing();
        // ids and screens are parallel arrays: the button at index i must start the class at the
        // same index, so both must keep the same order and length.
        int[] ids = {R.id.drawing_board_button, R.id.id_photo_button, R.id.image_compression_button,
                R.id.image_grid_button, R.id.photo_print_button, R.id.poster_button, R.id.qr_code_button,
                R.id.video_edit_button, R.id.wallpaper_button};
        Class<?>[] screens = {DrawingBoardActivity.class, IdPhotoActivity.class, ImageCompressionActivity.class,
                ImageGridActivity.class, PhotoPrintActivity.class, PosterActivity.class, QrCodeActivity.class,
                VideoEditActivity.class, WallpaperActivity.class};
        for (int i = 0; i < ids.length; i++) {
            page.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked only
            // against the activity that click started.
            assertEquals(screens[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void gridCutsThePickedImageIntoNineSavedPiecesThatCoverIt() throws Exception {
        ImageGridActivity grid = open(R.id.image_grid_button, ImageGridActivity.class);
        List<ByteArrayOutputStream> gallery = Pics.gallery(grid.getContentResolver());
        // Saving before any image is picked must only show the prompt to select a picture first.
        grid.findViewById(R.id.save_grid_button).performClick();
        assertEquals("请先选择图片", Pics.toast());

        // 100x77 does not divide by 3: the pieces must still tile the image exactly
        grid.findViewById(R.id.select_image_button).performClick();
        // Red is twice x and green three times y, so a piece's pixel colour shows where in the
        // source it came from.
        Pics.pick(grid, Pics.png(dir, "grid.png", 100, 77, (x, y) -> Color.rgb(x * 2, y * 3, 0)));
        grid.findViewById(R.id.save_grid_button).performClick();
        assertEquals("九张图片已保存到相册", Pics.toast());
        // The container holds three children, so the product is nine.
        assertEquals(9, ((LinearLayout) grid.findViewById(R.id.grid_container)).getChildCount() * 3);

        int width = 0, height = 0;
        // Entries 0, 1, 2 are read as the top row and 0, 3, 6 as the left column, so the pieces
        // are stored row by row. Their widths must add up to exactly 100 and their heights to 77,
        // so no pixel is lost to integer division.
        for (int i = 0; i < 3; i++) {
            width += Pics.decode(gallery.get(i)).getWidth();
            height += Pics.decode(gallery.get(i * 3)).getHeight();
        }
        assertEquals(100 + "x" + 77, width + "x" + height);
        // Entry 9 stays empty: exactly nine images were inserted.
        assertEquals(0, gallery.get(9).size());
        // the last piece holds the image's bottom-right corner
        Bitmap last = Pics.decode(gallery.get(8));
        int corner = last.getPixel(last.getWidth() - 1, last.getHeight() - 1);
        // The source corner is (99, 76), giving red 99 * 2 = 198 and green 76 * 3 = 228; the
        // tolerance of 12 allows small colour drift in the saved piece.
        assertTrue(Math.abs(Color.red(corner) - 198) < 12 && Math.abs(Color.green(corner) - 228) < 12);
    }

    @Test
    public void idPhotoIsCutToTheChosenSizeOnTheChosenBackground() throws Exception {
        IdPhotoActivity page = open(R.id.id_photo_button, IdPhotoActivity.class);
        List<ByteArrayOutputStream> gallery = Pics.gallery(page.getContentResolver());
        // Generating before a photo is chosen only shows the prompt toast.
        page.findViewById(R.id.generate_button).performClick();
        assertEquals("请先选择照片", Pics.toast());

        // a wide picture in three vertical bands: the two-inch frame is taller, so the sides are cut off
        page.findViewById(R.id.select_image_button).performClick();
        // Red covers x below 120, green 120 to 279, blue 280 up. Scaling the 200-pixel height to
        // 579 multiplies by about 2.9. The 413-pixel-wide frame then covers about 143 source
        // pixels centred on x = 200, roughly 129 to 271, which lies inside the green band.
        Pics.pick(page, Pics.png(dir, "face.png", 400, 200, (x, y) -> x < 120 ? Color.RED : x < 280 ? Color.GREEN : Color.BLUE));
        ((RadioButton) page.findViewById(R.id.size_two_inch)).setChecked(true);
        ((RadioButton) page.findViewById(R.id.background_blue)).setChecked(true);
        page.findViewById(R.id.generate_button).performClick();
        page.findViewById(R.id.save_button).performClick();
        assertEquals("证件照已保存到相册", Pics.toast());
        // The info text names the chosen size with its pixel dimensions.
        assertEquals("二寸 413x579", Pics.text(page, R.id.id_photo_info_text));

        Bitmap saved = Pics.decode(gallery.get(0));
        Pics.assertSize(413, 579, saved);
        // Samples near both edges and the centre of the middle row: all must be green, so neither
        // the red or blue bands nor the blue background show there.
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
        assertEquals("请先选择图片", Pics.toast());

        // A fixed seed makes the noise, and so the file sizes, repeatable; noisy pixels make the
        // chosen quality affect the output size.
        Random noise = new Random(7);
        page.findViewById(R.id.select_image_button).performClick();
        Pics.pick(page, Pics.png(dir, "noise.png", 160, 120, (x, y) -> Color.rgb(noise.nextInt(256), x, y)));

        SeekBar quality = page.findViewById(R.id.quality_seekbar);
        // The quality bar starts at 80.
        assertEquals(80, quality.getProgress());
        // Quality 95 is saved first, into entry 0, and quality 10 second, into entry 1.
        for (int q : new int[] {95, 10}) {
            quality.setProgress(q);
            page.findViewById(R.id.compress_button).performClick();
            page.findViewById(R.id.save_button).performClick();
            assertEquals("压缩图片已保存到相册", Pics.toast());
        }
        // The label follows the last progress value set.
        assertEquals("压缩质量: 10", Pics.text(page, R.id.quality_text));
        int high = gallery.get(0).size();
        int low = gallery.get(1).size();
        // low > 0 also proves the second save wrote bytes.
        assertTrue(high + " > " + low, low > 0 && low < high);
        // Compression keeps the picture's 160x120 size.
        Pics.assertSize(160, 120, Pics.decode(gallery.get(1)));
        assertTrue(Pics.text(page, R.id.compressed_size_text).startsWith("压缩后大小: "));
    }

    @Test
    public void cameraPhotoIsShownAndSaved() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_camera).performClick();
        CameraActivity camera = Pics.follow(toolbox, CameraActivity.class);
        List<ByteArrayOutputStream> gallery = Pics.gallery(camera.getContentResolver());

        camera.findViewById(R.id.take_photo_button).performClick();
        // The take-photo button must start an image-capture request for a result; the shadow hands
        // it back so a result can be delivered.
        Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The result carries a 64x48 green bitmap under the "data" extra, the thumbnail form of a
        // capture result.
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Idling the main looper runs work the activity posted after the result, before the toast
        // and preview are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("照片已保存到相册", Pics.toast());
        ImageView preview = camera.findViewById(R.id.photo_preview);
        Pics.assertSize(64, 48, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        Pics.assertSize(64, 48, Pics.decode(gallery.get(0)));

        camera.findViewById(R.id.take_photo_button).performClick();
        request = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled capture with no data must show the cancellation toast.
        assertEquals("已取消拍照", Pics.toast());

        // a camera that writes the full picture into the gallery entry it was given returns no data
        camera.findViewById(R.id.take_photo_button).performClick();
        request = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The request names a gallery entry in EXTRA_OUTPUT; a one-byte stream registered for it
        // gives the activity something to read when the result arrives with null data.
        Uri target = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(camera.getContentResolver()).registerInputStream(target, new ByteArrayInputStream(new byte[] {1}));
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("照片已保存到相册", Pics.toast());
    }
}
