/*
 * Covers the WebDAV form of the cloud storage screen against the local test server. A correct
 * login connects, and sync copies the server's root files into the app's sync folder. Reopening
 * the screen reconnects with the saved values. An empty field or a wrong password must leave the
 * form usable and store no server_url preference.
 */
package cn.belvilor.belvilor.tour.cloud;

import static cn.belvilor.belvilor.tour.cloud.CloudTestSupport.clickAndGetStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.CloudStorageActivity;
import cn.belvilor.belvilor.tour.activity.CloudStorageListActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebDavTest {
    @BeforeClass
    public static void servers() throws Exception {
        CloudTestSupport.ensureServers();
    }

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
    }

    /** Toolbox → cloud list → WebDAV row, the way the app opens the screen. */
    private CloudStorageActivity open() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        Intent list = clickAndGetStarted(toolbox, R.id.tool_cloud_storage);
        CloudStorageListActivity cloudList = Robolectric.buildActivity(CloudStorageListActivity.class, list).setup().get();
        Intent intent = clickAndGetStarted(cloudList, R.id.webdav_item);
        return Robolectric.buildActivity(CloudStorageActivity.class, intent).setup().get();
    }

    private static void type(CloudStorageActivity a, String url, String user, String password) {
        ((EditText) a.findViewById(R.id.server_url)).setText(url);
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
    }

    /**
     * A visible sync button is taken as the connected state; the failure test relies on it staying
     * hidden.
     */
    private static boolean connected(CloudStorageActivity a) {
        return a.findViewById(R.id.sync_button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void connectsDownloadsRootFilesAndReconnectsWithSavedCredentials() throws Exception {
        CloudStorageActivity activity = open();
        type(activity, CloudTestSupport.DAV_URL, CloudTestSupport.DAV_USER, CloudTestSupport.DAV_PASS);
        activity.findViewById(R.id.connect_button).performClick();
        TestSupport.waitFor(() -> connected(activity));
        assertEquals("已连接到 WebDAV 服务器", ((TextView) activity.findViewById(R.id.connection_status_text)).getText().toString());

        // getExternalFilesDir(null) is the app's own external root; synced files are expected in
        // its sync subfolder.
        File sync = new File(activity.getExternalFilesDir(null), "sync");
        activity.findViewById(R.id.sync_button).performClick();
        // Waits for a single toast that both starts with the connecting text and contains the
        // completion text, so an earlier progress toast does not end the wait.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("正在连接")
                && ShadowToast.getTextOfLatestToast().toString().contains("同步完成"));
        // The count of 2 matches hello.txt and notes.md; the archive folder is neither counted nor
        // copied.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("同步完成，共下载 2 个文件"));
        assertEquals("Hello from the WebDAV test server.\n",
                new String(Files.readAllBytes(new File(sync, "hello.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(sync, "notes.md").isFile());
        assertFalse("folders are not followed", new File(sync, "archive").exists());

        // Opening the screen again connects with the saved values.
        CloudStorageActivity again = open();
        // The saved URL is filled in on create, and connected must turn true without the connect
        // button being clicked.
        assertEquals(CloudTestSupport.DAV_URL, ((EditText) again.findViewById(R.id.server_url)).getText().toString());
        TestSupport.waitFor(() -> connected(again));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefusedAndNothingIsSaved() {
        CloudStorageActivity activity = open();
        type(activity, CloudTestSupport.DAV_URL, CloudTestSupport.DAV_USER, "");
        activity.findViewById(R.id.connect_button).performClick();
        // The empty password is caught before any wait is needed, so the toast is asserted at
        // once.
        assertEquals("请填写所有字段", ShadowToast.getTextOfLatestToast());

        type(activity, CloudTestSupport.DAV_URL, CloudTestSupport.DAV_USER, "wrong-password");
        activity.findViewById(R.id.connect_button).performClick();
        // The wrong password fails only after the server answers, hence the wait.
        TestSupport.waitFor(() -> "连接失败，请检查服务器地址、用户名和密码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(connected(activity));
        assertTrue(activity.findViewById(R.id.connect_button).isEnabled());
        // Reads the preference file directly to prove neither failed attempt stored a URL.
        assertFalse(ApplicationProvider.getApplicationContext()
                .getSharedPreferences("CloudStoragePrefs", Context.MODE_PRIVATE).contains("server_url"));
    }
}
