/*
 * Tests the app's first start from SplashActivity: the privacy dialog's content, what agreeing and
 * refusing store and do, the splash image, the timed move to IndexActivity and the home lists
 * filled from the loopback backend. Each test restarts from the server's seed data with cleared
 * singletons. The refusal test traps System.exit with a SecurityManager, so the JVM keeps running
 * and the exit status can be read.
 */
package cn.belvilor.belvilor.tour;

import static cn.belvilor.belvilor.tour.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.activity.SplashActivity;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tourbackend.BackendServer;

/** The app's start: privacy dialog, splash images from the server, the home screen it fills. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        TestSupport.resetSingletons();
    }

    private Dialog privacyDialog() {
        // The dialog appears some time after the splash is built, so this waits for it rather than
        // reading the latest dialog at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunAgreesThenSplashLeadsToTheHomeScreenFilledFromTheServer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = privacyDialog();
        TextView content = dialog.findViewById(R.id.dialog_content);
        // The content text is filled in later than the dialog itself, so the test waits for the
        // expected words.
        waitFor(() -> content.getText().toString().contains("注册登录时的用户名与邮箱"));

        dialog.findViewById(R.id.btn_agree).performClick();
        // PreferenceManager's development mode still shows the dialog on every start; the choice is
        // stored all the same.
        assertTrue(splash.getSharedPreferences("belvilor_tour_prefs", 0).getBoolean("privacy_policy_agreed", false));
        ViewGroup images = splash.findViewById(R.id.splash_container);
        // The seed data yields exactly one splash image.
        waitFor(() -> images.getChildCount() == 1);
        // a splash link that no installed app opens leaves the splash running
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        images.getChildAt(0).performClick();
        assertFalse(splash.isFinishing());
        // Each round moves the main looper clock on by a second, so the splash's timed move fires
        // without a real wait. peek leaves the intent in place for the next line to take.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
        RecyclerView activities = index.findViewById(R.id.activities_list);
        RecyclerView posts = index.findViewById(R.id.posts_list);
        TextView copyright = index.findViewById(R.id.footer_copyright);
        waitFor(() -> activities.getAdapter().getItemCount() == server.store.activities.size()
                && posts.getAdapter().getItemCount() == server.store.posts.size()
                && copyright.getText().toString().equals(server.store.footerInfo.get("copyright").getAsString()));
        ViewGroup categories = index.findViewById(R.id.categories_container);
        // The container holds one child per stored category plus one more.
        assertEquals(server.store.categories.size() + 1, categories.getChildCount());
    }

    @Test
    public void refusingClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = privacyDialog();
        SecurityManager previous = System.getSecurityManager();
        // The status starts at -1, so reading 0 proves checkExit ran. An array lets the anonymous
        // class write to it.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so only exits are stopped and putting back
            // the previous manager is not refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing keeps System.exit from ending the test JVM; the exception comes back
                // out of performClick.
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.findViewById(R.id.btn_refuse).performClick();
        } catch (SecurityException expected) {
            // System.exit was called.
        } finally {
            // The previous manager is restored in finally, so later tests do not run under this
            // one.
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(splash.isFinishing());
        // Refusing stores no choice at all, not even false.
        assertFalse(splash.getSharedPreferences("belvilor_tour_prefs", 0).contains("privacy_policy_agreed"));
    }
}
