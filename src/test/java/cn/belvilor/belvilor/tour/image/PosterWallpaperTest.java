/*
 * Covers the poster editor and the wallpaper screens. Both rely on server data and background
 * work, so each step waits with TestSupport.waitFor for the toast or item count that marks it
 * done. The poster tests pick a background, add text and a sticker through dialogs found with
 * dialog(), tap the preview to edit the sticker, save, and decode the gallery stream. The
 * wallpaper tests move through the list, detail and preview screens by their started intents.
 * Toasts are reset before a wait that an earlier identical toast would otherwise end at once.
 */
package cn.belvilor.belvilor.tour.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.*;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.*;
import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.*;
import cn.belvilor.belvilor.tour.network.ApiService;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Native graphics so the composed poster and saved pictures have real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PosterWallpaperTest {

    @Before
    public void setUp() {
        // Resets app state and backend; the returned folder is not kept, and tests take the cache
        // folder directly.
        Pics.fresh();
    }

    /**
     * The most recently shown dialog, cast to AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void posterTakesABackgroundTextAndAServerStickerEditsItAndSaves() throws Exception {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_poster).performClick();
        PosterActivity poster = Pics.follow(toolbox, PosterActivity.class);
        // Gallery entries are captured before any save.
        List<ByteArrayOutputStream> gallery = Pics.gallery(poster.getContentResolver());

        poster.findViewById(R.id.add_text_button).performClick();
        // Adding text before a background is chosen only shows the prompt toast.
        assertEquals("请先选择背景图片", Pics.toast());
        poster.findViewById(R.id.select_image_button).performClick();
        // A uniform 600x800 background; the saved poster later keeps this size.
        Pics.pick(poster, Pics.png(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png", 600, 800, (x, y) -> Color.rgb(40, 80, 120)));
        assertEquals("图片加载成功", Pics.toast());

        poster.findViewById(R.id.add_text_button).performClick();
        AlertDialog textDialog = dialog();
        textDialog.findViewById(R.id.button_confirm).performClick();
        // Confirming with empty text is refused with a toast, and the dialog stays open for the
        // real entry.
        assertEquals("请输入文字内容", Pics.toast());
        ((EditText) textDialog.findViewById(R.id.edit_text_content)).setText("青铜器特展");
        textDialog.findViewById(R.id.color_yellow).performClick();
        textDialog.findViewById(R.id.button_confirm).performClick();
        assertTrue(ShadowToast.showedToast("文字已添加，可以在预览区域拖动调整位置"));
        // Adding text regenerates the poster in the background; the wait ends on the completion
        // toast.
        TestSupport.waitFor(() -> ShadowToast.showedToast("海报生成完成"));

        // the sticker grid is filled from the server's poster elements
        poster.findViewById(R.id.add_sticker_button).performClick();
        AlertDialog stickerDialog = dialog();
        RecyclerView stickers = stickerDialog.findViewById(R.id.sticker_recycler_view);
        // The four stickers arrive from the server asynchronously, so the count is waited for.
        TestSupport.waitFor(() -> stickers.getAdapter().getItemCount() == 4);
        stickerDialog.findViewById(R.id.button_confirm).performClick();
        assertEquals("请选择一个贴纸", Pics.toast());
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition needs.
        stickers.measure(0, 0);
        stickers.layout(0, 0, 600, 600);
        RecyclerView.ViewHolder first = stickers.findViewHolderForAdapterPosition(0);
        assertEquals("青铜纹章", ((TextView) first.itemView.findViewById(R.id.sticker_name)).getText().toString());
        // Clicking the first sticker selects it; both position bars at 0 place it in the top-left
        // corner.
        first.itemView.performClick();
        ((SeekBar) stickerDialog.findViewById(R.id.seek_bar_horizontal_position)).setProgress(0);
        ((SeekBar) stickerDialog.findViewById(R.id.seek_bar_vertical_position)).setProgress(0);
        // Reset so the wait below cannot end on the earlier completion toast.
        ShadowToast.reset();
        stickerDialog.findViewById(R.id.button_confirm).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("海报生成完成"));

        // the sticker (drawn at 200x200 from the server's image) sits in the top-left corner: a tap opens its editor
        Pics.drag(poster.findViewById(R.id.poster_image_view), 50, 50);
        // The tap opens the sticker editor; a dialog other than the picker that has a size bar
        // marks it.
        TestSupport.waitFor(() -> dialog() != stickerDialog && dialog().findViewById(R.id.seek_bar_sticker_size) != null);
        AlertDialog editDialog = dialog();
        assertEquals("100%", Pics.text(editDialog, R.id.sticker_size_value));
        ((SeekBar) editDialog.findViewById(R.id.seek_bar_sticker_size)).setProgress(50);
        // Progress 50 shows as 50%, down from 100% at start.
        assertEquals("50%", Pics.text(editDialog, R.id.sticker_size_value));
        editDialog.findViewById(R.id.button_confirm).performClick();
        assertEquals("贴纸已更新", Pics.toast());
        // Reset again so only a completion toast after the update ends the wait.
        ShadowToast.reset();
        TestSupport.waitFor(() -> ShadowToast.showedToast("海报生成完成"));

        poster.findViewById(R.id.save_poster_button).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("海报已保存到相册"));
        Bitmap saved = Pics.decode(gallery.get(0));
        // The saved poster keeps the background's 600x800 size.
        Pics.assertSize(600, 800, saved);
    }

    @Test
    public void posterIsSavedFromTheLastPickedPictureWithItsText() throws Exception {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_poster).performClick();
        PosterActivity poster = Pics.follow(toolbox, PosterActivity.class);
        List<ByteArrayOutputStream> gallery = Pics.gallery(poster.getContentResolver());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        poster.findViewById(R.id.select_image_button).performClick();
        // First background, red at 640x480, with text added on it before the second pick.
        Pics.pick(poster, Pics.png(dir, "first.png", 640, 480, (x, y) -> Color.RED));
        poster.findViewById(R.id.add_text_button).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text_content)).setText("展");
        dialog().findViewById(R.id.color_yellow).performClick();
        dialog().findViewById(R.id.button_confirm).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("海报生成完成"));

        poster.findViewById(R.id.select_image_button).performClick();
        // A second pick replaces the background; the saved poster must take its 500x500 size and
        // keep the text.
        Pics.pick(poster, Pics.png(dir, "second.png", 500, 500, (x, y) -> Color.BLUE));
        poster.findViewById(R.id.save_poster_button).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("海报已保存到相册"));
        Bitmap saved = Pics.decode(gallery.get(0));
        Pics.assertSize(500, 500, saved);
        // the yellow text is drawn on the blue picture
        int[] pixels = new int[500 * 500];
        saved.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        // The blue background has red 0, so any pixel with red above 150 and blue below 100 must
        // come from the yellow text.
        assertTrue(Arrays.stream(pixels).anyMatch(c -> Color.red(c) > 150 && Color.blue(c) < 100));
    }

    @Test
    public void wallpapersFromTheServerArePagedSetAndSaved() {
        // Starts the image-processing page directly, without the toolbox.
        ImageProcessingActivity page = Robolectric.buildActivity(ImageProcessingActivity.class).setup().get();
        page.findViewById(R.id.wallpaper_button).performClick();
        WallpaperActivity list = Pics.follow(page, WallpaperActivity.class);
        RecyclerView grid = list.findViewById(R.id.wallpaper_recycler_view);
        // The list fills with four wallpapers from the server asynchronously.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        grid.measure(0, 0);
        // A tall layout creates view holders for the items.
        grid.layout(0, 0, 600, 2000);
        // Tapping item 1 opens its detail screen.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wallpaper_image).performClick();
        WallpaperDetailActivity detail = Pics.follow(list, WallpaperDetailActivity.class);

        TextView title = detail.findViewById(R.id.title_text_view);
        TextView author = detail.findViewById(R.id.author_text_view);
        assertEquals("星空展厅", title.getText().toString());
        // Previous moves to item 0; a second press stays there because there is no earlier item.
        detail.findViewById(R.id.prev_button).performClick();
        assertEquals("青铜之光", title.getText().toString());
        detail.findViewById(R.id.prev_button).performClick();
        assertEquals("青铜之光", title.getText().toString());
        // Two presses of next from item 0 reach item 2.
        detail.findViewById(R.id.next_button).performClick();
        detail.findViewById(R.id.next_button).performClick();
        assertEquals("丝路驼影", title.getText().toString());
        assertEquals("作者: 示例作者", author.getText().toString());

        WallpaperManager manager = WallpaperManager.getInstance(detail);

        // Each set action finishes asynchronously; each wait ends on that action's success toast.
        detail.findViewById(R.id.set_home_wallpaper_button).performClick();
        TestSupport.waitFor(() -> "已设置为桌面壁纸".equals(Pics.toast()));
        detail.findViewById(R.id.set_lock_wallpaper_button).performClick();
        TestSupport.waitFor(() -> "已设置为锁屏壁纸".equals(Pics.toast()));
        // The home wallpaper is set as a 1080x1920 bitmap; the lock wallpaper only has to exist.
        Pics.assertSize(1080, 1920, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));

        detail.findViewById(R.id.save_to_gallery_button).performClick();
        // Waits for any toast mentioning the gallery, then requires the success text, so another
        // outcome fails the assertion instead of timing out.
        TestSupport.waitFor(() -> Pics.toast().contains("相册"));
        assertEquals("已保存到相册", Pics.toast());
    }

    @Test
    public void previewForwardsItsExtrasToTheDetailScreen() {
        ArrayList<ApiService.Wallpaper> wallpapers = new ArrayList<>();
        // Two default wallpapers, and only the second gets a title, so the title shown proves
        // position 1 was forwarded.
        wallpapers.add(new ApiService.Wallpaper());
        wallpapers.add(new ApiService.Wallpaper());
        wallpapers.get(1).title = "云纹";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperPreviewActivity.class)
                .putExtra("wallpaper_list", (Serializable) wallpapers).putExtra("position", 1);
        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).setup().get();
        // The preview finishes at once after starting the detail screen with its list and
        // position.
        assertTrue(preview.isFinishing());
        WallpaperDetailActivity detail = Pics.follow(preview, WallpaperDetailActivity.class);
        assertEquals("云纹", Pics.text(detail, R.id.title_text_view));
    }
}
