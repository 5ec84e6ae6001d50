/*
 * Exercises the photo viewer and the photo editor. The viewer pages through the paths it was
 * given, hides its toolbars on a tap, and can share or delete a photo or pass it to the grid or
 * editor screens. The editor applies crop, rotate, annotate, mosaic and undo to the picture it
 * loaded. Gestures are touch sequences from Pics.drag on the image view, and results are read from
 * the bitmap the view shows or from the captured gallery stream. Tests on 100x80 pictures touch at
 * picture pixels directly, which holds because the view is that size, as the mosaic test asserts;
 * the 640x480 test maps through the image matrix instead.
 */
package cn.belvilor.belvilor.tour.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.*;
import androidx.viewpager2.widget.*;
import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.activity.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** PhotoViewerActivity and PhotoEditorActivity: no screen starts the viewer, so both are launched with the extras they read. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PhotoEditingTest {
    /**
     * Cache folder from Pics.fresh holding each test's generated pictures.
     */
    private File dir;

    @Before
    public void setUp() {
        dir = Pics.fresh();
    }

    /**
     * Launches the editor directly; the path in "image_path" is the only extra these tests give
     * it.
     */
    private PhotoEditorActivity editor(File image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("image_path", image.getPath());
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }

    /**
     * Returns the bitmap currently displayed, which reflects every edit applied so far; the cast
     * requires the view to hold a BitmapDrawable.
     */
    private static Bitmap shown(PhotoEditorActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.photo_image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void viewerPagesPhotosTogglesToolbarsDeletesAndOpensTheGrid() throws Exception {
        // Two same-sized pictures of different colours; their file names are what the info text
        // shows.
        File a = Pics.png(dir, "a.png", 90, 60, (x, y) -> Color.RED);
        File b = Pics.png(dir, "b.png", 90, 60, (x, y) -> Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class)
                .putStringArrayListExtra("photo_paths", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())))
                .putExtra("current_position", 1);
        // current_position 1 opens on the second path, so the info text starts at b.png.
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        TextView info = viewer.findViewById(R.id.photo_info_text);
        ViewPager2 pager = viewer.findViewById(R.id.photo_view_pager);
        assertEquals("b.png", info.getText().toString());
        // Switching without smooth scrolling, then idling the looper, lets the page-change
        // callback update the info text.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.png", info.getText().toString());

        // a tap on the photo hides the toolbars
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // ViewPager2's first child is its RecyclerView; the holder at position 0 gives that page's
        // photo view.
        View photo = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_image_view);
        photo.performClick();
        // The close button's visibility is used as the sign that the toolbars were hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.close_button).getVisibility());

        // share offers the shown photo by a content URI that the receiving app may read
        viewer.findViewById(R.id.share_button).performClick();
        // The viewer starts a chooser; the share intent itself travels in the chooser's
        // EXTRA_INTENT extra.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the resolver must give exactly the bytes of a.png, the page
        // shown since the switch to position 0.
        try (InputStream in = viewer.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(a.toPath()), in.readAllBytes());
        }

        // edit option 4 hands the shown photo to the nine-grid screen
        viewer.findViewById(R.id.edit_button).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 of the edit dialog's list is the nine-grid option; items 0 to 3 are covered by
        // the next test.
        shadowOf(options.getListView()).performItemClick(4);
        Intent gridIntent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(a.getPath(), gridIntent.getStringExtra("image_path"));
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, gridIntent).setup().get();
        // The grid screen cuts the path it was given: 90 / 3 = 30 and 60 / 3 = 20 give the
        // per-piece size in its info text.
        assertEquals("已切分为9张，每张约 30x20", Pics.text(grid, R.id.grid_info_text));

        // Deleting removes the shown a.png and moves to the remaining b.png; deleting that last
        // photo closes the viewer.
        viewer.findViewById(R.id.delete_button).performClick();
        assertFalse(a.exists());
        assertEquals("照片已删除", Pics.toast());
        assertEquals("b.png", info.getText().toString());
        viewer.findViewById(R.id.delete_button).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerCropMosaicAnnotateAndRotateOpenTheEditorOnTheShownPhoto() throws Exception {
        File photo = Pics.png(dir, "shown.png", 90, 60, (x, y) -> Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class)
                .putStringArrayListExtra("photo_paths", new ArrayList<>(List.of(photo.getPath())));
        // With a single path and no current_position extra, the viewer shows this photo.
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        // Options 0 to 3 each open the editor, which must load the shown 90x60 picture unchanged.
        for (int option = 0; option < 4; option++) {
            viewer.findViewById(R.id.edit_button).performClick();
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
            // Pics.follow consumes each started intent, so each pass checks only the editor
            // started by its own option.
            Pics.assertSize(90, 60, shown(Pics.follow(viewer, PhotoEditorActivity.class)));
        }
    }

    @Test
    public void aStrokeAfterUndoOrCropGoesOntoTheShownImage() throws Exception {
        // On a white picture, any drawn stroke shows as a non-white pixel.
        PhotoEditorActivity editor = editor(Pics.png(dir, "strokes.png", 100, 80, (x, y) -> Color.WHITE));
        View image = editor.findViewById(R.id.photo_image_view);
        editor.findViewById(R.id.annotate_button).performClick();
        Pics.drag(image, 10, 20, 90, 20);
        // Undo removes the first stroke; the second stroke along y 40 must still reach the image
        // being shown.
        editor.findViewById(R.id.undo_button).performClick();
        Pics.drag(image, 10, 40, 90, 40);
        assertNotEquals(Color.WHITE, shown(editor).getPixel(50, 40));

        editor.findViewById(R.id.crop_button).performClick();
        // A drag from (0, 0) to (60, 60) crops to that region, leaving a smaller shown image.
        Pics.drag(image, 0, 0, 60, 60);
        editor.findViewById(R.id.annotate_button).performClick();
        Pics.drag(image, 10, 10, 50, 10);
        // After the crop, a stroke along y 10 from x 10 to 50 must show at (30, 10) on the cropped
        // image.
        assertNotEquals(Color.WHITE, shown(editor).getPixel(30, 10));
    }

    @Test
    public void onAScaledDownPhotoStrokesAndCropsLandWhereTouched() throws Exception {
        // 640x480 is larger than the view, so the image matrix scales it down, as the width check
        // confirms.
        PhotoEditorActivity editor = editor(Pics.png(dir, "big.png", 640, 480, (x, y) -> Color.WHITE));
        ImageView image = editor.findViewById(R.id.photo_image_view);
        float[] box = {0, 0, 640, 480};
        // Mapping the picture's corners gives the displayed box in view coordinates: box[0],
        // box[1] top-left and box[2], box[3] bottom-right.
        image.getImageMatrix().mapPoints(box);
        assertTrue(box[2] - box[0] < 640);
        // A quarter of the displayed height down maps back to picture row 480 / 4 = 120.
        float quarterY = box[1] + (box[3] - box[1]) / 4;
        editor.findViewById(R.id.annotate_button).performClick();
        Pics.drag(image, box[0] + 10, quarterY, box[2] - 10, quarterY);
        // The stroke runs almost the full displayed width, so picture pixel (480, 120) lies on it
        // only if touches are mapped back through the scaling.
        assertNotEquals(Color.WHITE, shown(editor).getPixel(480, 120));

        // the top-left quarter of what is shown is the top-left quarter of the photo
        editor.findViewById(R.id.crop_button).performClick();
        // A drag from the displayed top-left to the displayed centre must crop half of each
        // dimension, 320x240; the 3-pixel tolerance allows rounding when view points map to
        // picture pixels.
        Pics.drag(image, box[0], box[1], (box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
        assertEquals(320, shown(editor).getWidth(), 3);
        assertEquals(240, shown(editor).getHeight(), 3);
    }

    @Test
    public void editorCropsRotatesAnnotatesUndoesAndSaves() throws Exception {
        PhotoEditorActivity editor = editor(Pics.png(dir, "edit.png", 100, 80, (x, y) -> Color.WHITE));
        View image = editor.findViewById(R.id.photo_image_view);
        List<ByteArrayOutputStream> gallery = Pics.gallery(editor.getContentResolver());

        editor.findViewById(R.id.crop_button).performClick();
        // Down at (10, 10), move to (40, 30), release at (60, 40): the crop runs from the down
        // point to the release point, 60 - 10 = 50 by 40 - 10 = 30.
        Pics.drag(image, 10, 10, 40, 30, 60, 40);
        assertEquals("裁剪完成", Pics.toast());
        Pics.assertSize(50, 30, shown(editor));
        // Rotation swaps the dimensions to 30x50.
        editor.findViewById(R.id.rotate_button).performClick();
        Pics.assertSize(30, 50, shown(editor));

        // each undo goes back one edit: first the rotation, then the crop
        editor.findViewById(R.id.undo_button).performClick();
        Pics.assertSize(50, 30, shown(editor));
        editor.findViewById(R.id.undo_button).performClick();
        Pics.assertSize(100, 80, shown(editor));

        // Blue is chosen before annotating; the check reads the middle of a stroke along y 40.
        editor.findViewById(R.id.color_blue).performClick();
        editor.findViewById(R.id.annotate_button).performClick();
        Pics.drag(image, 10, 40, 50, 40, 90, 40);
        int stroke = shown(editor).getPixel(50, 40);
        assertTrue(Integer.toHexString(stroke), Color.blue(stroke) > 200 && Color.red(stroke) < 60);

        // from Android 10 on the gallery takes the picture without the legacy storage permission
        editor.findViewById(R.id.save_button).performClick();
        assertEquals("图片已保存到相册", Pics.toast());
        // The saved picture is the full 100x80 image with the stroke, since the crop and rotation
        // were undone.
        Bitmap saved = Pics.decode(gallery.get(0));
        Pics.assertSize(100, 80, saved);
        assertTrue(Color.blue(saved.getPixel(50, 40)) > 200 && Color.red(saved.getPixel(50, 40)) < 60);
    }

    @Test
    public void cropKeepsTheSelectionInsideTheImageAndIgnoresATap() throws Exception {
        // Red 2x and green 3y encode each pixel's position, so a crop's first pixel shows where it
        // starts.
        PhotoEditorActivity editor = editor(Pics.png(dir, "crop.png", 100, 80, (x, y) -> Color.rgb(x * 2, y * 3, 0)));
        View image = editor.findViewById(R.id.photo_image_view);

        editor.findViewById(R.id.crop_button).performClick();
        // A tap, down and up at one point, must leave the picture uncropped.
        Pics.drag(image, 30, 30);
        Pics.assertSize(100, 80, shown(editor));

        // a drag from inside to far beyond the bottom-right corner is cut at the image's edges
        editor.findViewById(R.id.crop_button).performClick();
        // From (60, 50), clamping the end to the corner leaves 100 - 60 = 40 by 80 - 50 = 30
        // pixels; the first pixel is source (60, 50), with red 120 and green 150.
        Pics.drag(image, 60, 50, 300, 300, 500, 400);
        Bitmap cropped = shown(editor);
        Pics.assertSize(40, 30, cropped);
        assertEquals(Color.rgb(120, 150, 0), cropped.getPixel(0, 0));

        // the mode is left after each release: a further drag changes nothing
        Pics.drag(image, 0, 0, 10, 10);
        // The picture is still 40x30 after the drag because crop mode was left.
        Pics.assertSize(40, 30, shown(editor));
    }

    @Test
    public void mosaicPixelatesOnlyTheSquareAroundTheTouchClippedAtTheEdge() throws Exception {
        // one-pixel black and white columns: a mosaic block averages them to grey
        PhotoEditorActivity editor = editor(Pics.png(dir, "mosaic.png", 100, 80, (x, y) -> x % 2 == 0 ? Color.BLACK : Color.WHITE));
        View image = editor.findViewById(R.id.photo_image_view);
        // View size equals picture size here, so touch coordinates are picture pixels.
        assertEquals(100 + "x" + 80, image.getWidth() + "x" + image.getHeight());

        editor.findViewById(R.id.mosaic_button).performClick();
        // A tap at (95, 75) applies the mosaic once.
        Pics.drag(image, 95, 75);
        Bitmap mosaic = shown(editor);
        Pics.assertSize(100, 80, mosaic);
        // 10-pixel blocks from x 75: five white and five black columns average to 127, the
        // clipped last block (three white, two black) to 153
        assertEquals(Color.rgb(127, 127, 127), mosaic.getPixel(76, 56));
        assertEquals(Color.rgb(153, 153, 153), mosaic.getPixel(99, 79));
        // outside the 40-pixel square around (95, 75) the columns are untouched
        assertEquals(Color.BLACK, mosaic.getPixel(74, 79));
        assertEquals(Color.WHITE, mosaic.getPixel(99, 54));

        editor.findViewById(R.id.undo_button).performClick();
        // Undo restores the original columns: x 99 is odd, so that column is white again.
        assertEquals(Color.WHITE, shown(editor).getPixel(99, 79));
    }
}
