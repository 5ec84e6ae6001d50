/*
 * Records microphone audio into .m4a files in the app's external music files directory, lists them
 * newest first, plays one on tap, deletes one on long press after confirmation, and hands a file's
 * path to AudioEditorActivity. Recording runs inside a non-cancelable dialog. showRecordingDialog
 * checks the permission, startRecording creates and starts a MediaRecorder, a main-thread Handler
 * refreshes the elapsed time, and stopRecording or cancelRecording stops and releases it. A
 * non-null mediaRecorder marks a recording in progress for the timer, stop, cancel and onDestroy.
 * At most one MediaPlayer exists at a time, and the list is rebuilt from disk in onResume and
 * after each save or delete.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.DialogRecordingBinding;
import cn.belvilor.belvilor.tour.databinding.ItemRecordingBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 录音机：通过 MediaRecorder 录音到应用的音乐目录（与音频剪辑页相同），列出录音及其剪辑，点按播放，
 * 长按删除，"剪辑"按钮打开 AudioEditorActivity。
 */
public class AudioRecorderActivity extends AppCompatActivity {
    private static final String TAG = "AudioRecorderActivity";
    /**
     * Matched in onRequestPermissionsResult to tell this request from any other.
     */
    private static final int RECORD_PERMISSION_REQUEST_CODE = 2001;

    private RecyclerView recordingsRecyclerView;
    private TextView emptyView;
    /**
     * RecordingAdapter reads this list directly. Because it is final, loadRecordings clears and
     * refills it rather than replacing it.
     */
    private final List<File> recordings = new ArrayList<>();
    private RecordingAdapter adapter;

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private File currentRecordingFile;
    /**
     * Wall-clock time in milliseconds, set only once the recorder has started. The timer derives
     * the elapsed seconds from it.
     */
    private long recordingStartTime;
    private AlertDialog recordingDialog;
    /**
     * The binding of the dialog currently shown, replaced each time the dialog opens. The start,
     * stop and timer code update its views.
     */
    private DialogRecordingBinding dialogBinding;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 录音时每秒刷新一次计时
    private final Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            // The timer stops rescheduling itself once the recorder is released and set to null.
            // For example, 75000 ms after the start it shows 01:15.
            if (mediaRecorder != null && dialogBinding != null) {
                long seconds = (System.currentTimeMillis() - recordingStartTime) / 1000;
                dialogBinding.recordingTime.setText(formatDuration(seconds));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);

        recordingsRecyclerView = findViewById(R.id.recordings_recycler_view);
        emptyView = findViewById(R.id.empty_view);
        // The adapter is attached here but filled only by loadRecordings in onResume.
        adapter = new RecordingAdapter();
        recordingsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordingsRecyclerView.setAdapter(adapter);

        Button recordButton = findViewById(R.id.record_button);
        recordButton.setOnClickListener(v -> showRecordingDialog());

        setupBottomNavigation();
    }

    /**
     * The list is read again on each return, so a clip saved by the editor shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRecordings();
    }

    /**
     * Unlike a plain switch, each tab finishes this activity after starting its target. onDestroy
     * then stops any recording and releases the player.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                startActivity(new Intent(this, ToolboxActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(this, ActivityListActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                startActivity(new Intent(this, VideoEditActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                return true;
            }
            return false;
        });
    }

    private File getRecordingsDir() {
        // getExternalFilesDir can return null when shared storage is unavailable, which
        // loadRecordings checks. The result of mkdirs is not checked.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 录音文件按修改时间排列，最新的在最前
     */
    private void loadRecordings() {
        recordings.clear();
        File dir = getRecordingsDir();
        // Only regular files ending in .m4a are listed, so files in the directory with other
        // extensions never appear.
        File[] files = dir != null ? dir.listFiles(f -> f.isFile() && f.getName().endsWith(".m4a")) : null;
        if (files != null) {
            // Comparing b before a sorts by descending modification time. Long.compare avoids the
            // overflow that subtracting timestamps could cause.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            recordings.addAll(Arrays.asList(files));
        }
        adapter.notifyDataSetChanged();
        // The empty view replaces the list whenever no recordings are found, including when the
        // directory is unavailable.
        if (recordings.isEmpty()) {
            recordingsRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recordingsRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showRecordingDialog() {
        // Without the permission, the request is made and the dialog is not built. It is opened
        // again from onRequestPermissionsResult once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "需要录音权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST_CODE);
            return;
        }

        dialogBinding = DialogRecordingBinding.inflate(LayoutInflater.from(this));
        dialogBinding.recordingTime.setText(formatDuration(0));
        // Stop stays disabled until startRecording succeeds, so stopRecording is only reachable
        // with a live recorder.
        dialogBinding.stopRecordingButton.setEnabled(false);
        dialogBinding.startRecordingButton.setOnClickListener(v -> startRecording());
        dialogBinding.stopRecordingButton.setOnClickListener(v -> stopRecording());
        dialogBinding.cancelRecordingButton.setOnClickListener(v -> cancelRecording());

        recordingDialog = new AlertDialog.Builder(this)
                .setTitle("录音")
                .setView(dialogBinding.getRoot())
                .setCancelable(false)
                .create();
        recordingDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_PERMISSION_REQUEST_CODE) {
            // An empty results array, which comes from an interrupted request, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showRecordingDialog();
            } else {
                Toast.makeText(this, "未授予录音权限，无法录音", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startRecording() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The file name comes from the local time to the second, in the form
        // REC_yyyyMMdd_HHmmss.m4a, and ends in .m4a so loadRecordings will list it.
        currentRecordingFile = new File(getRecordingsDir(), "REC_" + timeStamp + ".m4a");
        try {
            // MediaRecorder needs this call order: source, format, encoder, output file, prepare,
            // start. A call out of order throws IllegalStateException, which is caught as a
            // RuntimeException.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(currentRecordingFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "开始录音失败", e);
            // Releasing sets mediaRecorder back to null and leaves the start button enabled, so
            // the user can try again.
            releaseRecorder();
            Toast.makeText(this, "开始录音失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        recordingStartTime = System.currentTimeMillis();
        dialogBinding.startRecordingButton.setEnabled(false);
        dialogBinding.stopRecordingButton.setEnabled(true);
        // post rather than postDelayed shows the first update at once, and the runnable then
        // repeats every second.
        handler.post(updateTimer);
    }

    private void stopRecording() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
            Toast.makeText(this, "录音已保存: " + currentRecordingFile.getName(), Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // 录音时间过短时 stop 会失败，文件不可用
            Log.e(TAG, "停止录音失败", e);
            // The unusable file is deleted so it does not show up in the list as a broken
            // recording.
            currentRecordingFile.delete();
            Toast.makeText(this, "录音失败，时间太短", Toast.LENGTH_SHORT).show();
        }
        // The recorder is released whether stop succeeded or not, then the list is reloaded to
        // show the new file or its absence.
        releaseRecorder();
        recordingDialog.dismiss();
        loadRecordings();
    }

    private void cancelRecording() {
        // If recording never started, there is no recorder or file to clean up and the dialog
        // simply closes.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // A failed stop is only logged, because the partial file is deleted right after
                // either way.
                Log.w(TAG, "取消录音时停止失败", e);
            }
            releaseRecorder();
            currentRecordingFile.delete();
        }
        recordingDialog.dismiss();
    }

    private void releaseRecorder() {
        // Timer callbacks are removed first so no queued tick runs against a recorder that is
        // being released.
        handler.removeCallbacks(updateTimer);
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void playRecording(File file) {
        // The previous player is released first, so starting a new file stops the old one.
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // The player frees itself when playback ends, so mediaPlayer is null again after a
            // file finishes.
            mediaPlayer.setOnCompletionListener(mp -> releasePlayer());
            // prepare blocks until the local file is ready. It and start throw on an unreadable
            // file, which is caught below.
            mediaPlayer.prepare();
            mediaPlayer.start();
            Toast.makeText(this, "正在播放: " + file.getName(), Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "播放录音失败", e);
            releasePlayer();
            Toast.makeText(this, "播放失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void confirmDelete(File file) {
        new AlertDialog.Builder(this)
                .setTitle("删除录音")
                .setMessage("确定删除 " + file.getName() + " 吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    // The player is released before deleting, in case the file being removed is
                    // the one playing.
                    releasePlayer();
                    if (file.delete()) {
                        Toast.makeText(this, "录音已删除", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    loadRecordings();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static String formatDuration(long seconds) {
        // For example, 125 seconds gives 02:05. Beyond 99 minutes the minutes simply take more
        // digits.
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving mid-recording stops and releases the recorder but keeps the file, unlike
        // cancelRecording.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "退出时停止录音失败", e);
            }
            releaseRecorder();
        }
        releasePlayer();
    }

    /**
     * An inner class, so it reads the activity's recordings list and calls its playRecording and
     * confirmDelete.
     */
    private class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.ViewHolder> {
        private final SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(ItemRecordingBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            File file = recordings.get(position);
            holder.binding.fileIcon.setImageResource(R.drawable.ic_file);
            holder.binding.fileNameText.setText(file.getName());
            // The size is bytes divided by 1024 as a float. For example, 51200 bytes shows as 50.0
            // KB.
            holder.binding.fileInfoText.setText(String.format(Locale.getDefault(), "%s  %.1f KB",
                    dateFormat.format(new Date(file.lastModified())), file.length() / 1024f));
            // The listeners are set again on every bind, so a recycled row always acts on the file
            // it currently shows.
            holder.binding.getRoot().setOnClickListener(v -> playRecording(file));
            holder.binding.getRoot().setOnLongClickListener(v -> {
                confirmDelete(file);
                return true;
            });
            holder.binding.editButton.setOnClickListener(v -> {
                Intent intent = new Intent(AudioRecorderActivity.this, AudioEditorActivity.class);
                // The editor gets the file's absolute path under the extra key audio_file_path.
                intent.putExtra("audio_file_path", file.getAbsolutePath());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return recordings.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ItemRecordingBinding binding;

            ViewHolder(ItemRecordingBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
