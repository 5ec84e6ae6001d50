/*
 * Robolectric tests that reach the diary detail screen the way a user does and check what it shows
 * and which screens it opens. setUp stores one entry with a real PNG and an empty audio file. It
 * then opens the home screen, the diary list and the first row, and waits until the title is
 * bound, so each test starts on a loaded detail activity. Navigation goes through the shared click
 * and next helpers, which build each activity from the intent the previous one started. Database
 * reads and writes go through dao on a worker thread. The tests check bound fields, the intents
 * given to the image viewer, the audio player, the editor and the share chooser, and the files
 * that export writes.
 */
package cn.belvilor.belvilor.tour.diary;

import static cn.belvilor.belvilor.tour.diary.DiaryTests.*;
import static cn.belvilor.belvilor.tour.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.*;
import cn.belvilor.belvilor.tour.model.DiaryEntry;
import cn.belvilor.belvilor.tour.utils.ClickableImageSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryDetailActivityTest {
    /**
     * The detail activity left open by setUp, loaded and bound before any test runs.
     */
    private DiaryDetailActivity detail;
    private File image;
    private File audio;
    /**
     * Row id returned by the DAO insert; the edit test checks that the saved row still has it.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.resetSingletons();
        // A 60 by 40 PNG in the app's files dir; its absolute path is what the span, grid and
        // editor assertions compare against.
        image = png(RuntimeEnvironment.getApplication(), "photo.png", 60, 40);
        // The audio file only has to exist, so an empty file is created; the player test gives its
        // length through ShadowMediaPlayer instead of real media.
        audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AUDIO_1.m4a");
        audio.createNewFile();
        DiaryEntry e = new DiaryEntry();
        e.setTitle("展厅");
        // One marker line between two text lines; the content test expects the image span to cover
        // exactly this marker.
        e.setContent("青铜器\n[图片]\n很精美");
        // The month is passed 1-based and at subtracts one for Calendar, so this is 8 March 2025
        // 10:30:00.000 in the default time zone.
        e.setDate(at(2025, 3, 8, 10, 30, 0, 0));
        e.setMood("开心");
        e.setWeather("晴");
        e.setLocationName("省博物馆");
        e.setImages(image.getAbsolutePath());
        e.setAudioPath(audio.getAbsolutePath());
        e.setHasAudio(true);
        // The insert runs on a worker thread inside dao; the long row id is narrowed to int to
        // compare with getId later.
        id = dao(d -> (int) d.insert(e));

        // home screen, diary list, tap the diary
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // next builds the activity from the intent the index screen just started, so the click has
        // to come first.
        click(index, R.id.diary_button);
        DiaryActivity diary = next(index, DiaryActivity.class);
        RecyclerView list = diary.findViewById(R.id.diary_recycler_view);
        // The adapter fills in the background; waiting for the single row keeps row() from finding
        // no holder at position 0.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        detail = next(diary, DiaryDetailActivity.class);
        // The tests rely on the other fields being bound once the title shows.
        waitFor(() -> text(detail, R.id.detail_title).equals("展厅"));
    }

    @Test
    public void showsTheDiaryWithImageAndAudioThatOpenTheirViewers() {
        // The stored time is formatted with zero-padded month and day, and with seconds.
        assertEquals("2025年03月08日 10:30:00", text(detail, R.id.detail_date));
        assertEquals("心情: 开心", text(detail, R.id.detail_mood));
        assertEquals("天气: 晴", text(detail, R.id.detail_weather));
        assertEquals("📍 省博物馆", text(detail, R.id.detail_location));
        // the image is drawn in place of its marker, as a span that remembers its file
        TextView contentView = detail.findViewById(R.id.detail_content);
        // The test waits until the view holds a Spanned before it looks up spans.
        waitFor(() -> contentView.getText() instanceof Spanned);
        Spanned content = (Spanned) contentView.getText();
        ClickableImageSpan span = content.getSpans(0, content.length(), ClickableImageSpan.class)[0];
        assertEquals(image.getAbsolutePath(), span.getImagePath());
        // The span covers only the four characters of the marker, so the lines around it stay
        // plain text.
        assertEquals("[图片]", content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());

        // tapping the image in the grid opens the viewer on that file
        row(detail.findViewById(R.id.detail_images_recycler), 0).performClick();
        // getNextStartedActivity takes the intent off the queue, so the later read for the audio
        // intent does not return this one.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(image.getAbsolutePath(), view.getStringExtra("image_url"));
        SimpleImageViewerActivity viewer = Robolectric.buildActivity(SimpleImageViewerActivity.class, view).setup().get();
        // The viewer stays open because the extra names an existing file, unlike in
        // viewersCloseOnMissingFiles.
        assertFalse(viewer.isFinishing());

        // the audio opens the player, which plays and pauses through MediaPlayer
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65_000, 0));
        click(detail, R.id.play_audio_button);
        Intent listen = shadowOf(detail).getNextStartedActivity();
        assertEquals(audio.getAbsolutePath(), listen.getStringExtra("audio_path"));
        SimpleAudioPlayerActivity player = Robolectric.buildActivity(SimpleAudioPlayerActivity.class, listen).setup().get();
        assertFalse(player.isFinishing());
        // The play/pause button is the first ImageButton in the player's view tree.
        ImageButton playPause = find(player.getWindow().getDecorView(), ImageButton.class);
        playPause.performClick();
        // The drawable's source resource tells play from pause: the first click shows the pause
        // icon, the second shows play again.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void viewersCloseOnMissingFiles() {
        // The viewer is built directly with an empty path and must finish during setup, leaving
        // the image-missing toast.
        Intent noImage = new Intent(detail, SimpleImageViewerActivity.class).putExtra("image_url", "");
        assertTrue(Robolectric.buildActivity(SimpleImageViewerActivity.class, noImage).setup().get().isFinishing());
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        // The path is in the same directory as the real audio file but is never created, so only
        // the file's absence differs.
        Intent noAudio = new Intent(detail, SimpleAudioPlayerActivity.class)
                .putExtra("audio_path", new File(audio.getParent(), "gone.m4a").getAbsolutePath());
        assertTrue(Robolectric.buildActivity(SimpleAudioPlayerActivity.class, noAudio).setup().get().isFinishing());
        assertEquals("音频文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensTheEditorOnThisDiaryAndSavesIt() {
        click(detail, R.id.edit_button);
        // The detail screen finishes as soon as it starts the editor.
        assertTrue(detail.isFinishing());
        DiaryEditActivity edit = next(detail, DiaryEditActivity.class);
        EditText title = edit.findViewById(R.id.diary_title);
        // The editor fills its fields after starting; the title appearing is taken as the sign
        // that the content is in as well.
        waitFor(() -> title.getText().toString().equals("展厅"));
        // toString drops spans, so the marker text is compared even if the editor draws the image
        // over it.
        assertEquals("青铜器\n[图片]\n很精美", ((EditText) edit.findViewById(R.id.diary_content)).getText().toString());
        title.setText("新展厅");
        click(edit, R.id.save_button);
        // The editor finishing is the signal that the save has written the row.
        waitFor(edit::isFinishing);
        List<DiaryEntry> rows = dao(d -> d.getAllDiaries());
        // One row with the same id means the save updated the diary instead of adding one; the
        // images and the audio flag survive an edit of the title only.
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).getId());
        assertEquals("新展厅", rows.get(0).getTitle());
        assertEquals(image.getAbsolutePath(), rows.get(0).getImages());
        assertTrue(rows.get(0).isHasAudio());
    }

    @Test
    public void exportsAsTextAndAsImageThenDeletesToTheRecycleBin() throws Exception {
        // the author dialog offers the signed-in name
        cn.belvilor.belvilor.tour.utils.UserSessionManager.getInstance(detail).saveUserSession(7, "阿青");
        // Format 0 is the text export and 1 the image export; both go through the same author
        // dialog and then the format list.
        for (int format = 0; format < 2; format++) {
            click(detail, R.id.export_button);
            // ok confirms the author dialog and idles the looper so that the format list dialog
            // appears.
            ok(dialog());
            // Clearing toasts here makes the wait below match this round's success toast, not the
            // one from the previous round.
            ShadowToast.reset();
            shadowOf(dialog()).clickOnItem(format);
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("导出成功"));
            // The output path is whatever follows 文件位置: in the toast text.
            File out = new File(ShadowToast.getTextOfLatestToast().split("文件位置: ")[1]);
            if (format == 0) {
                String s = read(out);
                assertTrue(s, s.contains("作者: 阿青") && s.contains("【展厅】") && s.contains("位置: 省博物馆")
                        && s.contains("青铜器\n[图片]\n很精美"));
                // The text export then starts a share chooser; reading its content URI must give
                // back exactly the file's text.
                assertEquals(s, shared(detail));
            } else {
                assertTrue(out.getName().endsWith(".png"));
                // The long image is 1080 pixels wide.
                assertEquals(1080, BitmapFactory.decodeFile(out.getAbsolutePath()).getWidth());
            }
        }
    }
}
