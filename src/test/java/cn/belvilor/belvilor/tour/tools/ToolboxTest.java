/*
 * Walks from the index screen to the toolbox and checks that every tool button starts the expected
 * activity. Buttons declared in the layout are found by id, and the image tools built in code are
 * found by their label. Each click's intent is taken from the toolbox's queue of started
 * activities and its class compared.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest extends Screens {
    @Test
    public void everyButtonOpensItsScreen() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.toolbox_button).performClick();
        Intent toToolbox = shadowOf(index).getNextStartedActivity();
        assertEquals(ToolboxActivity.class.getName(), toToolbox.getComponent().getClassName());
        // The toolbox is built from the very intent the index screen fired, as the app would
        // receive it.
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class, toToolbox).setup().get();

        // Eighteen layout buttons, each paired with the activity its click must start.
        Object[][] fixed = {
                {R.id.tool_image_process, ImageProcessingActivity.class}, {R.id.tool_accounting, AccountingActivity.class},
                {R.id.tool_calendar, CalendarActivity.class}, {R.id.tool_drawing_board, DrawingBoardActivity.class},
                {R.id.tool_poster, PosterActivity.class}, {R.id.tool_photo_print, PhotoPrintActivity.class},
                {R.id.tool_delivery_query, DeliveryQueryActivity.class}, {R.id.tool_audio_recorder, AudioRecorderActivity.class},
                {R.id.tool_file_transfer, FileTransferActivity.class}, {R.id.tool_cloud_storage, CloudStorageListActivity.class},
                {R.id.tool_camera, CameraActivity.class}, {R.id.tool_clipboard, ClipboardActivity.class},
                {R.id.tool_belvilor_hanwen, BelvilorHanwenActivity.class}, {R.id.tool_mirror_site, MirrorSiteActivity.class},
                {R.id.tool_calculator, CalculatorActivity.class}, {R.id.tool_compass, CompassActivity.class},
                {R.id.tool_radio, RadioActivity.class}, {R.id.tool_diary, DiaryActivity.class}};
        for (Object[] f : fixed) {
            click(toolbox, toolbox.findViewById((Integer) f[0]), (Class<?>) f[1]);
        }
        // Six image tools whose buttons exist only in code, matched by their label text.
        Object[][] built = {
                {"证件照制作", IdPhotoActivity.class}, {"视频编辑", VideoEditActivity.class},
                {"图片压缩", ImageCompressionActivity.class}, {"二维码生成", QrCodeActivity.class},
                {"九宫格图片", ImageGridActivity.class}, {"壁纸", WallpaperActivity.class}};
        // Each click() removes the next started intent from the queue. A button that starts
        // nothing therefore fails with "nothing started" rather than matching an earlier intent.
        for (Object[] b : built) {
            click(toolbox, imageToolButton(toolbox, (String) b[0]), (Class<?>) b[1]);
        }
        // the login check always passes: no "请先登录" toast
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
