/*
 * Robolectric tests of the diary editor. They create a diary with spinners, location, a picked
 * image and two recordings, reopen a stored diary and save it unchanged, save under an id that has
 * no row, and check what counts as a non-empty diary. Input comes through shadows: the
 * LocationManager's last fix, a ContentResolver stream for the picked URI, and a result delivered
 * to the activity. Results are read back through dao and from the files the editor writes: the
 * copied image, the audio clips and a per-diary JSON backup.
 */
package cn.belvilor.belvilor.tour.diary;

import static cn.belvilor.belvilor.tour.diary.DiaryTests.*;
import static cn.belvilor.belvilor.tour.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.text.style.ImageSpan;
import android.widget.*;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.*;
import cn.belvilor.belvilor.tour.model.DiaryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryEditActivityTest {
    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
        // Both permissions are granted before any activity starts, so any check the editor makes
        // finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Home screen, diary list, then the new-diary button. */
    private DiaryEditActivity openNewDiary() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        click(index, R.id.diary_button);
        DiaryActivity diary = next(index, DiaryActivity.class);
        click(diary, R.id.add_diary_button);
        return next(diary, DiaryEditActivity.class);
    }

    @Test
    public void newDiaryWithPickersImageAudioAndLocationIsSavedAndBackedUp() throws Exception {
        DiaryEditActivity edit = openNewDiary();
        ((EditText) edit.findViewById(R.id.diary_title)).setText("春游");
        EditText content = edit.findViewById(R.id.diary_content);
        // Before each insert below, the cursor is moved to the end so that markers are added in
        // order after this text.
        content.setText("今天去了博物馆");
        ((Spinner) edit.findViewById(R.id.mood_spinner)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.weather_spinner)).setSelection(4);

        // location from the LocationManager's last fix; the shadow Geocoder finds no address
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        shadowOf((LocationManager) edit.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(edit, R.id.location_button);
        // Coordinates are shown with six decimals, so 39.9042 becomes 39.904200.
        waitFor(() -> "📍 39.904200, 116.407400".equals(text(edit, R.id.location_text)));

        // an image picked from the gallery is copied into private storage and shown at the cursor
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The source bytes are kept to compare with the copy the editor stores.
        byte[] png = Files.readAllBytes(png(edit, "src.png", 40, 30).toPath());
        // The shadow resolver serves these bytes when the editor opens the picked URI.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        content.setSelection(content.length());
        click(edit, R.id.add_image_button);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // Answering the started request with RESULT_OK and the URI as data runs the editor's
        // result handling.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The test waits until exactly one ImageSpan is in the content before going on.
        waitFor(() -> content.getText().getSpans(0, content.length(), ImageSpan.class).length == 1);

        // audio through the MediaRecorder shadow, its tag at the cursor
        content.setSelection(content.length());
        click(edit, R.id.record_audio_button);
        AlertDialog recording = dialog();
        // Start and then stop on the recording dialog; the status counts the clips recorded so
        // far.
        click(recording, R.id.start_recording_button);
        click(recording, R.id.stop_recording_button);
        assertEquals("✓ 已录制 1 段音频",
                text(edit, R.id.audio_status));
        // a second clip is kept beside the first
        content.setSelection(content.length());
        click(edit, R.id.record_audio_button);
        recording = dialog();
        click(recording, R.id.start_recording_button);
        click(recording, R.id.stop_recording_button);
        assertEquals("✓ 已录制 2 段音频", text(edit, R.id.audio_status));

        click(edit, R.id.save_button);
        waitFor(edit::isFinishing);
        // The editor finishing comes before the toast check, so the save toast is already shown.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存成功"));

        List<DiaryEntry> saved = dao(d -> d.getAllDiaries());
        assertEquals(1, saved.size());
        DiaryEntry e = saved.get(0);
        assertEquals("春游", e.getTitle());
        // the image's own line break stays before its marker
        assertEquals("今天去了博物馆\n\n[图片]\n[音频1]\n\n[音频2]", e.getContent());
        // Spinner positions become stored values: mood index 1 is 平静 and weather index 4 is 多云.
        assertEquals("平静", e.getMood());
        assertEquals("多云", e.getWeather());
        assertEquals(39.9042, e.getLatitude(), 1e-9);
        File image = new File(e.getImages());
        // The copy sits under the app's external Pictures dir in diary_images, and its bytes must
        // equal the source.
        assertEquals(new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "diary_images"),
                image.getParentFile());
        assertTrue(java.util.Arrays.equals(png, Files.readAllBytes(image.toPath())));
        // Clip paths are kept in one comma-separated string; both files must still exist after the
        // save.
        String[] clips = e.getAudioPath().split(",");
        assertTrue(e.isHasAudio() && clips.length == 2 && new File(clips[0]).exists() && new File(clips[1]).exists());

        // the single-diary backup carries the new row's id
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "慢的你/日记备份/diary_backup_id_" + e.getId() + ".json");
        // The backup file is looked up by the new row's id and read once it has content.
        waitFor(() -> backup.length() > 0);
        assertTrue(read(backup).contains("\"title\": \"春游\""));
    }

    /**
     * Builds the editor directly from an intent that carries diary_id, without going through the
     * list.
     */
    private static DiaryEditActivity openDiary(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryEditActivity.class).putExtra("diary_id", id);
        return Robolectric.buildActivity(DiaryEditActivity.class, intent).setup().get();
    }

    @Test
    public void reopenedDiaryIsSavedBackUnchangedAndAGoneOneAsNew() throws Exception {
        File image = png(RuntimeEnvironment.getApplication(), "kept.png", 40, 30);
        // insert sets no images, so the image path is added in a separate update.
        int id = insert("青铜器", "青铜器\n[图片]\n很精美", System.currentTimeMillis());
        dao(d -> {
            DiaryEntry e = d.getDiaryById(id);
            e.setImages(image.getAbsolutePath());
            d.update(e);
            return null;
        });
        // Two rounds: the content saved in the first round is loaded and saved again, and must
        // still equal the original string.
        for (int round = 0; round < 2; round++) {
            DiaryEditActivity edit = openDiary(id);
            EditText content = edit.findViewById(R.id.diary_content);
            // Waiting for the image span means loading and image placement are done before save is
            // pressed.
            waitFor(() -> content.getText().getSpans(0, content.length(), ImageSpan.class).length == 1);
            click(edit, R.id.save_button);
            waitFor(edit::isFinishing);
            assertEquals("青铜器\n[图片]\n很精美", dao(d -> d.getDiaryById(id)).getContent());
        }

        // a diary deleted meanwhile opens empty; saving waits for the load, then adds it anew
        DiaryEditActivity gone = openDiary(999);
        ((EditText) gone.findViewById(R.id.diary_title)).setText("新的一篇");
        // The click sits inside the condition, so save is pressed again on each poll until the
        // editor finishes.
        waitFor(() -> {
            click(gone, R.id.save_button);
            return gone.isFinishing();
        });
        // Two rows: the original diary and the new one, because the missing id led to an insert.
        waitFor(() -> dao(d -> d.getAllDiaries()).size() == 2);
    }

    @Test
    public void emptyDiaryIsRefusedButATypedPlaceAloneIsEnough() {
        DiaryEditActivity edit = openNewDiary();
        // mood and weather alone do not count
        ((Spinner) edit.findViewById(R.id.mood_spinner)).setSelection(2);
        // Only a mood is set, so save is refused with a toast and the editor stays open.
        click(edit, R.id.save_button);
        assertEquals("请至少添加标题、内容、图片或位置", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());

        // A long click on the location button opens a dialog for typing a place by hand.
        edit.findViewById(R.id.location_button).performLongClick();
        AlertDialog place = dialog();
        EditText input = find(place.getWindow().getDecorView(), EditText.class);
        input.setText("北京市朝阳区");
        ok(place);
        // The typed place gets the same pin prefix as a located fix.
        assertEquals("📍 北京市朝阳区", text(edit, R.id.location_text));
        click(edit, R.id.save_button);
        waitFor(edit::isFinishing);
        DiaryEntry e = dao(d -> d.getAllDiaries()).get(0);
        // The typed text is stored as the location name, and it is enough on its own to pass the
        // non-empty rule.
        assertEquals("北京市朝阳区", e.getLocationName());
    }
}
