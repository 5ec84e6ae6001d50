package cn.belvilor.belvilor.tour.diary;

import static cn.belvilor.belvilor.tour.diary.DiaryTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.DiaryActivity;
import cn.belvilor.belvilor.tour.activity.DiaryDetailActivity;
import cn.belvilor.belvilor.tour.activity.DiaryEditActivity;
import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.activity.SimpleAudioPlayerActivity;
import cn.belvilor.belvilor.tour.activity.SimpleImageViewerActivity;
import cn.belvilor.belvilor.tour.model.DiaryEntry;
import cn.belvilor.belvilor.tour.utils.ClickableImageSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DiaryDetailActivityTest {
    private DiaryDetailActivity detail;
    private File image;
    private File audio;
    private int id;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.resetSingletons();
        image = DiaryTests.png(RuntimeEnvironment.getApplication(), "photo.png", 60, 40);
        audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AUDIO_1.m4a");
        audio.createNewFile();
        DiaryEntry e = new DiaryEntry();
        e.setTitle("展厅");
        e.setContent("青铜器\n[图片]\n很精美");
        e.setDate(DiaryTests.at(2025, 3, 8, 10, 30, 0, 0));
        e.setMood("开心");
        e.setWeather("晴");
        e.setLocationName("省博物馆");
        e.setImages(image.getAbsolutePath());
        e.setAudioPath(audio.getAbsolutePath());
        e.setHasAudio(true);
        id = DiaryTests.dao(d -> (int) d.insert(e));

        // home screen, diary list, tap the diary
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.diary_button).performClick();
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        RecyclerView list = diary.findViewById(R.id.diary_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        DiaryTests.row(list, 0).performClick();
        detail = Robolectric.buildActivity(DiaryDetailActivity.class,
                shadowOf(diary).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(R.id.detail_title).equals("展厅"));
    }

    private String text(int viewId) {
        return ((TextView) detail.findViewById(viewId)).getText().toString();
    }

    @Test
    public void showsTheDiaryWithImageAndAudioThatOpenTheirViewers() {
        assertEquals("2025年03月08日 10:30:00", text(R.id.detail_date));
        assertEquals("心情: 开心", text(R.id.detail_mood));
        assertEquals("天气: 晴", text(R.id.detail_weather));
        assertEquals("📍 省博物馆", text(R.id.detail_location));
        // the image is drawn in place of its marker, as a span that remembers its file
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.detail_content)).getText() instanceof Spanned
                && ((Spanned) ((TextView) detail.findViewById(R.id.detail_content)).getText())
                        .getSpans(0, 20, ClickableImageSpan.class).length == 1);
        Spanned content = (Spanned) ((TextView) detail.findViewById(R.id.detail_content)).getText();
        ClickableImageSpan span = content.getSpans(0, content.length(), ClickableImageSpan.class)[0];
        assertEquals(image.getAbsolutePath(), span.getImagePath());
        assertEquals("[图片]", content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());

        // tapping the image in the grid opens the viewer on that file
        DiaryTests.row(detail.findViewById(R.id.detail_images_recycler), 0).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(image.getAbsolutePath(), view.getStringExtra("image_url"));
        SimpleImageViewerActivity viewer = Robolectric.buildActivity(SimpleImageViewerActivity.class, view).setup().get();
        assertFalse(viewer.isFinishing());

        // the audio opens the player, which plays and pauses through MediaPlayer
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65_000, 0));
        detail.findViewById(R.id.play_audio_button).performClick();
        Intent listen = shadowOf(detail).getNextStartedActivity();
        assertEquals(audio.getAbsolutePath(), listen.getStringExtra("audio_path"));
        SimpleAudioPlayerActivity player = Robolectric.buildActivity(SimpleAudioPlayerActivity.class, listen).setup().get();
        assertFalse(player.isFinishing());
        ImageButton playPause = DiaryTests.find(player.getWindow().getDecorView(), ImageButton.class);
        assertTrue(DiaryTests.hasText(player.getWindow().getDecorView(), "00:00 / 01:05"));
        playPause.performClick();
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void viewersCloseOnMissingFiles() {
        Intent noImage = new Intent(detail, SimpleImageViewerActivity.class).putExtra("image_url", "");
        assertTrue(Robolectric.buildActivity(SimpleImageViewerActivity.class, noImage).setup().get().isFinishing());
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        Intent noAudio = new Intent(detail, SimpleAudioPlayerActivity.class)
                .putExtra("audio_path", new File(audio.getParent(), "gone.m4a").getAbsolutePath());
        assertTrue(Robolectric.buildActivity(SimpleAudioPlayerActivity.class, noAudio).setup().get().isFinishing());
        assertEquals("音频文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensTheEditorOnThisDiary() {
        detail.findViewById(R.id.edit_button).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(DiaryEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("diary_id", -1));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void exportsAsTextAndAsImageThenDeletesToTheRecycleBin() throws Exception {
        for (int format = 0; format < 2; format++) {
            detail.findViewById(R.id.export_button).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            ShadowToast.reset();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
            TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("导出成功"));
            File out = new File(ShadowToast.getTextOfLatestToast().split("文件位置: ")[1]);
            if (format == 0) {
                String s = new String(java.nio.file.Files.readAllBytes(out.toPath()), "UTF-8");
                assertTrue(s, s.contains("作者: 匿名用户") && s.contains("【展厅】") && s.contains("位置: 省博物馆")
                        && s.contains("青铜器\n[图片]\n很精美"));
            } else {
                assertTrue(out.getName().endsWith(".png"));
                assertEquals(1080, BitmapFactory.decodeFile(out.getAbsolutePath()).getWidth());
            }
        }
        detail.findViewById(R.id.delete_button).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("日记已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(DiaryTests.dao(d -> d.getDiaryById(id)).isDeleted());
    }
}
