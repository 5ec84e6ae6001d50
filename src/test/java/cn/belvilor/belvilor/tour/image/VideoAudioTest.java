/*
 * Robolectric tests drive the video editor, reached from the image-processing page, and the audio
 * editor, opened directly and from the recorder, checking toasts, shown times and the bytes of
 * exported files. setUp turns each file descriptor into a key built from the file's contents.
 * video() writes a file's own name as its contents and registers shadow durations and tracks under
 * that key and under the path, so the app finds the test's samples however it opens a picked file.
 * The shadow muxer writes samples in arrival order and the shadow extractor puts every sample at 0
 * s, so an export's bytes show which segments and tracks were kept and in what order.
 */
package cn.belvilor.belvilor.tour.image;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.*;
import android.net.*;
import android.os.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.*;
import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.*;
import cn.belvilor.belvilor.tour.adapter.*;
import java.io.*;
import java.lang.reflect.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.*;

@RunWith(RobolectricTestRunner.class)
public class VideoAudioTest {
    /**
     * Scratch directory for picked media, replaced before each test.
     */
    private File dir;

    @Before
    public void setUp() {
        dir = Pics.fresh();
        // a video file holds its own name; an extractor opened on its descriptor finds the tracks added under that name
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                byte[] name = new byte[64];
                // At most 64 bytes are read, so a longer name would be cut and match no registered
                // track; an empty file reads -1, which Math.max turns into 0, leaving only the
                // prefix.
                int n = new FileInputStream(fd).read(name);
                return "video:" + new String(name, 0, Math.max(n, 0), UTF_8);
            } catch (Exception e) {
                // The lambda cannot throw the checked IOException, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
    }

    /** A picked video: a file of the given length (ms) with one video track of the given bytes. */
    private Uri video(String name, long durationMs, byte[] sample) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is the name itself, which the descriptor transform turns back into the
            // key registered below.
            out.write(name.getBytes(UTF_8));
        }
        Uri uri = Uri.fromFile(f);
        // The duration in milliseconds sets the trim bar's range: 5000 ms gives a maximum of 5 in
        // the first test.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The same track goes under the path key and under the descriptor key, so the extractor
        // yields the sample whether the app opens the file by path or through its descriptor.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, sample);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("video:" + name), format, sample);
        return uri;
    }

    private static VideoEditActivity videoEdit() {
        // Each call builds a fresh image-processing page and follows the intent its video-edit
        // button starts, so the editor gets whatever extras that page passes.
        ImageProcessingActivity page = Robolectric.buildActivity(ImageProcessingActivity.class).setup().get();
        page.findViewById(R.id.video_edit_button).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(VideoEditActivity.class, next).setup().get();
    }

    /** Picks through the select dialog: option 0 one video, option 1 several. */
    private static void pick(VideoEditActivity edit, int option, Intent answer) {
        edit.findViewById(R.id.select_video_button).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
        // Idling runs the work the item click posted to the main looper; without it no chooser
        // would have been started yet to read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The answer is returned as the result of the same chooser intent the editor started, so
        // it reaches that request.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, answer);
    }

    private static File[] exports(Activity a) {
        // listFiles returns null when the directory does not exist, as before any export, so
        // callers get an empty array instead.
        File[] files = a.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void oneVideoIsTrimmedWithinItsLengthGivenTextAndExported() throws Exception {
        VideoEditActivity edit = videoEdit();
        // Exporting before any video is picked is refused with a toast.
        edit.findViewById(R.id.export_button).performClick();
        assertEquals("请先选择视频", Pics.toast());
        byte[] sample = "frame-data".getBytes(UTF_8);
        pick(edit, 0, new Intent().setData(video("walk.mp4", 5000, sample)));
        assertEquals("视频已选择", Pics.toast());

        // the trim bar spans the video's whole seconds: a point past the end stays at its end
        edit.findViewById(R.id.trim_button).performClick();
        SeekBar trim = edit.findViewById(R.id.trim_seekbar);
        // 5000 ms gives 5 whole seconds.
        assertEquals(5, trim.getMax());
        // SeekBar clamps 99 to its maximum of 5, so the out point lands on 00:05; the negative
        // progress below clamps to 0.
        trim.setProgress(99);
        edit.findViewById(R.id.set_trim_out_button).performClick();
        assertEquals("00:05", Pics.text(edit, R.id.trim_end_time));
        trim.setProgress(-3);
        edit.findViewById(R.id.set_trim_in_button).performClick();
        assertEquals("00:00", Pics.text(edit, R.id.trim_start_time));

        edit.findViewById(R.id.add_text_button).performClick();
        ((TextView) edit.findViewById(R.id.text_input)).setText("开馆啦");
        edit.findViewById(R.id.add_text_confirm_button).performClick();
        assertTrue(Pics.toast().startsWith("文字已添加: 开馆啦"));

        // video() also gives the music file an empty video track; the audio track added next,
        // under the descriptor key, carries the bytes that reach the export.
        Uri music = video("song.aac", 9000, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("video:song.aac"),
                MediaFormat.createAudioFormat("audio/aac", 44100, 2), "music-data".getBytes(UTF_8));
        edit.findViewById(R.id.add_music_button).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(music));
        assertEquals("音乐已选择", Pics.toast());

        edit.findViewById(R.id.export_button).performClick();
        // The test polls for the success toast before it lists the exported files.
        TestSupport.waitFor(() -> Pics.toast().startsWith("视频导出成功"));
        File[] out = exports(edit);
        assertEquals(1, out.length);
        assertTrue(out[0].getName().startsWith("edited_video_"));
        // The video sample comes first, then the music sample: trimming to 0–5 s keeps the sample
        // at 0 s, and the added text puts no bytes in the file.
        assertEquals("frame-datamusic-data", new String(Files.readAllBytes(out[0].toPath()), UTF_8));
        // The export button can be used again after a finished export.
        assertTrue(edit.findViewById(R.id.export_button).isEnabled());
    }

    @Test
    public void aNewlyPickedVideoIsExportedWholeAfterAnEarlierOneWasTrimmed() throws Exception {
        VideoEditActivity edit = videoEdit();
        pick(edit, 0, new Intent().setData(video("first.mp4", 5000, "first".getBytes(UTF_8))));
        edit.findViewById(R.id.trim_button).performClick();
        ((SeekBar) edit.findViewById(R.id.trim_seekbar)).setProgress(2);
        // A 2 s in point would drop the only sample, which sits at 0 s.
        edit.findViewById(R.id.set_trim_in_button).performClick();

        pick(edit, 0, new Intent().setData(video("second.mp4", 5000, "second".getBytes(UTF_8))));
        edit.findViewById(R.id.export_button).performClick();
        TestSupport.waitFor(() -> Pics.toast().startsWith("视频导出成功"));
        // All of the second file's bytes are exported, so the in point set on the first video did
        // not carry over to the new one.
        assertEquals("second", new String(Files.readAllBytes(exports(edit)[0].toPath()), UTF_8));
    }

    @Test
    public void severalVideosAreListedReorderedByDragAndMergedInThatOrder() throws Exception {
        VideoEditActivity edit = videoEdit();
        // newRawUri makes the first item and each further video is appended, giving three items in
        // pick order a, b, c.
        ClipData clips = ClipData.newRawUri("videos", video("a.mp4", 3000, new byte[] {1}));
        clips.addItem(new ClipData.Item(video("b.mp4", 4000, new byte[] {2})));
        clips.addItem(new ClipData.Item(video("c.mp4", 65000, new byte[] {3})));
        Intent answer = new Intent();
        answer.setClipData(clips);
        pick(edit, 1, answer);
        assertEquals("已选择 3 个视频", Pics.text(edit, R.id.selected_videos_count));

        edit.findViewById(R.id.trim_button).performClick();
        RecyclerView list = edit.findViewById(R.id.segments_recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs and layout gives the list a size, so view holders
        // exist for findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(2);
        // 65000 ms is 1 minute 5 seconds, shown as minutes and seconds.
        assertEquals("01:05", ((TextView) last.itemView.findViewById(R.id.segment_duration)).getText().toString());

        // a drag of the first segment onto the last, as ItemTouchHelper reports it
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        List<String> order = new ArrayList<>();
        for (VideoSegment s : ((VideoSegmentAdapter) list.getAdapter()).getSegments()) {
            order.add(s.getTitle());
        }
        // Moving the first segment to position 2 shifts the others up instead of swapping, so 1,
        // 2, 3 becomes 2, 3, 1.
        assertEquals(List.of("视频 2", "视频 3", "视频 1"), order);

        edit.findViewById(R.id.export_button).performClick();
        TestSupport.waitFor(() -> Pics.toast().startsWith("视频导出成功"));
        // the shadow muxer writes the samples as they come: one from each segment, in list order
        assertArrayEquals(new byte[] {2, 3, 1}, Files.readAllBytes(exports(edit)[0].toPath()));
    }

    @Test
    public void anInPointSetOnTheShownVideoTrimsItsSegmentInTheMergedExport() throws Exception {
        VideoEditActivity edit = videoEdit();
        ClipData clips = ClipData.newRawUri("videos", video("a.mp4", 3000, new byte[] {1}));
        clips.addItem(new ClipData.Item(video("b.mp4", 4000, new byte[] {2})));
        Intent answer = new Intent();
        answer.setClipData(clips);
        pick(edit, 1, answer);

        // the first video is shown; the shadow extractor puts every sample at 0 s, before its in point
        edit.findViewById(R.id.trim_button).performClick();
        ((SeekBar) edit.findViewById(R.id.trim_seekbar)).setProgress(1);
        edit.findViewById(R.id.set_trim_in_button).performClick();
        edit.findViewById(R.id.export_button).performClick();
        TestSupport.waitFor(() -> Pics.toast().startsWith("视频导出成功"));
        // Only b's byte remains: a's sample at 0 s lies before its 1 s in point, and b is not
        // trimmed.
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(exports(edit)[0].toPath()));
    }

    @Test
    public void audioPlaysPausesStopsAndSavesTheMarkedClip() throws Exception {
        File song = new File(dir, "guide.aac");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // The 2048 zero bytes only give the file some content; the shadow player and extractor
            // take their data from the registrations below, keyed by path.
            out.write(new byte[2048]);
        }
        // MediaInfo gives a 10 s duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), MediaFormat.createAudioFormat("audio/aac", 44100, 2), new byte[] {7});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioEditorActivity.class)
                .putExtra("audio_file_path", song.getPath());
        AudioEditorActivity editor = Robolectric.buildActivity(AudioEditorActivity.class, intent).setup().get();
        assertEquals("时长: 00:00:10", Pics.text(editor, R.id.audio_duration));
        assertEquals("00:00:10", Pics.text(editor, R.id.end_time));

        editor.findViewById(R.id.play_button).performClick();
        assertEquals("播放中", Pics.text(editor, R.id.play_button));
        // Idling the main looper for 3000 ms moves the shadow player's position forward by that
        // much, and set-start then reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        editor.findViewById(R.id.set_start_button).performClick();
        assertEquals("00:00:03", Pics.text(editor, R.id.start_time));
        editor.findViewById(R.id.pause_button).performClick();
        assertEquals("播放", Pics.text(editor, R.id.play_button));
        int progress = ((SeekBar) editor.findViewById(R.id.audio_seek_bar)).getProgress();
        // The range leaves 100 ms of slack on either side of the 3000 ms played.
        assertTrue(String.valueOf(progress), progress >= 2900 && progress <= 3100);

        // an end before the start is refused
        editor.findViewById(R.id.stop_button).performClick();
        editor.findViewById(R.id.set_end_button).performClick();
        editor.findViewById(R.id.save_clip_button).performClick();
        assertEquals("剪辑起点必须早于终点", Pics.toast());

        editor.findViewById(R.id.play_button).performClick();
        // Playing 7000 ms from the stopped position puts the end mark at 7 s, after the 3 s start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        editor.findViewById(R.id.set_end_button).performClick();
        assertEquals("00:00:07", Pics.text(editor, R.id.end_time));
        // stopping reloads the player and keeps the marked end
        editor.findViewById(R.id.stop_button).performClick();
        assertEquals("00:00:07", Pics.text(editor, R.id.end_time));
        editor.findViewById(R.id.save_clip_button).performClick();
        TestSupport.waitFor(() -> Pics.toast().startsWith("音频剪辑保存成功"));
        File[] clips = editor.getExternalFilesDir(Environment.DIRECTORY_MUSIC).listFiles();
        assertEquals(1, clips.length);
        assertTrue(clips[0].getName().startsWith("CLIPPED_"));
        assertEquals(0, clips[0].length()); // the only sample lies at 0 s, before the 3 s mark

        // Without the audio_file_path extra the editor shows a not-found toast.
        Robolectric.buildActivity(AudioEditorActivity.class, new Intent(RuntimeEnvironment.getApplication(), AudioEditorActivity.class)).setup();
        assertEquals("未找到音频文件", Pics.toast());
    }

    @Test
    public void aClipFromTheRecorderHoldsTheMarkedSamplesAndIsListedBesideTheRecording() throws Exception {
        // The recording sits in the app's music directory, the same directory the editor saves
        // clips into.
        File recording = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "REC_1.m4a");
        Files.write(recording.toPath(), "whole-recording".getBytes(UTF_8));
        // Both registrations use the absolute path, so the editor opened from the recorder finds a
        // 6 s duration and one sample.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(6_000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), "sample-at-0s".getBytes(UTF_8));
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_audio_recorder).performClick();
        ActivityController<AudioRecorderActivity> recorder =
                Robolectric.buildActivity(AudioRecorderActivity.class, shadowOf(toolbox).getNextStartedActivity()).setup();
        RecyclerView list = recorder.get().findViewById(R.id.recordings_recycler_view);
        list.measure(0, 0);
        // A 2000 px height lets the first row be laid out so that its edit button can be clicked.
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.edit_button).performClick();
        AudioEditorActivity editor = Pics.follow(recorder.get(), AudioEditorActivity.class);

        editor.findViewById(R.id.play_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // With the player at 4 s the end mark falls after the only sample at 0 s, so the saved
        // clip keeps that sample.
        editor.findViewById(R.id.set_end_button).performClick();
        editor.findViewById(R.id.save_clip_button).performClick();
        TestSupport.waitFor(() -> Pics.toast().startsWith("音频剪辑保存成功"));
        // Pausing and resuming the recorder screen reloads its list, which then shows the
        // recording and the new clip.
        recorder.pause().resume();
        assertEquals(2, list.getAdapter().getItemCount());
        // The toast ends with the clip's file name after the success prefix, and the file is
        // looked up beside the recording.
        File clip = new File(recording.getParentFile(), Pics.toast().substring("音频剪辑保存成功: ".length()));
        assertEquals("sample-at-0s", new String(Files.readAllBytes(clip.toPath()), UTF_8));
    }
}
