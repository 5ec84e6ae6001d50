/*
 * Plays internet radio streams, or hands FM listening off to an external app, from one screen with
 * a mode switch and bottom navigation. In network mode each play starts a worker thread running
 * streamRadio, which owns its own MediaPlayer for its whole life. The UI thread stops that worker
 * through the shared volatile fields shouldPlay and playThread. The worker sends status changes
 * back through a main-looper handler. FM mode only keeps a frequency for display and tries to
 * launch an external activity, so no audio is produced here in that mode.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;

public class RadioActivity extends AppCompatActivity {
    private static final String TAG = "RadioActivity";
    
    // 播放模式
    private static final int MODE_NETWORK = 0;  // 网络电台模式
    private static final int MODE_FM = 1;       // FM 收音机模式
    /**
     * Decides what playRadio does and which controls are visible. Only switchToNetworkMode and
     * switchToFmMode change it.
     */
    private int currentMode = MODE_NETWORK;
    
    private Button playPauseButton;
    private Button stopButton;
    private Spinner stationSpinner;
    private TextView statusTextView;
    private TextView currentStationTextView;
    private ImageView radioImageView;
    private RadioGroup modeRadioGroup;
    private RadioButton networkModeButton;
    private RadioButton fmModeButton;
    private LinearLayout fmFrequencyControls;
    private TextView fmFrequencyDisplay;
    private Button fmDecreaseButton;
    private Button fmIncreaseButton;
    
    /**
     * Holds the worker that is currently wanted. Each worker compares itself with this field. An
     * older worker that is still buffering after stopRadio's join stops touching the player and
     * the UI once a newer one replaces it.
     */
    private volatile Thread playThread;
    private Handler handler;
    private AudioManager audioManager;
    
    // FM 收音机相关
    private boolean isFMAvailable = false;
    /**
     * In MHz, moved in 0.1 steps between the two bounds below. This class only shows the value and
     * puts it in messages; it never tunes hardware with it.
     */
    private float currentFMFrequency = MIN_FM_FREQUENCY;  // FM 起始频率 (MHz)
    private static final float MIN_FM_FREQUENCY = 87.5f;
    private static final float MAX_FM_FREQUENCY = 108.0f;
    private static final float FM_STEP = 0.1f;  // 每次调整的频率步长

    /**
     * Matches stationUrls by index, and spinner positions are used directly as that index. Both
     * arrays must keep the same length and order.
     */
    private String[] stationNames = {
        "中国国际广播电台",
        "中央人民广播电台",
        "北京音乐广播",
        "上海交通广播",
        "广东新闻广播"
    };
    
    // 电台流地址，与 stationNames 一一对应
    private String[] stationUrls = {
        "http://sk.cri.cn/887.mp3",
        "http://live.xmcdn.com/live/1/64.m3u8",
        "http://stream.zeno.fm/f3wvbbqmdg8uv",
        "http://stream.zeno.fm/vp09xtf0mdg8uv",
        "http://stream.zeno.fm/t5r8kxqmdg8uv"
    };
    
    /**
     * Set from the spinner. The worker reads it when it starts and again for its status text.
     * Changing it alone does not retune a stream that is already playing.
     */
    private int currentStationIndex = 0;
    /**
     * Read and written on the UI thread to drive the play/pause toggle and the icon. shouldPlay is
     * the separate cross-thread signal that the worker polls.
     */
    private boolean isPlaying = false;
    private volatile boolean shouldPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        
        initViews();
        setupSpinner();
        setupClickListeners();
        setupBottomNavigation();
        
        // Created after the setup calls. Only the worker posts to it, and a worker exists only
        // after a play click.
        handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }
    
    private void initViews() {
        playPauseButton = findViewById(R.id.play_pause_button);
        stopButton = findViewById(R.id.stop_button);
        stationSpinner = findViewById(R.id.station_spinner);
        statusTextView = findViewById(R.id.status_text_view);
        currentStationTextView = findViewById(R.id.current_station_text_view);
        radioImageView = findViewById(R.id.radio_image_view);
        modeRadioGroup = findViewById(R.id.mode_radio_group);
        networkModeButton = findViewById(R.id.network_mode_button);
        fmModeButton = findViewById(R.id.fm_mode_button);
        fmFrequencyControls = findViewById(R.id.fm_frequency_controls);
        fmFrequencyDisplay = findViewById(R.id.fm_frequency_display);
        fmDecreaseButton = findViewById(R.id.fm_decrease_button);
        fmIncreaseButton = findViewById(R.id.fm_increase_button);
        
        // 检查 FM 硬件支持
        checkFMAvailability();
    }
    
    /**
     * FM counts as available if any one of the three feature names is reported. Otherwise the FM
     * option is disabled and relabelled, and a toast is shown while the activity is being created.
     */
    private void checkFMAvailability() {
        PackageManager packageManager = getPackageManager();
        isFMAvailable = packageManager.hasSystemFeature("android.hardware.radio") ||
                       packageManager.hasSystemFeature("android.hardware.fmradiotuner") ||
                       packageManager.hasSystemFeature("com.android.fmradio");
        
        Log.d(TAG, "FM 硬件支持: " + isFMAvailable);
        
        if (!isFMAvailable) {
            fmModeButton.setEnabled(false);
            fmModeButton.setText("FM 收音机（不支持）");
            Toast.makeText(this, "您的设备不支持 FM 收音机功能", Toast.LENGTH_LONG).show();
        } else {
            Log.d(TAG, "检测到 FM 硬件，启用 FM 模式");
        }
    }
    
    private void setupSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, 
            android.R.layout.simple_spinner_item, stationNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stationSpinner.setAdapter(adapter);
        
        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While playing, the stream is stopped first, which can block the UI thread for up
                // to 1 second in join. The new station is then only selected, not started, so the
                // user must press play again.
                if (isPlaying) {
                    stopRadio();
                    currentStationIndex = position;
                    currentStationTextView.setText(stationNames[position]);
                    Toast.makeText(RadioActivity.this, "已切换到：" + stationNames[position], Toast.LENGTH_SHORT).show();
                } else {
                    currentStationIndex = position;
                    currentStationTextView.setText(stationNames[position]);
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    
    private void setupClickListeners() {
        // 模式切换监听
        modeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.network_mode_button) {
                switchToNetworkMode();
            } else if (checkedId == R.id.fm_mode_button) {
                switchToFmMode();
            }
        });
        
        // FM 频率调整按钮
        if (fmDecreaseButton != null) {
            fmDecreaseButton.setOnClickListener(v -> decreaseFMFrequency());
        }
        if (fmIncreaseButton != null) {
            fmIncreaseButton.setOnClickListener(v -> increaseFMFrequency());
        }
        
        playPauseButton.setOnClickListener(v -> {
            if (isPlaying) {
                pauseRadio();
            } else {
                playRadio();
            }
        });
        
        stopButton.setOnClickListener(v -> stopRadio());
    }
    
    private void decreaseFMFrequency() {
        // Lower bound is a plain float comparison. Each step subtracts 0.1 from the running value,
        // and the %.1f format hides any small float drift on screen.
        if (currentFMFrequency > MIN_FM_FREQUENCY) {
            currentFMFrequency -= FM_STEP;
            updateFMDisplay();
            Log.d(TAG, "FM 频率降低到: " + currentFMFrequency);
        }
    }
    
    private void increaseFMFrequency() {
        // Compares in whole tenths: 107.9 gives 1079 < 1080, so one more step is allowed. A result
        // of about 108.0 rounds to 1080 and stops further increases even if the float is slightly
        // below 108.
        if (Math.round(currentFMFrequency * 10) < Math.round(MAX_FM_FREQUENCY * 10)) {
            currentFMFrequency += FM_STEP;
            updateFMDisplay();
            Log.d(TAG, "FM 频率增加到: " + currentFMFrequency);
        }
    }
    
    private void updateFMDisplay() {
        if (fmFrequencyDisplay != null) {
            fmFrequencyDisplay.setText(String.format("%.1f MHz", currentFMFrequency));
        }
        // The station label is only overwritten in FM mode, so the network station name stays in
        // place otherwise.
        if (currentStationTextView != null && currentMode == MODE_FM) {
            currentStationTextView.setText(String.format("FM %.1f MHz", currentFMFrequency));
        }
    }
    
    private void switchToNetworkMode() {
        // Makes re-selecting the current mode a no-op. This also ends the listener round-trip
        // caused by the check() call in switchToFmMode.
        if (currentMode == MODE_NETWORK) return;
        
        currentMode = MODE_NETWORK;
        // Runs after currentMode changes. Any network worker is signalled and joined, and FM state
        // on this screen is reset to stopped.
        stopRadio();
        
        // 显示网络电台控件
        stationSpinner.setVisibility(View.VISIBLE);
        if (fmFrequencyControls != null) {
            fmFrequencyControls.setVisibility(View.GONE);
        }
        
        // Restores the label to the name of the station selected in the spinner.
        currentStationTextView.setText(stationNames[currentStationIndex]);
        statusTextView.setText("点击播放开始收听");
        Toast.makeText(this, "已切换到网络电台模式", Toast.LENGTH_SHORT).show();
    }
    
    private void switchToFmMode() {
        if (currentMode == MODE_FM) return;
        
        if (!isFMAvailable) {
            Toast.makeText(this, "您的设备不支持 FM 功能", Toast.LENGTH_SHORT).show();
            // 恢复到网络模式
            modeRadioGroup.check(R.id.network_mode_button);
            return;
        }
        
        currentMode = MODE_FM;
        stopRadio();
        
        // 显示 FM 控件
        stationSpinner.setVisibility(View.GONE);
        if (fmFrequencyControls != null) {
            fmFrequencyControls.setVisibility(View.VISIBLE);
        }
        
        // Must come after currentMode is set to FM, so the station label shows the frequency
        // instead of the network station name.
        updateFMDisplay();
        statusTextView.setText("点击播放收听 FM 广播");
        Toast.makeText(this, "已切换到 FM 收音机模式\n请插入耳机作为天线", Toast.LENGTH_LONG).show();
    }
    
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Each known item opens its screen and finishes this one, so onDestroy stops playback.
        // Returning false for any other id leaves the current item selected.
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
    
    private void playRadio() {
        if (currentMode == MODE_FM) {
            playFM();
        } else {
            playNetworkRadio();
        }
    }
    
    /**
     * A new thread is created on every play, with no reuse. Reassigning playThread makes any
     * earlier worker that is still buffering exit at its next check. isPlaying becomes true at
     * once; the "playing" status only appears when the worker posts it after prepare.
     */
    private void playNetworkRadio() {
        statusTextView.setText("正在加载...");
        playPauseButton.setText("暂停");
        
        shouldPlay = true;
        playThread = new Thread(this::streamRadio);
        playThread.start();
        isPlaying = true;
        updateRadioIcon();
    }
    
    /**
     * Both checks return without changing any state. After a successful launch, pause or stop only
     * resets this screen; the external app keeps running.
     */
    private void playFM() {
        if (!isFMAvailable) {
            Toast.makeText(this, "设备不支持 FM 功能", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 检查耳机
        if (audioManager != null && !audioManager.isWiredHeadsetOn()) {
            Toast.makeText(this, "请插入耳机以使用 FM 功能", Toast.LENGTH_LONG).show();
            return;
        }
        
        statusTextView.setText("正在调频...");
        playPauseButton.setText("暂停");
        isPlaying = true;
        updateRadioIcon();
        
        // 使用 Intent 打开系统 FM 收音机应用
        startFMPlayer();
    }
    
    private void startFMPlayer() {
        // 尝试多种方式启动 FM 收音机应用
        boolean started = false;
        
        // 方法1: 直接启动已知的 FM 收音机 Activity
        String[] fmActivityClassNames = {
            "com.android.fmradio.FmActivity",
            "com.caf.fmradio.FMRadioActivity",
            "com.qualcomm.fmradio.FMRadioActivity",
            "com.mediatek.fmradio.FmRadioActivity"
        };
        
        // The names are tried in order. startActivity throws when a class is not installed; the
        // exception is logged and the next name is tried. The first launch that succeeds ends the
        // loop.
        for (String className : fmActivityClassNames) {
            try {
                Intent intent = new Intent();
                // Takes the package from everything before the last dot of the entry, e.g.
                // "com.android.fmradio.FmActivity" gives package "com.android.fmradio" and that
                // full string as the class.
                intent.setClassName(className.substring(0, className.lastIndexOf('.')), className);
                // NEW_TASK starts the external radio activity in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                started = true;
                Log.d(TAG, "成功启动 FM: " + className);
                statusTextView.setText(String.format("FM 播放器已启动\n请手动调频到 %.1f MHz", currentFMFrequency));
                break;
            } catch (Exception e) {
                Log.w(TAG, "无法启动 FM: " + className, e);
            }
        }
        
        // 方法2: 使用通用 Intent
        if (!started) {
            try {
                // Fallback opens any app in the music category. It counts as started, so the final
                // toast is skipped even though that app may not be an FM player.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory(Intent.CATEGORY_APP_MUSIC);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                started = true;
                Log.d(TAG, "尝试启动音乐应用作为备选");
                statusTextView.setText("请手动打开 FM 收音机应用");
            } catch (Exception e) {
                Log.e(TAG, "所有 FM 启动方法都失败", e);
            }
        }
        
        // Reached only when every named class and the music fallback threw.
        if (!started) {
            Toast.makeText(this, 
                "无法自动启动 FM 播放器\n请手动打开系统中的 FM 收音机应用\n并调频到 " + String.format("%.1f", currentFMFrequency) + " MHz", 
                Toast.LENGTH_LONG).show();
            statusTextView.setText("请手动打开 FM 应用");
        }
    }
    
    private void pauseRadio() {
        // Does not wait for the worker. It exits at its next check and releases the player, so
        // resuming starts a new thread and a new connection from the beginning of the stream.
        shouldPlay = false;
        statusTextView.setText("已暂停");
        playPauseButton.setText("播放");
        isPlaying = false;
        updateRadioIcon();
    }
    
    /**
     * Runs on the UI thread from the stop button, spinner, mode switches and onDestroy. The status
     * is reset below whether or not the worker has exited.
     */
    private void stopRadio() {
        shouldPlay = false;
        // join waits at most 1 second on the calling thread. The worker only sees shouldPlay
        // after prepare returns, which may take longer, so the thread can still be running after
        // this returns.
        if (playThread != null) {
            try {
                // If interrupted, the trace is printed and the UI is still reset below.
                playThread.join(1000);  // 超时 1 秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        statusTextView.setText("已停止");
        playPauseButton.setText("播放");
        isPlaying = false;
        updateRadioIcon();
    }
    
    /**
     * Runs on the worker thread. The MediaPlayer is created and released here, so no other method
     * touches it.
     */
    private void streamRadio() {
        Thread worker = Thread.currentThread();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
            // The station index is read once here. Later spinner changes do not affect this
            // player.
            mediaPlayer.setDataSource(stationUrls[currentStationIndex]);
            // prepare blocks this worker until the stream is connected and buffered; a station
            // that cannot be reached throws an IOException.
            mediaPlayer.prepare();
            // Checked after the blocking prepare. A pause, stop or newer play during buffering
            // discards this player without starting audio, and finally releases it.
            if (!shouldPlay || playThread != worker) {
                return;
            }
            mediaPlayer.start();
            
            // Views must be updated on the main thread. The lambda reads currentStationIndex when
            // it runs, not when it was posted.
            handler.post(() -> statusTextView.setText("正在播放：" + stationNames[currentStationIndex]));
            
            // shouldPlay is checked every 200 ms. The end of the stream ends the loop the same
            // way a stop or pause does.
            while (shouldPlay && playThread == worker && mediaPlayer.isPlaying()) {
                Thread.sleep(200);
            }
            // Only a natural end, where playback is still wanted and this is still the current
            // worker, resets the UI here. After a pause or stop the UI was already updated, so
            // this post does nothing.
            handler.post(() -> {
                if (shouldPlay && playThread == worker) {
                    statusTextView.setText("已停止");
                    markStreamEnded();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "播放电台失败", e);
            // The failure status and toast are always shown. Play state is reset only if no newer
            // worker has replaced this one.
            handler.post(() -> {
                statusTextView.setText("播放失败");
                Toast.makeText(RadioActivity.this, "播放失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                if (playThread == worker) {
                    markStreamEnded();
                }
            });
        } catch (InterruptedException e) {
            // Restores the interrupt flag and makes no UI change.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every exit path, including the early return after prepare.
            mediaPlayer.release();
        }
    }
    
    private void updateRadioIcon() {
        if (isPlaying) {
            radioImageView.setImageResource(R.drawable.ic_radio_playing);
        } else {
            radioImageView.setImageResource(R.drawable.ic_radio_idle);
        }
    }
    
    /**
     * Called on the main thread through the handler. It clears shouldPlay so a later pause or stop
     * finds nothing running, and it resets the toggle and icon.
     */
    private void markStreamEnded() {
        shouldPlay = false;
        isPlaying = false;
        playPauseButton.setText("播放");
        updateRadioIcon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears shouldPlay so the worker stops at its next check.
        stopRadio();
        // Drops status updates the worker has already posted but that have not run yet.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
