/*
 * Tests the profile and settings screens and the pages they lead to, against the loopback backend,
 * with one user added to the server's store before each test. Screens are reached the way a user
 * reaches them: the Screens helper click presses a view, and follow returns the started activity
 * of the requested class. Results are checked in three places: texts on screen, toasts and
 * dialogs, and the store. The store is always read under its lock because the server's threads
 * change it.
 */
package cn.belvilor.belvilor.tour.account;

import static cn.belvilor.belvilor.tour.account.Screens.click;
import static cn.belvilor.belvilor.tour.account.Screens.follow;
import static cn.belvilor.belvilor.tour.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.ChangePasswordActivity;
import cn.belvilor.belvilor.tour.activity.ChangelogActivity;
import cn.belvilor.belvilor.tour.activity.ContactAdminActivity;
import cn.belvilor.belvilor.tour.activity.FeedbackActivity;
import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.activity.NicknameActivity;
import cn.belvilor.belvilor.tour.activity.ProfileActivity;
import cn.belvilor.belvilor.tour.activity.SettingsActivity;
import cn.belvilor.belvilor.tour.activity.UserInfoActivity;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tourbackend.BackendServer;
import tourbackend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private BackendServer server;
    private Store.User alice;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        TestSupport.resetSingletons();
        // The user object is kept so later asserts can read its id, name and password after the
        // server changes them.
        synchronized (server.store) {
            alice = server.store.addUser("alice", "alice@example.com", "secret1");
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, depth first. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * A RecyclerView creates item views only during layout, so the list is measured and laid out
     * at a fixed 1080 by 4000 pixels before getChildAt is used.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /**
     * Opens settings from a profile screen and returns the started SettingsActivity.
     */
    private static SettingsActivity settings(ProfileActivity profile) {
        click(profile, R.id.settings_button);
        return follow(profile, SettingsActivity.class);
    }

    @Test
    public void userInfoShowsTheSessionAtOnceAndTheRestFromTheServer() {
        ProfileActivity profile = Screens.loggedIn("alice", "secret1");
        click(profile, R.id.user_info_button);
        UserInfoActivity info = follow(profile, UserInfoActivity.class);
        View root = info.findViewById(android.R.id.content);
        // Id and username appear at once from the session. The email needs the server, so it is
        // waited for before the remaining fields are checked.
        assertEquals(String.valueOf(alice.id), text(root, R.id.user_id_text));
        assertEquals("alice", text(root, R.id.username_text));
        TestSupport.waitFor(() -> text(root, R.id.email_text).equals("alice@example.com"));
        assertEquals("alice", text(root, R.id.nickname_text));
        assertEquals("订阅者", text(root, R.id.user_type_text));
        assertEquals("是", text(root, R.id.is_android_user_text));
    }

    @Test
    public void nicknameIsSavedAndShownOnTheProfileReturnedTo() {
        ProfileActivity profile = Screens.loggedIn("alice", "secret1");
        click(profile, R.id.edit_nickname_button);
        NicknameActivity nickname = follow(profile, NicknameActivity.class);
        // The profile is paused and stopped by hand, as Android would do when the nickname screen
        // covers it. This lets the later restart run the profile's return path.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(profile);
        host.callActivityOnStop(profile);
        // The name is typed with spaces around it, but the store ends up holding it without them.
        type(nickname, R.id.nickname_input, "  小艾  ");
        click(nickname, R.id.save_button);
        TestSupport.waitFor(nickname::isFinishing);
        assertEquals("昵称设置成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            assertEquals("小艾", alice.name);
        }
        // the nickname screen closes and the profile comes back to the front
        host.callActivityOnRestart(profile);
        host.callActivityOnStart(profile);
        host.callActivityOnResume(profile);
        TestSupport.waitFor(() -> text(profile.findViewById(android.R.id.content), R.id.user_nickname).equals("小艾"));
    }

    @Test
    public void settingsShowsThePolicyLinksAndChangesThePassword() {
        SettingsActivity settings = settings(Screens.loggedIn("alice", "secret1"));
        View links = settings.findViewById(R.id.privacy_policy_links_container);
        // The links arrive from the server, so the test waits for one of them before checking all
        // three in order.
        TestSupport.waitFor(() -> texts(links).contains("《用户协议》"));
        assertEquals(List.of("《隐私政策》", "《用户协议》", "参观指南"), texts(links));
        ((ViewGroup) links).getChildAt(2).performClick();
        Intent external = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://posts.example/?p=103", external.getDataString());
        ((ViewGroup) links).getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        click(settings, R.id.change_password_button);
        ChangePasswordActivity change = follow(settings, ChangePasswordActivity.class);
        type(change, R.id.current_password_input, "secret1");
        type(change, R.id.new_password_input, "secret9");
        type(change, R.id.confirm_password_input, "secret9");
        click(change, R.id.submit_button);
        // The screen finishes only after the change succeeds, after which the store holds the new
        // password.
        TestSupport.waitFor(change::isFinishing);
        synchronized (server.store) {
            assertEquals("secret9", alice.password);
        }
    }

    @Test
    public void passwordChangeIsRefusedOnAWrongOldPassword() {
        SettingsActivity settings = settings(Screens.loggedIn("alice", "secret1"));
        click(settings, R.id.change_password_button);
        ChangePasswordActivity change = follow(settings, ChangePasswordActivity.class);
        type(change, R.id.current_password_input, "not-it");
        type(change, R.id.new_password_input, "secret9");
        type(change, R.id.confirm_password_input, "secret9");
        click(change, R.id.submit_button);
        // On a wrong old password a failure toast appears, the screen stays open and the stored
        // password is unchanged.
        TestSupport.waitFor(() -> "修改失败: 当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        synchronized (server.store) {
            assertEquals("secret1", alice.password);
        }
    }

    @Test
    public void feedbackPostsContentAndContactAndRefusesEmptyContent() {
        SettingsActivity settings = settings(Screens.openProfile());
        click(settings, R.id.feedback_button);
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        // Blank content is refused on the device by an error on the field. The check happens
        // inside the click, so no wait is needed.
        type(feedback, R.id.feedback_content, "   ");
        click(feedback, R.id.submit_button);
        assertEquals("请输入反馈内容", ((EditText) feedback.findViewById(R.id.feedback_content)).getError().toString());

        type(feedback, R.id.feedback_content, "导览语音太小声");
        type(feedback, R.id.contact_info, "alice@example.com");
        click(feedback, R.id.submit_button);
        // Clearing the content field marks a successful send, which the test waits for before
        // reading the store.
        TestSupport.waitFor(() -> text(feedback.findViewById(android.R.id.content), R.id.feedback_content).isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的反馈"));
        synchronized (server.store) {
            // Exactly one entry shows the blank attempt sent nothing, since each test starts from
            // a reset store.
            assertEquals(1, server.store.feedback.size());
            JsonObject saved = server.store.feedback.get(0);
            assertEquals("导览语音太小声", saved.get("content").getAsString());
            assertEquals("alice@example.com", saved.get("contact").getAsString());
        }
    }

    @Test
    public void changelogListsEachVersionWithItsChanges() {
        SettingsActivity settings = settings(Screens.openProfile());
        click(settings, R.id.changelog_button);
        ChangelogActivity changelog = follow(settings, ChangelogActivity.class);
        RecyclerView list = changelog.findViewById(R.id.changelog_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Layout is needed first so list.getChildAt(0) exists.
        layOut(list);
        View first = list.getChildAt(0);
        assertEquals("2.3.0", text(first, R.id.version_text));
        assertEquals("2025-06-20", text(first, R.id.date_text));
        RecyclerView changes = first.findViewById(R.id.changes_recycler_view);
        // Each version row holds a nested list of its changes, three for the first version, and
        // each change text carries a bullet prefix.
        assertEquals(3, changes.getAdapter().getItemCount());
        assertEquals("• 新增照片打印文章分类", text(changes.getChildAt(0), R.id.change_text));
    }

    @Test
    public void accountDeletionLogsOutAndGoesHome() {
        ProfileActivity profile = Screens.loggedIn("alice", "secret1");
        SettingsActivity settings = settings(profile);
        click(settings, R.id.logout_button);
        // The logout button opens a confirmation dialog; its positive button deletes the account.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(settings::isFinishing);
        // A user id of -1 means the local session is cleared.
        assertEquals(-1, UserSessionManager.getInstance(settings).getUserId());
        assertEquals("账户已注销，相关数据已删除", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared exactly: home starts in a new task and clears the old one, so no
        // earlier screen stays behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        synchronized (server.store) {
            // The user is gone from the server's store, not only logged out locally.
            assertNull(server.store.users.get(alice.id));
        }
    }

    @Test
    public void theTokenIsSentOnlyWhenLoggedIn() {
        SettingsActivity settings = settings(Screens.openProfile());
        // No login happened here, so the deletion request fails: a failure toast shows, settings
        // stay open and the user remains in the store.
        click(settings, R.id.logout_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "注销账户请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());
        synchronized (server.store) {
            assertTrue(server.store.users.containsKey(alice.id));
        }
    }

    @Test
    public void contactAdminListsBroadcastAndPersonalMessagesAndSendsNewOnes() {
        // A personal message that already has a reply is added before the screen opens, so the
        // first load includes it. Its id is a string, while user_id is a number.
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "50");
        reply.addProperty("user_id", alice.id);
        reply.addProperty("content", "能带三脚架吗？");
        reply.addProperty("status", "replied");
        reply.addProperty("admin_reply", "可以，请勿影响其他观众");
        reply.addProperty("send_time", "2025-06-02 10:00:00");
        reply.addProperty("reply_time", "2025-06-02 11:00:00");
        synchronized (server.store) {
            server.store.messages.add(reply);
        }
        ProfileActivity profile = Screens.loggedIn("alice", "secret1");
        click(profile, R.id.contact_admin_button);
        ContactAdminActivity contact = follow(profile, ContactAdminActivity.class);
        View messages = contact.findViewById(R.id.messages_container);
        // Waiting for the added message means the first load from the server has arrived.
        TestSupport.waitFor(() -> texts(messages).contains("我: 能带三脚架吗？"));
        List<String> shown = texts(messages);
        // The broadcast message comes first, ahead of the personal ones.
        assertEquals("[广播] 暑期开放时间调整为 9:00-18:00，欢迎预约参观。", shown.get(0));
        // Admin replies are shown under their own prefix, separate from the user's own messages.
        assertTrue(shown.contains("管理员: 可以，请勿影响其他观众"));

        type(contact, R.id.message_input, "周一开馆吗？");
        click(contact, R.id.send_button);
        TestSupport.waitFor(() -> texts(messages).contains("我: 周一开馆吗？"));
        assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            // Index 2 follows the one seed message and the reply added above. The new message was
            // stored under this user's id.
            assertEquals(alice.id, server.store.messages.get(2).get("user_id").getAsInt());
        }
    }
}
