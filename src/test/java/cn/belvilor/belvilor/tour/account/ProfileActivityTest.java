/*
 * Robolectric tests that drive the profile screen against an in-process backend, whose store each
 * test seeds or inspects. Each test reaches the screen through the Screens helpers, then clicks
 * and types into its views. It then checks the session user id, view texts and visibility, the
 * latest toast and the store's contents, and waits where a backend reply arrives later. Every
 * access to server.store is synchronized on the store object, and a user id of -1 means no session
 * in every assertion here.
 */
package cn.belvilor.belvilor.tour.account;

import static cn.belvilor.belvilor.tour.account.Screens.click;
import static cn.belvilor.belvilor.tour.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.PhotoPrintActivity;
import cn.belvilor.belvilor.tour.activity.ProfileActivity;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tourbackend.BackendServer;
import tourbackend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Backend returned by TestSupport.backend(); tests use its store to seed accounts and to check
     * what the app wrote.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        TestSupport.resetSingletons();
        synchronized (server.store) {
            // Seeds the account that Screens.loggedIn("alice", "secret1") and the wrong-password
            // test rely on.
            server.store.addUser("alice", "alice@example.com", "secret1");
        }
    }

    /**
     * Casts the view to TextView, so an id that names another view type throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the session singleton; -1 is what these tests expect while logged out.
     */
    private static int userId(Activity a) {
        return UserSessionManager.getInstance(a).getUserId();
    }

    @Test
    public void wordPressLoginShowsTheUserAndLogoutClearsIt() {
        ProfileActivity profile = Screens.loggedIn("alice", "secret1");
        // Waits on the status text because the login reply arrives later; the nickname and
        // visibility checks run only after it has landed.
        TestSupport.waitFor(() -> text(profile, R.id.user_status_text).equals("订阅者"));
        assertEquals("alice", text(profile, R.id.user_nickname));
        assertEquals(View.GONE, profile.findViewById(R.id.login_buttons_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.wp_login_dialog).getVisibility());

        click(profile, R.id.logout_button);
        // Logout is checked right after the click without waiting, so clearing the session and
        // resetting the texts must happen synchronously in the click handler.
        assertEquals(-1, userId(profile));
        assertEquals("点击登录", text(profile, R.id.user_nickname));
        assertEquals("未登录", text(profile, R.id.user_status_text));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.login_buttons_layout).getVisibility());
    }

    @Test
    public void registrationCreatesTheAccountAndSignsIn() {
        ProfileActivity profile = Screens.openProfile();
        // Opens the inline dialog and switches it to register mode before the email and
        // confirm-password fields are filled.
        click(profile, R.id.wp_login_button);
        click(profile, R.id.toggle_login_register);
        type(profile, R.id.wp_username, "bob");
        type(profile, R.id.wp_password, "secret2");
        type(profile, R.id.wp_email, "bob@example.com");
        type(profile, R.id.wp_confirm_password, "secret2");
        // Ticks both agreements at once; without this, confirm is refused, as the
        // unticked-agreement test shows.
        click(profile, R.id.agree_all_button);
        click(profile, R.id.wp_confirm_button);
        // Registration completes asynchronously, so the store is read only after the session has a
        // user id.
        TestSupport.waitFor(() -> userId(profile) != -1);
        Store.User bob;
        synchronized (server.store) {
            bob = server.store.findUser("bob");
        }
        // The session id equals the new store record's id, which shows that sign-in used the
        // account just created.
        assertEquals(bob.id, userId(profile));
        assertEquals("secret2", bob.password);
        assertEquals("bob", text(profile, R.id.user_nickname));
    }

    @Test
    public void weChatLoginShowsTheSdkFailureThenSignsInWithTheServersExchange() {
        ProfileActivity profile = Screens.openProfile();
        // Without a WeChat client, the click only shows a toast and leaves the session at -1,
        // checked without waiting.
        click(profile, R.id.login_button);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, userId(profile));

        // stand-in for WeChat handing back an authorisation code
        shadowOf(profile).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("code", "wx-code-1"));
        // Request code 100 with a "code" extra is the result the screen handles; the sign-in that
        // follows is asynchronous, hence the wait.
        TestSupport.waitFor(() -> userId(profile) != -1);
        assertTrue(text(profile, R.id.user_nickname).startsWith("微信用户"));
        synchronized (server.store) {
            // The store's users are looked up by the session id, and a non-null openid marks an
            // account created through the WeChat path.
            assertTrue(server.store.users.get(userId(profile)).openid != null);
        }

        // A cancelled result with null data must not throw, and its toast is checked straight
        // away.
        shadowOf(profile).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("微信登录取消或失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printOrderButtonsOpenPhotoPrint() {
        ProfileActivity profile = Screens.loggedIn("alice", "secret1");
        click(profile, R.id.print_orders_button);
        // follow consumes the intent queued by the first click, so the second follow checks only
        // the intent started by the second button.
        Screens.follow(profile, PhotoPrintActivity.class);
        click(profile, R.id.all_print_orders_button);
        Screens.follow(profile, PhotoPrintActivity.class);
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        ProfileActivity profile = Screens.openProfile();
        // Plants a file inside a subfolder of the cache directory; the assertion below expects the
        // cache directory to have no entries left, so the subfolder must go too.
        File cached = new File(profile.getCacheDir(), "image_manager_disk_cache/old.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        click(profile, R.id.clear_cache_button);
        TestSupport.waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, profile.getCacheDir().list().length);
    }

    @Test
    public void accountPagesNeedingASessionAskForLoginFirst() {
        ProfileActivity profile = Screens.openProfile();
        click(profile, R.id.user_info_button);
        // This button answers with a toast while logged out; the next one is only checked to start
        // no activity.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        click(profile, R.id.contact_admin_button);
        // getNextStartedActivity returns null when nothing was started.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void loginFailuresShowTheMessageAndKeepTheUserLoggedOut() {
        ProfileActivity profile = Screens.openProfile();
        click(profile, R.id.wp_login_button);
        // Confirming with empty fields fails validation at once, before any agreement check or
        // request.
        click(profile, R.id.wp_confirm_button);
        assertEquals("请填写用户名和密码", ShadowToast.getTextOfLatestToast());

        type(profile, R.id.wp_username, "alice");
        type(profile, R.id.wp_password, "wrong-password");
        click(profile, R.id.agree_all_button);
        click(profile, R.id.wp_confirm_button);
        // The server's message appears in the toast after an async reply; the dialog stays open
        // and the session stays at -1.
        TestSupport.waitFor(() -> "登录失败: 密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, userId(profile));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.wp_login_dialog).getVisibility());
    }

    @Test
    public void registrationWithUntickedAgreementsIsRefused() {
        ProfileActivity profile = Screens.openProfile();
        click(profile, R.id.wp_login_button);
        click(profile, R.id.toggle_login_register);
        type(profile, R.id.wp_username, "carol");
        type(profile, R.id.wp_password, "secret3");
        type(profile, R.id.wp_email, "carol@example.com");
        type(profile, R.id.wp_confirm_password, "secret3");
        // With no agreement ticked, registration is refused synchronously.
        click(profile, R.id.wp_confirm_button);
        assertEquals("请勾选同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());

        // ticking only one of the two is not enough either
        LinearLayout privacy = profile.findViewById(R.id.privacy_policy_links_container);
        ((CheckBox) privacy.getChildAt(0)).setChecked(true);
        // Child 0 of the privacy container is its checkbox; ticking only that one still gives the
        // same refusal.
        click(profile, R.id.wp_confirm_button);
        assertEquals("请勾选同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        // Running the main looper lets any posted request run before the store is checked for a
        // new account.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        synchronized (server.store) {
            assertNull(server.store.findUser("carol"));
        }
    }

    @Test
    public void agreementTextsComeFromTheServerOrStayBundledWhenTheRequestFails() {
        synchronized (server.store) {
            // With no privacy policy in the store, the test expects the bundled R.string text
            // instead of server content.
            server.store.privacyPolicy = null;
        }
        // Clearing the log makes the wait below react only to lines logged by the helper after
        // this screen opened.
        ShadowLog.clear();
        ProfileActivity profile = Screens.openProfile();
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("PrivacyPolicyLinkHelper").isEmpty());

        LinearLayout privacy = profile.findViewById(R.id.privacy_policy_links_container);
        // In this case the privacy container holds exactly one child, the bundled text, with no
        // checkbox.
        assertEquals(1, privacy.getChildCount());
        assertEquals(profile.getString(R.string.privacy_policy_content),
                ((TextView) privacy.getChildAt(0)).getText().toString());

        LinearLayout agreement = profile.findViewById(R.id.user_agreement_links_container);
        // The agreement container keeps its layout of a checkbox at 0 and a plain title text at 1.
        assertTrue(agreement.getChildAt(0) instanceof CheckBox);
        assertEquals("《用户协议》", ((TextView) agreement.getChildAt(1)).getText().toString());
        assertFalse(agreement.getChildAt(1) instanceof CheckBox);
    }
}
