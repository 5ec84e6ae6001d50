/*
 * Tests the radio screen against Robolectric's shadow media player. One station is given media
 * info and another an exception, and every player the app creates is recorded so the newest can be
 * inspected. Status changes that arrive later are awaited by condition, while button labels and
 * immediate status texts are asserted at once. The FM test switches the device feature on, pushes
 * the frequency against both bounds, and checks that the system FM player is launched only once a
 * wired headset is reported.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.media.*;
import android.view.View;
import android.widget.*;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.RadioActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.io.IOException;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RadioTest extends Screens {
    // the app's first and third stations; the shadow player answers for them, nothing is fetched
    private static final String FIRST = "http://sk.cri.cn/887.mp3";
    private static final String THIRD = "http://stream.zeno.fm/f3wvbbqmdg8uv";
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The first station reports a one-hour duration (3,600,000 ms) and a zero delay, so it
        // prepares and plays. The third fails with an IOException whose message reappears in the
        // failure toast.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(THIRD), new IOException("电台无响应"));
        // The listener runs on whichever thread creates a player, so adding to the list and
        // reading it in lastPlayer use the same lock.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            synchronized (this) {
                players.add(shadow);
            }
        });
    }

    private synchronized ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    @Test
    public void networkStationPlaysPausesAndStops() {
        RadioActivity a = open(R.id.tool_radio, RadioActivity.class).get();
        assertEquals("中国国际广播电台", text(a, R.id.current_station_text_view));
        a.findViewById(R.id.play_pause_button).performClick();
        assertEquals("暂停", text(a, R.id.play_pause_button));
        TestSupport.waitFor(() -> text(a, R.id.status_text_view).equals("正在播放：中国国际广播电台"));
        assertEquals(DataSource.toDataSource(FIRST), lastPlayer().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        a.findViewById(R.id.play_pause_button).performClick();
        assertEquals("已暂停", text(a, R.id.status_text_view));
        // Pausing takes the player to END instead of PAUSED, so resuming needs a new player. That
        // is why every check reads the newest recorded one.
        TestSupport.waitFor(() -> lastPlayer().getState() == ShadowMediaPlayer.State.END);

        a.findViewById(R.id.play_pause_button).performClick();
        TestSupport.waitFor(() -> text(a, R.id.status_text_view).startsWith("正在播放"));
        a.findViewById(R.id.stop_button).performClick();
        assertEquals("已停止", text(a, R.id.status_text_view));
        assertEquals("播放", text(a, R.id.play_pause_button));
        TestSupport.waitFor(() -> lastPlayer().getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void unreachableStationReportsFailure() {
        RadioActivity a = open(R.id.tool_radio, RadioActivity.class).get();
        ((Spinner) a.findViewById(R.id.station_spinner)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("北京音乐广播", text(a, R.id.current_station_text_view));
        a.findViewById(R.id.play_pause_button).performClick();
        TestSupport.waitFor(() -> text(a, R.id.status_text_view).equals("播放失败"));
        assertEquals("播放失败：电台无响应", ShadowToast.getTextOfLatestToast());
        assertEquals("播放", text(a, R.id.play_pause_button));
    }

    @Test
    public void fmModeFollowsTheDeviceFeature() {
        RadioActivity plain = open(R.id.tool_radio, RadioActivity.class).get();
        assertFalse(plain.findViewById(R.id.fm_mode_button).isEnabled());
        assertEquals("FM 收音机（不支持）", text(plain, R.id.fm_mode_button));
        assertEquals("您的设备不支持 FM 收音机功能", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.fmradiotuner", true);
        RadioActivity a = open(R.id.tool_radio, RadioActivity.class).get();
        assertTrue(a.findViewById(R.id.fm_mode_button).isEnabled());
        ((Spinner) a.findViewById(R.id.station_spinner)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.fm_mode_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fm_frequency_controls).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.station_spinner).getVisibility());
        // Reading 87.6 after one decrease and one increase shows that the decrease did nothing at
        // the low end and that each step is 0.1 MHz.
        a.findViewById(R.id.fm_decrease_button).performClick(); // already at the lower bound
        a.findViewById(R.id.fm_increase_button).performClick();
        assertEquals("87.6 MHz", text(a, R.id.fm_frequency_display));
        assertEquals("FM 87.6 MHz", text(a, R.id.current_station_text_view));

        a.findViewById(R.id.play_pause_button).performClick();
        assertEquals("请插入耳机以使用 FM 功能", ShadowToast.getTextOfLatestToast());
        ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        a.findViewById(R.id.play_pause_button).performClick();
        // The launch names the FM app's activity by explicit component and is read back from the
        // shadow's queue of started activities.
        android.content.ComponentName fm = shadowOf(a).getNextStartedActivity().getComponent();
        assertEquals("com.android.fmradio", fm.getPackageName());
        assertEquals("com.android.fmradio.FmActivity", fm.getClassName());
        assertEquals("FM 播放器已启动\n请手动调频到 87.6 MHz", text(a, R.id.status_text_view));

        // From 87.6, 204 steps of 0.1 reach 108.0. The 210 clicks overshoot by six, so the display
        // proves the upper bound clamps.
        for (int i = 0; i < 210; i++) {
            a.findViewById(R.id.fm_increase_button).performClick();
        }
        assertEquals("108.0 MHz", text(a, R.id.fm_frequency_display));
        // back in network mode the label names the station still chosen in the list
        a.findViewById(R.id.network_mode_button).performClick();
        assertEquals("北京音乐广播", text(a, R.id.current_station_text_view));
    }
}
