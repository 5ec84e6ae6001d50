/*
 * Drives the audio recorder screen through a shadowed MediaRecorder and MediaPlayer. A recording
 * is started from a dialog and then stopped or cancelled. A kept file must then appear in the
 * recordings list, play from it, open the editor from it and be deleted from it. setUp captures
 * each MediaPlayer created during a test so its playback state can be checked afterwards. The
 * microphone permission must be granted before the dialog opens; without it the screen only asks
 * for it.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Dialog;
import android.content.*;
import android.media.MediaRecorder;
import android.os.*;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest extends Screens {
    private AudioRecorderActivity a;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before the screen opens so no player it creates is missed; the last entry in
        // the list is the most recent player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        a = open(R.id.tool_audio_recorder, AudioRecorderActivity.class).get();
    }

    /** Opens the dialog and starts; returns the recorder's file. */
    private File startRecording() throws Exception {
        a.findViewById(R.id.record_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Stop must stay disabled until recording has started.
        assertFalse(dialog.findViewById(R.id.stop_recording_button).isEnabled());
        dialog.findViewById(R.id.start_recording_button).performClick();
        // The recorder is a private field, read by reflection to reach its shadow's state, audio
        // source and output path.
        Field f = AudioRecorderActivity.class.getDeclaredField("mediaRecorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(a));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File out = new File(recorder.getOutputPath());
        assertEquals(a.getExternalFilesDir(Environment.DIRECTORY_MUSIC), out.getParentFile());
        Files.write(out.toPath(), new byte[2048]); // what the device's recorder would have written
        return out;
    }

    private RecyclerView list() {
        RecyclerView list = a.findViewById(R.id.recordings_recycler_view);
        // Measuring and laying out the list makes it bind its rows; without this, getChildAt has
        // no child views to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void recordListPlayAndDelete() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        File out = startRecording();
        ShadowDialog.getLatestDialog().findViewById(R.id.stop_recording_button).performClick();
        assertEquals("录音已保存: " + out.getName(), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View row = list().getChildAt(0);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(out.getName(), text(row, R.id.file_name_text));

        // The shadow player needs media info for a data source before it can play it. This
        // registers the file as 5000 ms long with no preparation delay, so the click can start
        // playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        row.performClick();
        assertEquals("正在播放: " + out.getName(), ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

        row.findViewById(R.id.edit_button).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(out.getAbsolutePath(), edit.getStringExtra("audio_file_path"));

        row.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posts to the main looper before the deletion is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录音已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(out.exists());
        // With the only recording deleted, the empty view is shown again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void permissionIsAskedAndCancelDiscards() throws Exception {
        // No permission has been granted yet, so the click only shows the notice and requests
        // RECORD_AUDIO instead of opening the dialog.
        a.findViewById(R.id.record_button).performClick();
        assertEquals("需要录音权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File out = startRecording();
        // Cancelling must delete the written file and add nothing to the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_recording_button).performClick();
        assertFalse(out.exists());
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
