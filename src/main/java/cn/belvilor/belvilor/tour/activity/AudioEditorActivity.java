/*
 * Audio trimming screen: it loads the file whose path arrives in the launching intent into a
 * MediaPlayer and lets the user play, pause, stop and scrub it. The user marks start and end
 * points from the current playback position, and the span between them is written to a new MPEG-4
 * file. The player, the seek-bar updater and the two marks are shared state. clipEndMs starts as
 * the full duration, and stopAudio rebuilds the player through loadAudioFile while keeping both
 * marks. saveClip hands the marks to clipAudioFile on a worker thread, which copies samples with
 * MediaExtractor and MediaMuxer without re-encoding, and results return to the UI thread as
 * toasts.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioEditorActivity extends AppCompatActivity {
    private static final String TAG = "AudioEditorActivity";
    
    private TextView audioFileName, audioDuration, startTimeText, endTimeText;
    private SeekBar audioSeekBar;
    private Button playButton, pauseButton, stopButton, setStartButton, setEndButton, saveClipButton;
    
    private String audioFilePath;
    private MediaPlayer mediaPlayer;
    /**
     * Built on the thread that constructs the activity, the main thread, so runnables posted here
     * may update the seek bar.
     */
    private Handler handler = new Handler();
    /**
     * Replaced by a new runnable on each play; pause, stop and onDestroy remove whichever one is
     * current.
     */
    private Runnable updateSeekBar;
    
    /**
     * The duration and both marks are in milliseconds, matching MediaPlayer positions; each load
     * sets clipEndMs to the duration, so a freshly loaded clip covers the whole file.
     */
    private long audioDurationMs;
    private long clipStartMs = 0;
    private long clipEndMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_editor);
        
        initViews();
        setupClickListeners();
        setupBottomNavigation();
        
        // 获取传入的音频文件路径
        Intent intent = getIntent();
        audioFilePath = intent.getStringExtra("audio_file_path");
        
        // Without this extra the screen closes at once; the return keeps loadAudioFile from
        // running on a missing path.
        if (audioFilePath == null || audioFilePath.isEmpty()) {
            Toast.makeText(this, "未找到音频文件", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        loadAudioFile();
    }

    private void initViews() {
        audioFileName = findViewById(R.id.audio_file_name);
        audioDuration = findViewById(R.id.audio_duration);
        audioSeekBar = findViewById(R.id.audio_seek_bar);
        playButton = findViewById(R.id.play_button);
        pauseButton = findViewById(R.id.pause_button);
        stopButton = findViewById(R.id.stop_button);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        setStartButton = findViewById(R.id.set_start_button);
        setEndButton = findViewById(R.id.set_end_button);
        saveClipButton = findViewById(R.id.save_clip_button);
        
        // 音频加载完成前禁用SeekBar
        audioSeekBar.setEnabled(false);
    }

    private void setupClickListeners() {
        playButton.setOnClickListener(v -> playAudio());
        pauseButton.setOnClickListener(v -> pauseAudio());
        stopButton.setOnClickListener(v -> stopAudio());
        setStartButton.setOnClickListener(v -> setClipStart());
        setEndButton.setOnClickListener(v -> setClipEnd());
        saveClipButton.setOnClickListener(v -> saveClip());
        
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the periodic setProgress calls from the updater report
                // fromUser as false, so they never feed back into seekTo. Progress equals
                // milliseconds because the max is set to the duration.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Each item opens its screen on top of this one without finishing it; returning true marks
        // the item selected, and unknown IDs return false.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                startActivity(new Intent(this, ToolboxActivity.class));
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(this, ActivityListActivity.class));
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                startActivity(new Intent(this, VideoEditActivity.class));
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            return false;
        });
    }

    private void loadAudioFile() {
        try {
            File audioFile = new File(audioFilePath);
            if (!audioFile.exists()) {
                Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            
            audioFileName.setText(audioFile.getName());
            
            // 初始化MediaPlayer
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            // prepare is synchronous, so the duration read next is available immediately; an
            // IOException from here is caught below and closes the screen.
            mediaPlayer.prepare();
            
            audioDurationMs = mediaPlayer.getDuration();
            // Every load resets the end mark to the full length, which is why stopAudio saves and
            // restores it around its reload.
            clipEndMs = audioDurationMs;
            
            String durationFormatted = formatTime(audioDurationMs);
            audioDuration.setText("时长: " + durationFormatted);
            
            // The seek bar works in milliseconds, so the int cast bounds it at about 24.8 days of
            // audio.
            audioSeekBar.setMax((int) audioDurationMs);
            
            updateStartTime();
            updateEndTime();
            
            audioSeekBar.setEnabled(true); // 重新启用SeekBar
            
            mediaPlayer.setOnCompletionListener(mp -> {
                // At the natural end the player is released and rebuilt, keeping the marked end
                // point.
                stopAudio();
            });
            
        } catch (IOException e) {
            Log.e(TAG, "加载音频文件失败", e);
            Toast.makeText(this, "加载音频文件失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void playAudio() {
        if (mediaPlayer == null) {
            Toast.makeText(this, "音频播放器未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // A tap while already playing does nothing, so only one updater is scheduled at a time.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            playButton.setText("播放中");
            
            // The runnable reposts itself every 100 ms while playback continues and stops
            // rescheduling once the player is paused, stopped or released.
            updateSeekBar = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        audioSeekBar.setProgress(currentPosition);
                        handler.postDelayed(this, 100);
                    }
                }
            };
            handler.post(updateSeekBar);
        }
    }

    private void pauseAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setText("播放");
            handler.removeCallbacks(updateSeekBar);
        }
    }

    private void stopAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // The player is discarded entirely; returning to position 0 comes from rebuilding it
            // below, not from a seek.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
        playButton.setText("播放");
        handler.removeCallbacks(updateSeekBar);
        audioSeekBar.setProgress(0);
        
        // 重新加载音频文件
        long savedEndMs = clipEndMs;
        loadAudioFile();
        clipEndMs = savedEndMs;
        updateEndTime();
    }

    private void setClipStart() {
        if (mediaPlayer != null) {
            // Marks can also be taken while paused, since the current position is read whether or
            // not the player is playing.
            clipStartMs = mediaPlayer.getCurrentPosition();
            updateStartTime();
            Toast.makeText(this, "已设置剪辑起点", Toast.LENGTH_SHORT).show();
        }
    }

    private void setClipEnd() {
        if (mediaPlayer != null) {
            clipEndMs = mediaPlayer.getCurrentPosition();
            updateEndTime();
            Toast.makeText(this, "已设置剪辑终点", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateStartTime() {
        startTimeText.setText(formatTime(clipStartMs));
    }

    private void updateEndTime() {
        endTimeText.setText(formatTime(clipEndMs));
    }

    private void saveClip() {
        // Equal marks are rejected too: a start of 5000 and an end of 5000 produce no file.
        if (clipStartMs >= clipEndMs) {
            Toast.makeText(this, "剪辑起点必须早于终点", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 在后台线程中保存剪辑文件
        new Thread(() -> {
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String fileName = "CLIPPED_" + timeStamp + ".m4a";
                // Names resolve to the second, so saves within the same second target the same
                // file. The clip is an MPEG-4 file beside the recordings, so the recorder lists it.
                String filePath = getExternalFilesDir(Environment.DIRECTORY_MUSIC) + File.separator + fileName;
                
                boolean success = clipAudioFile(audioFilePath, filePath, clipStartMs, clipEndMs);
                
                runOnUiThread(() -> {
                    if (success) {
                        Toast.makeText(this, "音频剪辑保存成功: " + fileName, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "音频剪辑保存失败", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "保存剪辑音频失败", e);
                runOnUiThread(() -> {
                    Toast.makeText(this, "保存剪辑音频失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Copies the samples of the first audio track from startMs to endMs into an MPEG-4 file, their
     * times shifted so the clip starts at 0.
     */
    private boolean clipAudioFile(String sourcePath, String outputPath, long startMs, long endMs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(sourcePath);
            int trackIndex = -1;
            // The trackIndex < 0 condition ends the scan at the first audio track, so any later
            // audio tracks are ignored.
            for (int i = 0; i < extractor.getTrackCount() && trackIndex < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) trackIndex = i;
            }
            if (trackIndex < 0) {
                Log.e(TAG, "未找到音频轨道: " + sourcePath);
                return false;
            }
            extractor.selectTrack(trackIndex);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The source track format is copied unchanged, so samples keep their original encoding
            // and nothing is decoded.
            int outputTrack = muxer.addTrack(extractor.getTrackFormat(trackIndex));
            muxer.start();

            // MediaExtractor and MediaMuxer use microseconds: a 2500 ms start becomes 2,500,000
            // us.
            long startUs = startMs * 1000;
            long endUs = endMs * 1000;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // One reusable 1 MiB buffer holds each sample in turn; bufferInfo is refilled for
            // every sample before it is written.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // At end of stream getSampleTime returns -1, which still passes this test, so the loop
            // then ends through the negative size check; a sample stamped exactly at endUs is
            // included.
            while (extractor.getSampleTime() <= endUs) {
                bufferInfo.size = extractor.readSampleData(buffer, 0);
                if (bufferInfo.size < 0) {
                    break;
                }
                // The seek lands on a sync sample at or before the start; samples before the start
                // are skipped.
                if (extractor.getSampleTime() >= startUs) {
                    bufferInfo.offset = 0;
                    // With a start of 2,500,000 us, a sample at 2,520,000 us is written at 20,000
                    // us in the clip.
                    bufferInfo.presentationTimeUs = extractor.getSampleTime() - startUs;
                    bufferInfo.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(outputTrack, buffer, bufferInfo);
                }
                extractor.advance();
            }
            // Reached only when copying completes; after an exception the finally block still
            // releases both the extractor and the muxer.
            muxer.stop();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "剪辑音频文件失败", e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    private String formatTime(long milliseconds) {
        // Hours are not wrapped, minutes and seconds are taken modulo 60, and leftover
        // milliseconds are dropped: 3,725,400 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s,
        // shown as 01:02:05.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(milliseconds),
            TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released with the screen, and the pending updater is removed so it cannot
        // run after destruction.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(updateSeekBar);
    }
}
