/*
 * Hosts a video editor screen where the user picks one or several videos, sets trim points in
 * whole seconds, picks or records a music track, and exports an MP4 into the app's external Movies
 * folder. The pickers and onActivityResult fill videoUris, videoPaths and videoSegments, and set
 * videoUri to the first pick. The trim buttons write the seek bar position both into
 * trimInPoint/trimOutPoint and, in milliseconds, into the segment of videoUri. Export copies
 * videoSegments into exportSegments and runs on a background thread. With at most one segment it
 * copies samples from one source into a new container; otherwise it concatenates the segments in
 * list order, shifting each segment's timestamps past the previous one. Neither path re-encodes
 * anything.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.VideoSegmentAdapter;
import cn.belvilor.belvilor.tour.utils.VideoUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Every click handler and listener runs on the UI thread. The export methods run on a worker
 * thread and reach the views only through runOnUiThread.
 */
public class VideoEditActivity extends AppCompatActivity {

    private static final String TAG = "VideoEditActivity";

    private Button selectVideoButton, trimButton, addMusicButton, addTextButton, exportButton, recordAudioButton;
    private ImageView videoPreview;
    private VideoView videoView;
    private TextView selectedVideosCount;
    private LinearLayout exportProgressLayout;
    private ProgressBar exportProgressBar;
    private TextView exportProgressText;
    private TextView audioTrackInfo;
    private RecyclerView segmentsRecyclerView;

    private Button selectMultipleVideosButton;
    private VideoSegmentAdapter segmentAdapter;
    /**
     * Holds one segment per selected video, in the order the URIs were picked. The segment
     * RecyclerView's adapter is built over this same list object.
     */
    private List<VideoSegment> videoSegments = new ArrayList<>();
    /**
     * Snapshot taken when export starts, so the worker thread iterates a list that UI actions
     * cannot change mid-export.
     */
    private List<VideoSegment> exportSegments = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    /**
     * videoUri is always the first entry of videoUris after a pick. The trim buttons use it to
     * find which segment they update.
     */
    private Uri videoUri;
    private Uri musicUri;
    private String videoPath;
    private String musicPath;

    // 裁剪相关
    private LinearLayout trimControls;
    private SeekBar trimSeekBar;
    private TextView trimStartTime, trimEndTime;
    private Button setTrimInButton, setTrimOutButton;
    /**
     * Both values are in whole seconds, the seek bar's unit. trimOutPoint 0 means no end limit in
     * the single-video export.
     */
    private int trimInPoint = 0;
    private int trimOutPoint = 0;

    // 文字添加相关
    private LinearLayout textControls;
    private Button addTextConfirmButton;
    private EditText textInput;
    /**
     * Each added text is kept here with a fixed position and size. The list is cleared whenever a
     * new video is picked.
     */
    private List<VideoText> videoTexts = new ArrayList<>();

    // 多视频相关
    private List<Uri> videoUris = new ArrayList<>();
    /**
     * Parallel to videoUris: index i of each list refers to the same pick, and createVideoSegments
     * reads both by the same index.
     */
    private List<String> videoPaths = new ArrayList<>();

    // 权限和录音相关
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 5;
    /**
     * Non-null only while a recording is running. stopRecording releases it and sets it back to
     * null.
     */
    private MediaRecorder mediaRecorder;
    private String recordedAudioPath;
    private boolean isRecording = false;

    // 视频文字类
    private static class VideoText {
        /**
         * Plain holder for one caption: its text, x/y position and font size, as set by
         * confirmAddText.
         */
        String text;
        int x, y;
        int fontSize;

        VideoText(String text, int x, int y, int fontSize) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.fontSize = fontSize;
        }
    }

    /**
     * Request codes that onActivityResult uses to tell the three pickers apart.
     */
    private static final int REQUEST_PICK_VIDEO = 2;
    private static final int REQUEST_PICK_MUSIC = 3;
    private static final int REQUEST_PICK_MULTIPLE_VIDEOS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or every findViewById below returns null.
        setContentView(R.layout.activity_video_edit);

        // 初始化视图
        initViews();
        setupClickListeners();
        setupBottomNavigation();

        // The trim, text and segment panels start hidden. The mode toggles show them only after a
        // video is picked.
        hideAdditionalControls();
    }

    /**
     * Routes bottom-navigation taps. Returning true marks the item as selected, and the video-edit
     * item opens nothing because it is the current screen.
     */
    private void setupBottomNavigation() {
        BottomNavigationView navView = findViewById(R.id.bottom_navigation);
        navView.setOnItemSelectedListener(item -> {
            int id = item.getItemId();

            if (id == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                return true;
            } else if (id == R.id.navigation_toolbox) {
                startActivity(new Intent(this, ToolboxActivity.class));
                return true;
            } else if (id == R.id.navigation_dashboard) {
                // 跳转到活动页面
                startActivity(new Intent(this, ActivityListActivity.class));
                return true;
            } else if (id == R.id.navigation_video_edit) {
                // 已经在视频编辑页面
                return true;
            } else if (id == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            // Unknown item ids return false, so the bar leaves its selection unchanged.
            return false;
        });
    }

    /**
     * Binds every view and sets up the horizontal, drag-reorderable segment list.
     * setupClickListeners dereferences these fields without null checks, so this must run first.
     */
    private void initViews() {
        selectVideoButton = findViewById(R.id.select_video_button);
        trimButton = findViewById(R.id.trim_button);
        addMusicButton = findViewById(R.id.add_music_button);
        addTextButton = findViewById(R.id.add_text_button);
        exportButton = findViewById(R.id.export_button);
        recordAudioButton = findViewById(R.id.record_audio_button);
        videoPreview = findViewById(R.id.video_preview);
        videoView = findViewById(R.id.video_view);
        selectedVideosCount = findViewById(R.id.selected_videos_count);
        exportProgressLayout = findViewById(R.id.export_progress_layout);
        exportProgressBar = findViewById(R.id.export_progress_bar);
        exportProgressText = findViewById(R.id.export_progress_text);
        audioTrackInfo = findViewById(R.id.audio_track_info);

        // 视频片段RecyclerView
        segmentsRecyclerView = findViewById(R.id.segments_recycler_view);

        // The segment list is optional in the layout. When it is absent, segmentAdapter and
        // itemTouchHelper stay null and later code checks for that.
        if (segmentsRecyclerView != null) {
            segmentAdapter = new VideoSegmentAdapter(this, videoSegments);
            segmentsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            segmentsRecyclerView.setAdapter(segmentAdapter);

            // 设置拖拽功能
            ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
                // The swipe flags are 0, so the helper never starts a swipe and onSwiped is never
                // reached.
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // 只允许左右拖拽
                    int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    return makeMovementFlags(dragFlags, 0);
                }

                // Called repeatedly while an item is dragged. Each call moves it one step, and
                // returning true tells the helper the move was applied.
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // Reordering goes through the adapter. Export later follows whatever order
                    // videoSegments holds when the button is pressed.
                    segmentAdapter.moveItem(fromPosition, toPosition);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // 不处理滑动删除
                }
            };

            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(segmentsRecyclerView);
        }

        // 裁剪相关视图
        trimControls = findViewById(R.id.trim_controls);
        trimSeekBar = findViewById(R.id.trim_seekbar);
        trimStartTime = findViewById(R.id.trim_start_time);
        trimEndTime = findViewById(R.id.trim_end_time);
        setTrimInButton = findViewById(R.id.set_trim_in_button);
        setTrimOutButton = findViewById(R.id.set_trim_out_button);

        // 文字添加相关视图
        textControls = findViewById(R.id.text_controls);
        addTextConfirmButton = findViewById(R.id.add_text_confirm_button);
        textInput = findViewById(R.id.text_input);
    }

    /**
     * Must run after initViews, because every button and the seek bar are dereferenced here
     * directly.
     */
    private void setupClickListeners() {
        selectVideoButton.setOnClickListener(v -> showVideoSelectionDialog());
        trimButton.setOnClickListener(v -> toggleTrimMode());
        addMusicButton.setOnClickListener(v -> addMusic());
        addTextButton.setOnClickListener(v -> toggleTextMode());
        exportButton.setOnClickListener(v -> exportVideo());
        recordAudioButton.setOnClickListener(v -> toggleRecording());

        // 裁剪相关点击事件
        setTrimInButton.setOnClickListener(v -> setTrimInPoint());
        setTrimOutButton.setOnClickListener(v -> setTrimOutPoint());

        // 文字添加相关点击事件
        addTextConfirmButton.setOnClickListener(v -> confirmAddText());
        // The seek bar is only read when a trim button is pressed. Dragging it does not seek the
        // playing preview.
        trimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The index of the tapped option chooses the picker: 0 opens the single picker, any other
     * index opens the multi-select picker.
     */
    private void showVideoSelectionDialog() {
        final String[] options = {"选择单个视频", "选择多个视频"};
        new AlertDialog.Builder(this)
                .setTitle("选择视频")
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        selectSingleVideo();
                    } else {
                        selectMultipleVideos();
                    }
                })
                .show();
    }

    /**
     * The picked URI comes back in onActivityResult under REQUEST_PICK_VIDEO.
     */
    private void selectSingleVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, "选择视频"), REQUEST_PICK_VIDEO);
    }

    private void selectMultipleVideos() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // With EXTRA_ALLOW_MULTIPLE the picker may return several URIs in ClipData or just one in
        // getData. onActivityResult handles both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "选择多个视频"), REQUEST_PICK_MULTIPLE_VIDEOS);
    }

    /**
     * Switches between trim mode, where a looping VideoView plays the first video, and the static
     * thumbnail. Opening trim mode closes text mode, so at most one panel is visible.
     */
    private void toggleTrimMode() {
        // videoUris is checked here, while the music, text and export actions check videoUri. Both
        // are set together in onActivityResult.
        if (videoUris.isEmpty()) {
            Toast.makeText(this, "请先选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // Leaving trim mode stops playback and swaps the VideoView back for the thumbnail
        // ImageView.
        if (trimControls.getVisibility() == View.VISIBLE) {
            // 隐藏裁剪控制
            trimControls.setVisibility(View.GONE);
            trimButton.setText("剪辑");
            if (segmentsRecyclerView != null) {
                segmentsRecyclerView.setVisibility(View.GONE);
            }

            // 停止视频播放
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            videoPreview.setVisibility(View.VISIBLE);
        } else {
            // 显示裁剪控制
            textControls.setVisibility(View.GONE);
            addTextButton.setText("添加文字");

            trimControls.setVisibility(View.VISIBLE);
            trimButton.setText("完成剪辑");

            // The segment strip is shown only when segments exist, which createVideoSegments
            // guarantees after any successful pick.
            if (segmentsRecyclerView != null && !videoSegments.isEmpty()) {
                segmentsRecyclerView.setVisibility(View.VISIBLE);
            }

            // 初始化裁剪SeekBar
            initializeTrimControls();

            // 显示视频预览
            videoPreview.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // Only the first selected video is previewed, even when several were picked.
            if (!videoUris.isEmpty()) {
                videoView.setVideoURI(videoUris.get(0));
            }
            // Restarting on completion makes the preview loop until trim mode is left or the
            // activity pauses.
            videoView.setOnCompletionListener(mp -> videoView.start());
            videoView.start();
        }
    }

    /**
     * Reads the duration of videoUri in milliseconds and converts it to whole seconds for the seek
     * bar range. For example, 125400 ms gives max 125, end label 02:05 and trimOutPoint 125.
     */
    private void initializeTrimControls() {
        // 获取视频时长
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, videoUri);
            // If the duration metadata is missing, extractMetadata can return null and parseLong
            // throws. The catch then shows a toast and the seek bar keeps its previous range.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            trimSeekBar.setMax((int) (duration / 1000)); // 转换为秒
            trimStartTime.setText("00:00");
            trimEndTime.setText(formatTime(duration / 1000));
            // The out point defaults to the full length each time trim mode opens, and the in
            // point keeps its last value.
            trimOutPoint = (int) (duration / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法获取视频信息: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Pressing the button at seek bar position 7 gives trimInPoint 7 and start time 7000 on the
     * matching segment.
     */
    private void setTrimInPoint() {
        // Trim points are stored as seek bar progress, i.e. whole seconds, and in milliseconds on
        // the segment of the shown video, which the merged export reads.
        trimInPoint = trimSeekBar.getProgress();
        // Only segments whose URI equals videoUri are updated. Other picked videos keep their own
        // start times.
        for (VideoSegment segment : videoSegments) {
            if (segment.getUri().equals(videoUri)) segment.setStartTime(trimInPoint * 1000L);
        }
        trimStartTime.setText(formatTime(trimInPoint));
        Toast.makeText(this, "设置剪辑入点: " + formatTime(trimInPoint), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as setTrimInPoint but for the end. Position 12 stores trimOutPoint 12 and end time
     * 12000 on the matching segment.
     */
    private void setTrimOutPoint() {
        trimOutPoint = trimSeekBar.getProgress();
        for (VideoSegment segment : videoSegments) {
            if (segment.getUri().equals(videoUri)) segment.setEndTime(trimOutPoint * 1000L);
        }
        trimEndTime.setText(formatTime(trimOutPoint));
        Toast.makeText(this, "设置剪辑出点: " + formatTime(trimOutPoint), Toast.LENGTH_SHORT).show();
    }

    /**
     * The chosen audio URI is stored in onActivityResult and replaces any earlier music or
     * recording.
     */
    private void addMusic() {
        if (videoUri == null) {
            Toast.makeText(this, "请先选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(Intent.createChooser(intent, "选择音乐"), REQUEST_PICK_MUSIC);
    }

    /**
     * Opening the text panel closes the trim panel and resets its label, but the VideoView is left
     * as it is.
     */
    private void toggleTextMode() {
        if (videoUri == null) {
            Toast.makeText(this, "请先选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        if (textControls.getVisibility() == View.VISIBLE) {
            // 隐藏文字控制
            textControls.setVisibility(View.GONE);
            addTextButton.setText("添加文字");
        } else {
            // 显示文字控制
            trimControls.setVisibility(View.GONE);
            trimButton.setText("剪辑");

            textControls.setVisibility(View.VISIBLE);
            addTextButton.setText("完成添加");
        }
    }

    /**
     * Blank or whitespace-only input is rejected. Otherwise the text is saved with position 50,50
     * and size 32, the panel closes and the field is cleared.
     */
    private void confirmAddText() {
        String text = textInput.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "请输入文字内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // 添加文字到列表（默认位置和大小）
        VideoText videoText = new VideoText(text, 50, 50, 32);
        // Captions only accumulate here. Each new video pick clears the list.
        videoTexts.add(videoText);

        // 隐藏文字控制
        textControls.setVisibility(View.GONE);
        addTextButton.setText("添加文字");

        // 清空输入框
        textInput.setText("");

        // 提示用户文字已添加
        Toast.makeText(this, "文字已添加: " + text + "\n注意：在预览中无法显示文字，导出后可见", Toast.LENGTH_LONG).show();
    }

    /**
     * Disables the export button until a success or failure callback re-enables it, so only one
     * export runs at a time from this button.
     */
    private void exportVideo() {
        if (videoUri == null) {
            Toast.makeText(this, "请先选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // 停止视频播放
        videoView.stopPlayback();

        // 显示进度条
        exportProgressLayout.setVisibility(View.VISIBLE);
        exportProgressBar.setProgress(0);
        exportProgressText.setText("导出中... 0%");
        exportButton.setEnabled(false);
        // A shallow copy: the list order is fixed, but the segment objects are shared with
        // videoSegments.
        exportSegments = new ArrayList<>(videoSegments);

        // 在后台线程处理视频导出
        new Thread(() -> {
            // Each inner export method already posts its own failure toast before rethrowing. This
            // catch posts a second one and resets the same views again.
            try {
                exportVideoToFile();
            } catch (Exception e) {
                Log.e(TAG, "导出视频失败", e);
                runOnUiThread(() -> {
                    Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    exportProgressLayout.setVisibility(View.GONE);
                    exportButton.setEnabled(true);
                });
            }
        }).start();
    }

    /**
     * Builds a unique output name from the current time in milliseconds and picks the export path
     * by segment count.
     */
    private void exportVideoToFile() throws IOException {
        // getExternalFilesDir returns null when shared storage is not available, which is turned
        // into an IOException here.
        File outputDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (outputDir == null) {
            throw new IOException("无法访问外部存储目录");
        }
        String outputPath = outputDir + "/edited_video_" + System.currentTimeMillis() + ".mp4";

        // 只有一个视频片段时单独导出，否则按顺序合并
        if (exportSegments.size() <= 1) {
            // Zero or one segment goes here. This path uses the trimInPoint/trimOutPoint fields,
            // not the segment's stored times.
            exportSingleVideo(outputPath);
        } else {
            exportMultipleVideosInOrder(outputPath);
        }
    }

    /**
     * Copies compressed samples from the selected video into a new MP4 without decoding. The muxer
     * takes the input's video and audio tracks plus one optional music track, and the video
     * samples are cut to the trim window. Tracks must all be added before muxer.start(), and
     * samples can only be written after it.
     */
    private void exportSingleVideo(String outputPath) throws IOException {
        MediaExtractor extractor = null;
        MediaExtractor musicExtractor = null;
        MediaMuxer muxer = null;

        try {
            extractor = new MediaExtractor();

            // 检查视频路径是否有效
            if (videoPath == null || videoPath.isEmpty() || !videoPath.startsWith("/") || videoPath.startsWith("content_uri:")) {
                // 使用URI而不是文件路径
                if (!videoUris.isEmpty()) {
                    // Taken when videoPath is missing, not absolute, or starts with the
                    // content_uri: prefix. Reading through the content resolver works for content
                    // URIs that have no file path.
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(videoUris.get(0), "r");
                    if (pfd != null) {
                        extractor.setDataSource(pfd.getFileDescriptor());
                        // The extractor does not need the caller's descriptor after setDataSource
                        // returns, so closing it here does not cut off later reads.
                        pfd.close();
                    } else {
                        throw new IOException("无法打开视频文件");
                    }
                } else {
                    throw new IOException("没有有效的视频源");
                }
            } else {
                // An absolute file path is read directly.
                extractor.setDataSource(videoPath);
            }

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            // Maps an extractor track index to its muxer track index. Tracks that are neither
            // video nor audio keep -1 and are never written.
            int[] muxerTrackMap = new int[trackCount];
            MediaFormat[] trackFormats = new MediaFormat[trackCount];
            int validTrackCount = 0;

            // 添加视频和音频轨道
            for (int i = 0; i < trackCount; i++) {
                // Every slot starts at -1, so unselected tracks stay marked as skipped.
                trackMap[i] = -1;
                muxerTrackMap[i] = -1;

                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                // Only selected tracks produce samples in the read loop below, so other tracks,
                // such as metadata, are left out entirely.
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = i;

                    // 根据轨道类型创建不同的输出格式
                    MediaFormat outputFormat;
                    if (mime.startsWith("video/")) {
                        outputFormat = createVideoOutputFormat(format);
                    } else {
                        outputFormat = createAudioOutputFormat(format);
                    }

                    // Despite the variable name, this is the muxer index for either a video or an
                    // audio track.
                    int muxerVideoTrackIndex = muxer.addTrack(outputFormat);
                    muxerTrackMap[i] = muxerVideoTrackIndex;
                    trackFormats[i] = outputFormat;
                    validTrackCount++;
                }
            }

            // 添加外部音乐轨道（如果有）
            int muxerMusicTrackIndex = -1;

            // The music file's first audio track becomes one extra muxer track. Any later audio
            // tracks in that file are ignored because of the break.
            if (musicUri != null) {
                musicExtractor = new MediaExtractor();
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(musicUri, "r");
                if (pfd != null) {
                    musicExtractor.setDataSource(pfd.getFileDescriptor());
                    pfd.close();
                    // If the music file has no audio track, muxerMusicTrackIndex stays -1 and the
                    // music loop below is skipped.
                    for (int i = 0; i < musicExtractor.getTrackCount(); i++) {
                        MediaFormat format = musicExtractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime != null && mime.startsWith("audio/")) {
                            musicExtractor.selectTrack(i);
                            MediaFormat outputMusicFormat = createAudioOutputFormat(format);
                            muxerMusicTrackIndex = muxer.addTrack(outputMusicFormat);
                            validTrackCount++;
                            break;
                        }
                    }
                }
            }

            // Starting a muxer with no tracks would fail, so this reports the problem with a
            // clearer message first.
            if (validTrackCount == 0) {
                throw new IOException("没有有效的音视频轨道");
            }

            // After start() no more tracks can be added, so every addTrack call must come before
            // this point.
            muxer.start();

            // 计算裁剪参数
            long startTimeUs = trimInPoint * 1000000L; // 转换为微秒
            // Converts whole seconds to microseconds. For example, in 5 and out 12 give a window
            // from 5000000 to 12000000 µs, and out 0 means no end limit.
            long endTimeUs = trimOutPoint > 0 ? trimOutPoint * 1000000L : Long.MAX_VALUE;

            // CLOSEST_SYNC can land on a key frame before the in point. Samples before the in
            // point then get negative times and are skipped below.
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            // 处理视频和音频数据
            ByteBuffer buffer = ByteBuffer.allocate(1 * 1024 * 1024);
            // The single 1 MiB buffer is reused for every sample, which is read at offset 0 and
            // written out before the next read.
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            // These two values track the latest written times but are not read afterwards.
            long videoPresentationTimeUs = 0;
            long audioPresentationTimeUs = 0;

            while (true) {
                int sampleTrackIndex = extractor.getSampleTrackIndex();
                // A negative index means the extractor has no more samples on any selected track.
                if (sampleTrackIndex < 0) {
                    break;
                }

                // 检查是否超过裁剪的结束时间
                long sampleTimeUs = extractor.getSampleTime();
                // Samples come in time order across the selected tracks, so the first sample past
                // the out point ends the whole copy.
                if (sampleTimeUs > endTimeUs) {
                    break;
                }

                bufferInfo.size = extractor.readSampleData(buffer, 0);
                if (bufferInfo.size < 0) {
                    break;
                }

                // 调整时间戳（减去起始时间）
                bufferInfo.presentationTimeUs = sampleTimeUs - startTimeUs;
                // Shifts output so the in point becomes time 0. A sample at 5.2 s with in point 5
                // is written at 200000 µs.
                bufferInfo.offset = 0;
                // Translates the extractor's sync flag into the muxer's key-frame flag. Other
                // sample flags are dropped.
                bufferInfo.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;

                // Empty samples and samples before the in point, such as those from a key frame
                // seek before it, are not written.
                if (bufferInfo.size > 0 && bufferInfo.presentationTimeUs >= 0) {
                    // Samples are sent to the muxer track that was added for their extractor track
                    // in the setup loop.
                    int muxerTrackIndex = muxerTrackMap[sampleTrackIndex];
                    if (muxerTrackIndex >= 0) {
                        try {
                            String mime = trackFormats[sampleTrackIndex].getString(MediaFormat.KEY_MIME);
                            if (mime.startsWith("video/")) {
                                videoPresentationTimeUs = Math.max(videoPresentationTimeUs, bufferInfo.presentationTimeUs);
                            } else {
                                audioPresentationTimeUs = Math.max(audioPresentationTimeUs, bufferInfo.presentationTimeUs);
                            }
                            muxer.writeSampleData(muxerTrackIndex, buffer, bufferInfo);
                        } catch (Exception e) {
                            Log.e(TAG, "写入样本数据时出错: " + e.getMessage());
                        }
                    }
                }

                // Moves to the next sample in time order across all selected tracks.
                extractor.advance();
            }

            // 添加外部音乐数据（如果有）
            if (muxerMusicTrackIndex >= 0 && musicExtractor != null) {
                // 重置音乐提取器到开始位置
                musicExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                // Music is written after all video and audio samples. The track is not trimmed to
                // the video's length, so the whole file is copied.
                ByteBuffer musicBuffer = ByteBuffer.allocate(512 * 1024);
                MediaCodec.BufferInfo musicBufferInfo = new MediaCodec.BufferInfo();
                // Always 0, so music samples keep their original timestamps and start together
                // with the trimmed video.
                long musicTimeUs = 0;

                while (true) {
                    // A negative size means the end of the music track, which ends the loop.
                    musicBufferInfo.size = musicExtractor.readSampleData(musicBuffer, 0);
                    if (musicBufferInfo.size < 0) {
                        break;
                    }

                    // The flags are cleared below, so no music sample is marked as a key frame.
                    musicBufferInfo.presentationTimeUs = musicExtractor.getSampleTime();
                    musicBufferInfo.offset = 0;
                    musicBufferInfo.flags = 0;

                    if (musicBufferInfo.size > 0 && musicBufferInfo.presentationTimeUs >= 0) {
                        try {
                            musicBufferInfo.presentationTimeUs += musicTimeUs;
                            muxer.writeSampleData(muxerMusicTrackIndex, musicBuffer, musicBufferInfo);
                        } catch (Exception e) {
                            Log.e(TAG, "写入音乐音轨数据时出错: " + e.getMessage());
                        }
                    }

                    musicExtractor.advance();
                }
            }

            // 显示成功消息
            runOnUiThread(() -> {
                // The output path in the toast is the file just written under the app's Movies
                // folder.
                Toast.makeText(this, "视频导出成功: " + outputPath, Toast.LENGTH_LONG).show();
                exportProgressLayout.setVisibility(View.GONE);
                exportButton.setEnabled(true);
            });

        } catch (Exception e) {
            // On failure the partial file is removed. Any error during that cleanup is only
            // logged, and the original exception is rethrown.
            Log.e(TAG, "导出视频时发生错误", e);
            // 清理未完成的输出
            try {
                if (muxer != null) {
                    try {
                        muxer.stop();
                    } catch (Exception stopException) {
                        Log.e(TAG, "停止MediaMuxer时出错", stopException);
                    }
                    muxer.release();
                    // Nulling the muxer keeps the finally block from stopping and releasing it a
                    // second time.
                    muxer = null;
                }
                // The delete result is ignored. If no file was created, nothing happens.
                new File(outputPath).delete();
            } catch (Exception cleanupException) {
                Log.e(TAG, "清理资源时出错", cleanupException);
            }
            runOnUiThread(() -> {
                Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                exportProgressLayout.setVisibility(View.GONE);
                exportButton.setEnabled(true);
            });
            // Rethrowing hands the failure to the thread in exportVideo, which logs it and updates
            // the UI again.
            throw e;
        } finally {
            // On success this stop() finalizes the MP4. An error while stopping, for example when
            // no samples were written, is logged rather than thrown.
            if (muxer != null) {
                try {
                    muxer.stop();
                    muxer.release();
                } catch (Exception e) {
                    Log.e(TAG, "释放MediaMuxer资源时出错", e);
                }
            }
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    Log.e(TAG, "释放MediaExtractor资源时出错", e);
                }
            }
            // The music extractor is released without its own try, unlike the other two resources.
            if (musicExtractor != null) {
                musicExtractor.release();
            }
        }
    }

    /**
     * Concatenates the segments of exportSegments in order into one video track and one audio
     * track, plus optional music. Output formats come from the first segment only, and every
     * segment's samples are sent by MIME type to those shared tracks. Each segment's timestamps
     * are shifted past the largest timestamp the previous segments wrote.
     */
    private void exportMultipleVideosInOrder(String outputPath) throws IOException {
        MediaMuxer muxer = null;
        // Collects every extractor opened here, including the music one, so the finally block can
        // release them all, even after a failure partway through.
        List<MediaExtractor> extractors = new ArrayList<>();

        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // 输出轨道格式和索引
            MediaFormat videoFormat = null;
            MediaFormat audioFormat = null;
            int videoTrackIndex = -1;
            int audioTrackIndex = -1;
            int validTrackCount = 0;

            // 从第一个视频获取轨道格式
            if (!exportSegments.isEmpty()) {
                // This extractor only reads track formats. A fresh extractor is opened for the
                // first segment again in the copy loop.
                MediaExtractor firstExtractor = new MediaExtractor();
                extractors.add(firstExtractor);

                // The output tracks follow the first segment's formats. Later segments must have
                // compatible streams, because their samples go to these same tracks.
                Uri firstVideoUri = exportSegments.get(0).getUri();
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(firstVideoUri, "r");
                if (pfd != null) {
                    firstExtractor.setDataSource(pfd.getFileDescriptor());
                    // If the first segment cannot be opened, no formats are found, and the
                    // track-count check below throws unless music supplies a track.
                    pfd.close();

                    for (int i = 0; i < firstExtractor.getTrackCount(); i++) {
                        MediaFormat format = firstExtractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);

                        if (mime != null) {
                            // Only the first video track and the first audio track are taken,
                            // because each branch requires its index to still be -1.
                            if (mime.startsWith("video/") && videoTrackIndex == -1) {
                                videoFormat = createVideoOutputFormat(format);
                                // These counted indices only mark which tracks were found. The
                                // muxer's own indices are taken from addTrack below.
                                videoTrackIndex = validTrackCount++;
                            } else if (mime.startsWith("audio/") && audioTrackIndex == -1) {
                                audioFormat = createAudioOutputFormat(format);
                                audioTrackIndex = validTrackCount++;
                            }
                        }
                    }
                }
            }

            // 添加轨道到muxer
            if (videoFormat != null) {
                // The real muxer indices replace the counted ones. Video is added before audio,
                // then music.
                videoTrackIndex = muxer.addTrack(videoFormat);
            }
            if (audioFormat != null) {
                audioTrackIndex = muxer.addTrack(audioFormat);
            }

            // 添加外部音乐轨道（如果有）
            int musicTrackIndex = -1;
            // Also tracked in extractors, so the finally block releases it together with the
            // segment extractors.
            MediaExtractor musicExtractor = null;

            // As in the single export, the music file's first audio track becomes an extra muxer
            // track.
            if (musicUri != null) {
                musicExtractor = new MediaExtractor();
                extractors.add(musicExtractor);

                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(musicUri, "r");
                if (pfd != null) {
                    musicExtractor.setDataSource(pfd.getFileDescriptor());
                    pfd.close();
                    for (int i = 0; i < musicExtractor.getTrackCount(); i++) {
                        MediaFormat format = musicExtractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime != null && mime.startsWith("audio/")) {
                            musicExtractor.selectTrack(i);
                            MediaFormat outputMusicFormat = createAudioOutputFormat(format);
                            musicTrackIndex = muxer.addTrack(outputMusicFormat);
                            validTrackCount++;
                            break;
                        }
                    }
                }
            }

            // validTrackCount covers the first segment's video and audio plus music, so the export
            // continues if any of them was found.
            if (validTrackCount == 0) {
                throw new IOException("没有有效的音视频轨道");
            }

            // All three addTrack calls above must happen before this point. Writing starts only
            // after it.
            muxer.start();

            // 按顺序处理每个视频片段
            long videoTimeUs = 0;
            // Running offsets for the next segment. They hold the largest output timestamp written
            // so far on each track type.
            long audioTimeUs = 0;

            // Segments are processed in snapshot order. A segment whose URI cannot be opened is
            // skipped, and the offsets stay unchanged.
            for (VideoSegment segment : exportSegments) {
                MediaExtractor currentExtractor = new MediaExtractor();
                extractors.add(currentExtractor);

                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(segment.getUri(), "r");
                if (pfd != null) {
                    currentExtractor.setDataSource(pfd.getFileDescriptor());
                    pfd.close();

                    // 选择所有轨道
                    for (int i = 0; i < currentExtractor.getTrackCount(); i++) {
                        // Every track is selected, including non-media ones. The MIME check below
                        // then decides what gets written.
                        currentExtractor.selectTrack(i);
                    }

                    // 处理当前片段数据
                    ByteBuffer buffer = ByteBuffer.allocate(1 * 1024 * 1024);
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                    // Segment times are in milliseconds, and times 1000 gives microseconds. An in
                    // point of 3 s is stored as 3000 and becomes 3000000.
                    long startTimeUs = segment.getStartTime() * 1000;
                    long endTimeUs = segment.getEndTime() * 1000;

                    // As in the single export, a key frame before the start can produce negative
                    // relative times, and those samples are dropped.
                    currentExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    // Starting from the offsets in effect means a segment that writes nothing
                    // leaves them unchanged.
                    long videoSegmentTimeUs = videoTimeUs;
                    long audioSegmentTimeUs = audioTimeUs;

                    while (true) {
                        int sampleTrackIndex = currentExtractor.getSampleTrackIndex();
                        if (sampleTrackIndex < 0) {
                            break;
                        }

                        long sampleTimeUs = currentExtractor.getSampleTime();
                        // Stops at the first sample past the segment's end time. That end time is
                        // the value stored on the segment, through setTrimOutPoint or at creation.
                        if (sampleTimeUs > endTimeUs) {
                            break;
                        }

                        bufferInfo.size = currentExtractor.readSampleData(buffer, 0);
                        if (bufferInfo.size < 0) {
                            break;
                        }

                        // Makes the time relative to the segment start. The offset for the track
                        // type is added in each branch below.
                        bufferInfo.presentationTimeUs = sampleTimeUs - startTimeUs;
                        bufferInfo.offset = 0;
                        bufferInfo.flags = (currentExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;

                        // The format is looked up per sample to learn its MIME type. Samples of an
                        // extra audio or video track of the same kind also go to the shared track.
                        MediaFormat trackFormat = currentExtractor.getTrackFormat(sampleTrackIndex);
                        String mime = trackFormat.getString(MediaFormat.KEY_MIME);

                        if (mime != null) {
                            // If the first segment had no video track, videoTrackIndex is -1 and
                            // video samples from later segments are discarded.
                            if (mime.startsWith("video/") && videoTrackIndex != -1) {
                                // Example: the first segment's last video sample is at 3966000 µs,
                                // so the next segment's video sample at relative 40000 is written
                                // at 4006000.
                                if (bufferInfo.presentationTimeUs >= 0) {
                                    bufferInfo.presentationTimeUs += videoTimeUs;
                                    videoSegmentTimeUs = Math.max(videoSegmentTimeUs, bufferInfo.presentationTimeUs);

                                    try {
                                        muxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);
                                    } catch (Exception e) {
                                        Log.e(TAG, "写入视频样本数据时出错: " + e.getMessage());
                                    }
                                }
                            } else if (mime.startsWith("audio/") && audioTrackIndex != -1) {
                                if (bufferInfo.presentationTimeUs >= 0) {
                                    bufferInfo.presentationTimeUs += audioTimeUs;
                                    audioSegmentTimeUs = Math.max(audioSegmentTimeUs, bufferInfo.presentationTimeUs);

                                    try {
                                        muxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);
                                    } catch (Exception e) {
                                        Log.e(TAG, "写入音频样本数据时出错: " + e.getMessage());
                                    }
                                }
                            }
                        }

                        currentExtractor.advance();
                    }

                    // Video and audio advance separately, each to its own last written timestamp,
                    // so a segment whose audio ends early leaves a shorter audio offset.
                    videoTimeUs = videoSegmentTimeUs;
                    audioTimeUs = audioSegmentTimeUs;
                }
            }

            // 添加外部音乐（如果有）
            if (musicTrackIndex >= 0 && musicExtractor != null) {
                // Music is written once from time 0, under the whole concatenation, and is not cut
                // to its length.
                musicExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                ByteBuffer musicBuffer = ByteBuffer.allocate(512 * 1024);
                MediaCodec.BufferInfo musicBufferInfo = new MediaCodec.BufferInfo();
                // Music starts with the first segment and plays under the merged segments, as in
                // the single-video export.
                long musicTimeUs = 0;

                while (true) {
                    musicBufferInfo.size = musicExtractor.readSampleData(musicBuffer, 0);
                    if (musicBufferInfo.size < 0) {
                        break;
                    }

                    musicBufferInfo.presentationTimeUs = musicExtractor.getSampleTime();
                    musicBufferInfo.offset = 0;
                    musicBufferInfo.flags = 0;

                    // Samples that are empty or have a negative time are skipped, the same rule as
                    // in the single export.
                    if (musicBufferInfo.size > 0 && musicBufferInfo.presentationTimeUs >= 0) {
                        try {
                            musicBufferInfo.presentationTimeUs += musicTimeUs;
                            muxer.writeSampleData(musicTrackIndex, musicBuffer, musicBufferInfo);
                        } catch (Exception e) {
                            Log.e(TAG, "写入音乐音轨数据时出错: " + e.getMessage());
                        }
                    }

                    musicExtractor.advance();
                }
            }

            // 显示成功消息
            runOnUiThread(() -> {
                Toast.makeText(this, "视频导出成功: " + outputPath, Toast.LENGTH_LONG).show();
                exportProgressLayout.setVisibility(View.GONE);
                exportButton.setEnabled(true);
            });

        } catch (Exception e) {
            // Same cleanup as in the single export: stop and release the muxer, delete the partial
            // file, post the failure to the UI, and rethrow.
            Log.e(TAG, "合并视频时发生错误", e);
            // 清理未完成的输出
            try {
                if (muxer != null) {
                    try {
                        muxer.stop();
                    } catch (Exception stopException) {
                        Log.e(TAG, "停止MediaMuxer时出错", stopException);
                    }
                    muxer.release();
                    muxer = null;
                }
                new File(outputPath).delete();
            } catch (Exception cleanupException) {
                Log.e(TAG, "清理资源时出错", cleanupException);
            }
            runOnUiThread(() -> {
                Toast.makeText(this, "合并失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                exportProgressLayout.setVisibility(View.GONE);
                exportButton.setEnabled(true);
            });
            // The worker thread in exportVideo catches this and posts a second failure message.
            throw e;
        } finally {
            if (muxer != null) {
                try {
                    muxer.stop();
                    muxer.release();
                } catch (Exception e) {
                    Log.e(TAG, "释放MediaMuxer资源时出错", e);
                }
            }
            // Each release has its own try, so one failing extractor does not keep the others from
            // being released.
            for (MediaExtractor extractor : extractors) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    Log.e(TAG, "释放MediaExtractor资源时出错", e);
                }
            }
        }
    }

    /**
     * Builds the muxer track format for a video track copied without re-encoding. The source's
     * MIME, size and codec config carry over, and the bit rate, frame rate and key-frame interval
     * are fixed values.
     */
    private MediaFormat createVideoOutputFormat(MediaFormat sourceFormat) {
        String mime = sourceFormat.containsKey(MediaFormat.KEY_MIME) ?
                sourceFormat.getString(MediaFormat.KEY_MIME) : MediaFormat.MIMETYPE_VIDEO_AVC;
        // Missing width or height falls back to 1280 by 720.
        int width = sourceFormat.containsKey(MediaFormat.KEY_WIDTH) ?
                sourceFormat.getInteger(MediaFormat.KEY_WIDTH) : 1280;
        int height = sourceFormat.containsKey(MediaFormat.KEY_HEIGHT) ?
                sourceFormat.getInteger(MediaFormat.KEY_HEIGHT) : 720;

        // Integer halving and doubling rounds odd sizes down. For example, 1081 becomes 1080, and
        // an even 1920 stays 1920.
        MediaFormat outputFormat = MediaFormat.createVideoFormat(mime,
                width / 2 * 2, height / 2 * 2); // 确保是偶数

        // These encoder-style keys describe a surface-input encoder. The muxer receives the
        // source's compressed samples as they are.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 3000000);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // Without the source's codec-specific data the output track would lack the decoder setup
        // its samples need.
        copyCodecConfig(sourceFormat, outputFormat);

        return outputFormat;
    }

    /**
     * Builds the muxer track format for an audio track. MIME, sample rate and channel count come
     * from the source, with defaults of AAC, 44100 Hz and 2 channels.
     */
    private MediaFormat createAudioOutputFormat(MediaFormat sourceFormat) {
        String mime = sourceFormat.containsKey(MediaFormat.KEY_MIME) ?
                sourceFormat.getString(MediaFormat.KEY_MIME) : MediaFormat.MIMETYPE_AUDIO_AAC;
        int sampleRate = sourceFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                sourceFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
        int channelCount = sourceFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                sourceFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;

        // The source MIME is kept even when it is not AAC, and the AAC profile key below is set
        // regardless.
        MediaFormat outputFormat = MediaFormat.createAudioFormat(mime, sampleRate, channelCount);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);

        // 设置AAC profile
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The copied csd buffers carry the decoder setup, such as the AAC config, that the copied
        // samples depend on.
        copyCodecConfig(sourceFormat, outputFormat);

        return outputFormat;
    }

    /**
     * Copies each of csd-0, csd-1 and csd-2 that the source has. A missing key is skipped, so
     * sources without codec config produce no csd entries.
     */
    private void copyCodecConfig(MediaFormat sourceFormat, MediaFormat outputFormat) {
        // The same buffer object is set on the output format rather than a copy.
        for (String key : new String[]{"csd-0", "csd-1", "csd-2"}) {
            if (sourceFormat.containsKey(key)) {
                outputFormat.setByteBuffer(key, sourceFormat.getByteBuffer(key));
            }
        }
    }

    /**
     * Each view is null-checked, so this works even when the layout lacks a panel.
     */
    private void hideAdditionalControls() {
        if (trimControls != null) trimControls.setVisibility(View.GONE);
        if (textControls != null) textControls.setVisibility(View.GONE);
        if (segmentsRecyclerView != null) segmentsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Handles the three pickers only when the result is RESULT_OK. A cancelled picker leaves all
     * state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A single pick replaces the whole selection with one video. Music chosen earlier is
            // kept.
            if (requestCode == REQUEST_PICK_VIDEO) {
                // 处理单个视频选择
                videoUri = data.getData();
                videoUris.clear();
                videoUris.add(videoUri);
                videoPaths.clear();

                // The real path may be null or not a file path. exportSingleVideo then falls back
                // to reading the URI.
                videoPath = VideoUtils.getRealPathFromURI(this, videoUri);
                videoPaths.add(videoPath);

                displayVideoThumbnail(videoUri);
                Toast.makeText(this, "视频已选择", Toast.LENGTH_SHORT).show();

                // 重新创建片段
                createVideoSegments();
                // Must follow createVideoSegments and the list updates, since the count label
                // reads videoUris.size().
                updateSelectedVideosCount();

                // 重置各种编辑状态
                hideAdditionalControls();
                trimButton.setText("剪辑");
                addTextButton.setText("添加文字");
                // Captions and trim points belong to the previous selection, so they are reset.
                // The seek bar is rebuilt the next time trim mode opens.
                videoTexts.clear();
                trimInPoint = 0;
                trimOutPoint = 0;

            } else if (requestCode == REQUEST_PICK_MULTIPLE_VIDEOS) {
                // 处理多个视频选择
                videoUris.clear();
                videoPaths.clear();

                // ClipData holds the items when the user chose more than one. With a single choice
                // some pickers return only getData.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        videoUris.add(uri);
                        String path = VideoUtils.getRealPathFromURI(this, uri);
                        videoPaths.add(path);
                    }
                } else if (data.getData() != null) {
                    // Fallback for a picker that returned one URI without ClipData.
                    Uri uri = data.getData();
                    videoUris.add(uri);
                    String path = VideoUtils.getRealPathFromURI(this, uri);
                    videoPaths.add(path);
                }

                // An empty result changes nothing except clearing both lists, so the previous
                // videoUri and segments stay as they were.
                if (!videoUris.isEmpty()) {
                    videoUri = videoUris.get(0);
                    videoPath = videoPaths.get(0);
                    displayVideoThumbnail(videoUris.get(0));
                    Toast.makeText(this, "已选择 " + videoUris.size() + " 个视频", Toast.LENGTH_SHORT).show();

                    // 重新创建片段
                    createVideoSegments();
                    updateSelectedVideosCount();

                    // 重置各种编辑状态
                    hideAdditionalControls();
                    trimButton.setText("剪辑");
                    addTextButton.setText("添加文字");
                    videoTexts.clear();
                    trimInPoint = 0;
                    trimOutPoint = 0;
                }
            } else if (requestCode == REQUEST_PICK_MUSIC) {
                // A newly picked file replaces a recorded track as the export's music source.
                musicUri = data.getData();
                musicPath = VideoUtils.getRealPathFromURI(this, musicUri);
                Toast.makeText(this, "音乐已选择", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds videoSegments from scratch, one per URI in pick order. The duration is read from
     * metadata in milliseconds, and a video whose metadata cannot be read gets duration 0.
     */
    private void createVideoSegments() {
        videoSegments.clear();
        for (int i = 0; i < videoUris.size(); i++) {
            Uri uri = videoUris.get(i);
            // The parallel lists must be the same length, or this index lookup throws.
            String path = videoPaths.get(i);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this, uri);
                // parseLong throws if the duration key is missing. The catch then adds a segment
                // with duration 0, so segments still match the URIs one-to-one.
                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                // A numbered, 1-based label such as 视频 2 is passed in the position the variable
                // name describes.
                String thumbnailPath = "视频 " + (i + 1);
                VideoSegment segment = new VideoSegment(uri, path, thumbnailPath, duration);
                videoSegments.add(segment);
            } catch (Exception e) {
                // On failure the segment is still created, so its index stays aligned with
                // videoUris.
                e.printStackTrace();
                // 创建默认片段
                VideoSegment segment = new VideoSegment(uri, path, "视频 " + (i + 1), 0);
                videoSegments.add(segment);
            } finally {
                releaseRetriever(retriever);
            }
        }

        // The adapter sees the rebuilt list because it holds the same list object.
        if (segmentAdapter != null) {
            segmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The count label appears only for two or more videos. A single video, or none, hides it.
     */
    private void updateSelectedVideosCount() {
        if (selectedVideosCount != null) {
            if (videoUris.size() > 1) {
                selectedVideosCount.setText("已选择 " + videoUris.size() + " 个视频");
                selectedVideosCount.setVisibility(View.VISIBLE);
            } else {
                selectedVideosCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The retriever chooses which frame to return when no time is given. On failure the old
     * thumbnail stays and a toast is shown.
     */
    private void displayVideoThumbnail(Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, videoUri);
            // getFrameAtTime can return null, which leaves the ImageView with no bitmap.
            Bitmap thumbnail = retriever.getFrameAtTime();
            videoPreview.setImageBitmap(thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法加载视频预览", Toast.LENGTH_SHORT).show();
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Lets callers release a retriever inside finally without their own try. Any exception from
     * release() is printed and swallowed.
     */
    private void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats whole seconds as mm:ss. 125 gives "02:05", and minutes are not wrapped at 60, so
     * 3700 gives "61:40".
     */
    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        return String.format("%02d:%02d", minutes, remainingSeconds);
    }

    /**
     * Playback pauses whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only in trim mode, which is the only mode where the VideoView is shown
        // and playing.
        if (trimControls != null && trimControls.getVisibility() == View.VISIBLE) {
            if (videoView != null) {
                videoView.start();
            }
        }
    }

    /**
     * Toggles on isRecording. Each press either starts a new recording file or stops the current
     * one and makes it the music source.
     */
    private void toggleRecording() {
        if (videoUri == null && videoUris.isEmpty()) {
            Toast.makeText(this, "请先选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isRecording) {
            // 停止录制
            stopRecording();
        } else {
            // 开始录制
            startRecording();
        }
    }

    /**
     * Records microphone audio as AAC in an MP4 container into the app's Music folder, under a
     * file name made unique by the current time.
     */
    private void startRecording() {
        // 检查录音权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. onRequestPermissionsResult calls this method again if
            // the user grants it.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO_PERMISSION);
            // Returning here leaves isRecording false, so a second button press before the answer
            // repeats the request.
            return;
        }

        try {
            // 设置录音文件路径
            File audioFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC),
                    "recorded_audio_" + System.currentTimeMillis() + ".aac");
            // The path is kept for stopRecording, which turns it into the music URI.
            recordedAudioPath = audioFile.getAbsolutePath();

            // 初始化MediaRecorder
            mediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then output format, then encoder settings
            // and output file, then prepare before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setOutputFile(recordedAudioPath);

            // 准备并开始录制
            mediaRecorder.prepare();
            // isRecording turns true only after start succeeds, so a failure leaves the toggle in
            // the not-recording state.
            mediaRecorder.start();

            isRecording = true;
            recordAudioButton.setText("停止录音");
            Toast.makeText(this, "开始录音...", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            // Releases a half-configured recorder so the next attempt starts with a fresh one.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            Toast.makeText(this, "录音失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops and releases the recorder, then makes the recorded file the export's music track.
     */
    private void stopRecording() {
        try {
            if (mediaRecorder != null) {
                try {
                    // stop() throws when nothing usable was recorded, for example right after
                    // start. The finally still releases the recorder, and the music assignment
                    // below is then skipped.
                    mediaRecorder.stop();
                } finally {
                    // These resets run even when stop() throws, so the button never stays stuck in
                    // the recording state.
                    mediaRecorder.release();
                    mediaRecorder = null;
                    isRecording = false;
                    recordAudioButton.setText("录音");
                }

                // 设置录制的音频为当前音乐
                musicPath = recordedAudioPath;
                // A file URI works with the export's openFileDescriptor, which also reads
                // file-scheme URIs.
                musicUri = Uri.fromFile(new File(recordedAudioPath));

                isRecording = false;
                recordAudioButton.setText("录音");

                // 显示录音轨道信息
                audioTrackInfo.setVisibility(View.VISIBLE);
                // Both export paths now read this recording through musicUri as their extra audio
                // track.
                Toast.makeText(this, "录音已保存，将作为视频音轨使用", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "停止录音失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the record-audio request code is handled. An empty result array, which happens when the
     * request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // On grant the recording starts at once, so the user does not have to press the button
            // again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(this, "需要录音权限才能录制音频", Toast.LENGTH_LONG).show();
            }
        }
    }
}
