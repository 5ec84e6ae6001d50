package cn.belvilor.belvilor.tour.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * 简单的音频播放Activity
 * 使用动态布局
 */
public class SimpleAudioPlayerActivity extends AppCompatActivity {

    private static final String TAG = "SimpleAudioPlayer";

    /**
     * Null once onDestroy has released it, so methods that can run afterwards check for null
     * first.
     */
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    private TextView timeText;

    private String audioPath;
    /**
     * Tracks whether start was the last call made, and togglePlayPause decides from this flag
     * rather than by asking the player. The polling task reads it to decide whether to schedule
     * itself again.
     */
    private boolean isPlaying = false;
    /**
     * Created with the activity on the main thread, so posted tasks run on the UI thread, where
     * they can update the views.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recently posted polling task so stopUpdateSeekBar can remove it.
     */
    private Runnable updateSeekBarRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 创建布局
            FrameLayout rootLayout = new FrameLayout(this);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            // These values and the margins below are raw pixels, not dp.
            rootLayout.setPadding(48, 48, 48, 48);
            setContentView(rootLayout);

            // 获取音频路径
            audioPath = getIntent().getStringExtra("audio_path");
            // A missing path closes the screen before any view or player is created.
            if (audioPath == null || audioPath.isEmpty()) {
                Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            Log.d(TAG, "加载音频: " + audioPath);

            // 添加标题
            TextView titleText = new TextView(this);
            titleText.setText("播放录音");
            titleText.setTextSize(20);
            titleText.setTypeface(null, android.graphics.Typeface.BOLD);
            titleText.setPadding(0, 0, 0, 32);
            rootLayout.addView(titleText);

            // 添加时间显示
            timeText = new TextView(this);
            timeText.setText("00:00 / 00:00");
            timeText.setTextSize(16);
            timeText.setPadding(0, 0, 0, 16);
            FrameLayout.LayoutParams timeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // A FrameLayout draws every child from the same top-left corner, so these top margins
            // (100, 140, 220) are what place the rows one under another below the title.
            timeParams.topMargin = 100;
            timeText.setLayoutParams(timeParams);
            rootLayout.addView(timeText);

            // 添加进度条
            seekBar = new SeekBar(this);
            FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            seekBarParams.topMargin = 140;
            seekBar.setLayoutParams(seekBarParams);
            rootLayout.addView(seekBar);

            // 添加播放按钮
            playPauseButton = new ImageButton(this);
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            playPauseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playPauseButton.setPadding(32, 32, 32, 32);
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(128, 128);
            buttonParams.topMargin = 220;
            buttonParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
            playPauseButton.setLayoutParams(buttonParams);
            rootLayout.addView(playPauseButton);

            // 初始化MediaPlayer
            initMediaPlayer();

            // 设置点击事件
            playPauseButton.setOnClickListener(v -> togglePlayPause());

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The polling task calls setProgress every 100 ms, which also fires this
                    // callback, so the fromUser check keeps each tick from seeking to the spot it
                    // just read. Progress is in milliseconds because the maximum is the duration,
                    // so it goes straight to seekTo.
                    if (fromUser && mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                        updateTimeText();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "初始化失败: " + e.getMessage(), e);
            Toast.makeText(this, "打开音频失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Needs seekBar and playPauseButton to exist already, because it sets the seek bar maximum and
     * the completion listener uses the button. Any failure shows a message and finishes the
     * activity.
     */
    private void initMediaPlayer() {
        try {
            mediaPlayer = new MediaPlayer();

            // 判断是本地文件还是Content URI
            if (audioPath.startsWith("content://")) {
                // Content URI格式
                Uri audioUri = Uri.parse(audioPath);
                mediaPlayer.setDataSource(this, audioUri);
            } else {
                // 本地文件路径
                File audioFile = new File(audioPath);
                // Checks a local path first, so a missing file gets the "file not found" message
                // rather than the general load failure.
                if (!audioFile.exists()) {
                    Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                mediaPlayer.setDataSource(audioPath);
            }

            // prepare blocks until the source is ready, and getDuration below is only meaningful
            // after it.
            mediaPlayer.prepare();

            // Puts the screen back in the paused state at the end of the clip. A later start() on
            // a MediaPlayer that has completed plays again from the beginning.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                stopUpdateSeekBar();
            });

            // A 95000 ms clip gives the seek bar a range of 0 to 95000, one step per millisecond.
            seekBar.setMax(mediaPlayer.getDuration());
            updateTimeText();

            Log.d(TAG, "音频加载成功，时长: " + mediaPlayer.getDuration() + "ms");

        } catch (Exception e) {
            Log.e(TAG, "音频加载失败: " + e.getMessage(), e);
            Toast.makeText(this, "音频加载失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void togglePlayPause() {
        if (mediaPlayer == null) return;

        if (isPlaying) {
            pauseAudio();
        } else {
            playAudio();
        }
    }

    private void playAudio() {
        try {
            // If start throws, the flag, the icon and the polling stay as they were, because those
            // lines come after it.
            mediaPlayer.start();
            isPlaying = true;
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            startUpdateSeekBar();
            Log.d(TAG, "开始播放");
        } catch (Exception e) {
            Log.e(TAG, "播放失败: " + e.getMessage(), e);
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void pauseAudio() {
        try {
            mediaPlayer.pause();
            isPlaying = false;
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            stopUpdateSeekBar();
            Log.d(TAG, "暂停播放");
        } catch (Exception e) {
            Log.e(TAG, "暂停失败: " + e.getMessage(), e);
        }
    }

    private void startUpdateSeekBar() {
        // A new task is created on every start. It runs at once and then reposts itself every 100
        // ms.
        updateSeekBarRunnable = new Runnable() {
            @Override
            public void run() {
                // Once paused or released, the task stops reposting, which ends the loop even if
                // removeCallbacks was missed.
                if (mediaPlayer != null && isPlaying) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    updateTimeText();
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.post(updateSeekBarRunnable);
    }

    private void stopUpdateSeekBar() {
        // The task is null before the first play, for example when onDestroy runs without any
        // playback.
        if (updateSeekBarRunnable != null) {
            handler.removeCallbacks(updateSeekBarRunnable);
        }
    }

    private void updateTimeText() {
        if (mediaPlayer != null) {
            int currentPos = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            timeText.setText(formatTime(currentPos) + " / " + formatTime(duration));
        }
    }

    private String formatTime(int millis) {
        // Whole seconds are truncated and minutes are not wrapped, so 125000 ms gives "02:05" and
        // 3725000 ms gives "62:05".
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling stops before release, so no queued tick reaches the player after it is freed.
        // Setting the field to null makes later null checks skip it.
        stopUpdateSeekBar();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
