package cn.belvilor.belvilor.tour.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.DiaryActivity;
import cn.belvilor.belvilor.tour.activity.DiaryEditActivity;
import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.model.DiaryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Home screen, diary list, then the new-diary button. */
    private DiaryEditActivity openNewDiary() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.diary_button).performClick();
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        diary.findViewById(R.id.add_diary_button).performClick();
        return Robolectric.buildActivity(DiaryEditActivity.class,
                shadowOf(diary).getNextStartedActivity()).setup().get();
    }

    private static List<DiaryEntry> all() {
        return DiaryTests.dao(d -> d.getAllDiaries());
    }

    @Test
    public void newDiaryWithPickersImageAudioAndLocationIsSavedAndBackedUp() throws Exception {
        DiaryEditActivity edit = openNewDiary();
        ((EditText) edit.findViewById(R.id.diary_title)).setText("春游");
        EditText content = edit.findViewById(R.id.diary_content);
        content.setText("今天去了博物馆");
        ((Spinner) edit.findViewById(R.id.mood_spinner)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.weather_spinner)).setSelection(4);

        // location from the LocationManager's last fix; the shadow Geocoder finds no address
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        shadowOf((LocationManager) edit.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        edit.findViewById(R.id.location_button).performClick();
        assertEquals("📍 39.904200, 116.407400",
                ((TextView) edit.findViewById(R.id.location_text)).getText().toString());

        // an image picked from the gallery is copied into private storage and shown at the cursor
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = Files.readAllBytes(DiaryTests.png(edit, "src.png", 40, 30).toPath());
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        content.setSelection(content.length());
        edit.findViewById(R.id.add_image_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.waitFor(() -> content.getText().getSpans(0, content.length(), ImageSpan.class).length == 1);

        // audio through the MediaRecorder shadow, its tag at the cursor
        content.setSelection(content.length());
        edit.findViewById(R.id.record_audio_button).performClick();
        AlertDialog recording = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        recording.findViewById(R.id.start_recording_button).performClick();
        recording.findViewById(R.id.stop_recording_button).performClick();
        assertEquals("✓ 已录制 1 段音频",
                ((TextView) edit.findViewById(R.id.audio_status)).getText().toString());

        edit.findViewById(R.id.save_button).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存成功"));

        List<DiaryEntry> saved = all();
        assertEquals(1, saved.size());
        DiaryEntry e = saved.get(0);
        assertEquals("春游", e.getTitle());
        // the image's own line break stays before its marker
        assertEquals("今天去了博物馆\n\n[图片]\n[音频1]", e.getContent());
        assertEquals("平静", e.getMood());
        assertEquals("多云", e.getWeather());
        assertEquals(39.9042, e.getLatitude(), 1e-9);
        File image = new File(e.getImages());
        assertEquals(new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "diary_images"),
                image.getParentFile());
        assertTrue(java.util.Arrays.equals(png, Files.readAllBytes(image.toPath())));
        assertTrue(e.isHasAudio() && new File(e.getAudioPath()).exists());

        // the single-diary backup carries the new row's id
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "慢的你/日记备份/diary_backup_id_" + e.getId() + ".json");
        TestSupport.waitFor(backup::exists);
        TestSupport.waitFor(() -> new String(readOrEmpty(backup)).contains("春游"));
    }

    private static byte[] readOrEmpty(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    @Test
    public void emptyDiaryIsRefusedButATypedPlaceAloneIsEnough() {
        DiaryEditActivity edit = openNewDiary();
        // mood and weather alone do not count
        ((Spinner) edit.findViewById(R.id.mood_spinner)).setSelection(2);
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("请至少添加标题、内容、图片或位置", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());

        edit.findViewById(R.id.location_button).performLongClick();
        AlertDialog place = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = DiaryTests.find(place.getWindow().getDecorView(), EditText.class);
        input.setText("北京市朝阳区");
        place.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("📍 北京市朝阳区", ((TextView) edit.findViewById(R.id.location_text)).getText().toString());
        edit.findViewById(R.id.save_button).performClick();
        TestSupport.waitFor(edit::isFinishing);
        DiaryEntry e = all().get(0);
        assertEquals("北京市朝阳区", e.getLocationName());
        assertEquals(0.0, e.getLatitude(), 0);
        assertEquals("", e.getImages());
        assertNull(e.getAudioPath());
    }

    @Test
    public void editingKeepsTheRowAndRewritesIt() {
        int id = DiaryTests.insert("旧标题", "旧内容", DiaryTests.at(2025, 3, 5, 9, 0, 0, 0));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DiaryEditActivity.class).putExtra("diary_id", id);
        DiaryEditActivity edit = Robolectric.buildActivity(DiaryEditActivity.class, open).setup().get();
        EditText title = edit.findViewById(R.id.diary_title);
        TestSupport.waitFor(() -> title.getText().toString().equals("旧标题"));
        assertEquals("旧内容", ((EditText) edit.findViewById(R.id.diary_content)).getText().toString());
        title.setText("新标题");
        edit.findViewById(R.id.save_button).performClick();
        TestSupport.waitFor(edit::isFinishing);
        List<DiaryEntry> rows = all();
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).getId());
        assertEquals("新标题", rows.get(0).getTitle());
        assertEquals(DiaryTests.at(2025, 3, 5, 9, 0, 0, 0), rows.get(0).getDate());
    }
}
