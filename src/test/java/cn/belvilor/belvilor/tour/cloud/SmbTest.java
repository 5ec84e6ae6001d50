/*
 * Drives the SMB screens against the local server named in CloudTestSupport. Connecting lists the
 * shares, and a share row opens the file browser. The browser walks folders, uploads a picked file
 * and downloads a file after a confirmation dialog. The helpers follow the app's own path from the
 * toolbox to the cloud list to the SMB row, fill the connect form, and read the browser's file
 * list and current path. The tests expect the share to hold readme.txt, data.csv and
 * docs/guide.txt and docs/deep/inner.txt without creating them.
 */
package cn.belvilor.belvilor.tour.cloud;

import static cn.belvilor.belvilor.tour.cloud.CloudTestSupport.clickAndGetStarted;
import static cn.belvilor.belvilor.tour.cloud.CloudTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.CloudStorageListActivity;
import cn.belvilor.belvilor.tour.activity.SmbFileBrowserActivity;
import cn.belvilor.belvilor.tour.activity.SmbStorageActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    /**
     * Runs once for the class, before any test connects, so a closed server port is opened first.
     */
    @BeforeClass
    public static void servers() throws Exception {
        CloudTestSupport.ensureServers();
    }

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
    }

    /** Toolbox → cloud list → SMB row, the way the app opens the screen. */
    private static SmbStorageActivity open() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        CloudStorageListActivity list = Robolectric.buildActivity(CloudStorageListActivity.class,
                clickAndGetStarted(toolbox, R.id.tool_cloud_storage)).setup().get();
        // Each call builds a fresh toolbox and list, so the screen is started from the same intent
        // the SMB row sends.
        return Robolectric.buildActivity(SmbStorageActivity.class, clickAndGetStarted(list, R.id.smb_item)).setup().get();
    }

    private static void connect(SmbStorageActivity a, String host, String user, String password) {
        ((EditText) a.findViewById(R.id.server_address)).setText(host);
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        // Only fills the form and clicks; results come later, so callers wait on share rows or
        // toasts.
        a.findViewById(R.id.connect_button).performClick();
    }

    private static RecyclerView shares(SmbStorageActivity a) {
        return a.findViewById(R.id.shares_recycler_view);
    }

    /** Connects with the script's user and opens the share in the file browser. */
    private static SmbFileBrowserActivity openShare() {
        SmbStorageActivity activity = open();
        connect(activity, CloudTestSupport.SMB_HOST, CloudTestSupport.SMB_USER, CloudTestSupport.SMB_PASS);
        // The share list fills after the connect, so the row is waited for before its button is
        // clicked.
        TestSupport.waitFor(() -> row(shares(activity), CloudTestSupport.SMB_SHARE) != null);
        row(shares(activity), CloudTestSupport.SMB_SHARE).findViewById(R.id.share_button).performClick();
        // The intent is checked to target the file browser before it is used to build that
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmbFileBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SmbFileBrowserActivity.class, intent).setup().get();
    }

    private static RecyclerView files(SmbFileBrowserActivity b) {
        return b.findViewById(R.id.files_recycler_view);
    }

    private static String path(SmbFileBrowserActivity b) {
        return ((TextView) b.findViewById(R.id.current_path_text)).getText().toString();
    }

    @Test
    public void listsSharesAndOpensOneInTheBrowser() {
        SmbFileBrowserActivity browser = openShare();
        TestSupport.waitFor(() -> row(files(browser), "readme.txt") != null);
        assertNotNull(row(files(browser), "data.csv"));
        assertNotNull(row(files(browser), "docs"));
        // The shown path is the share URL built from SMB_HOST and SMB_SHARE, ending in a slash.
        assertEquals("smb://127.0.0.1/tour/", path(browser));
    }

    @Test
    public void savedServerRowReconnectsWithItsCredentials() {
        SmbStorageActivity first = open();
        connect(first, CloudTestSupport.SMB_HOST, CloudTestSupport.SMB_USER, CloudTestSupport.SMB_PASS);
        TestSupport.waitFor(() -> row(shares(first), CloudTestSupport.SMB_SHARE) != null);

        // Nothing is typed on the second screen; clicking the saved row labelled "host (user)"
        // must refill the password and connect by itself.
        SmbStorageActivity again = open();
        RecyclerView servers = again.findViewById(R.id.servers_recycler_view);
        row(servers, "127.0.0.1 (smbtest)").performClick();
        assertEquals(CloudTestSupport.SMB_PASS, ((EditText) again.findViewById(R.id.password)).getText().toString());
        TestSupport.waitFor(() -> row(shares(again), CloudTestSupport.SMB_SHARE) != null);
    }

    @Test
    public void wrongPasswordAndEmptyHostAreRefused() {
        SmbStorageActivity activity = open();
        connect(activity, "", CloudTestSupport.SMB_USER, CloudTestSupport.SMB_PASS);
        // An empty host is refused synchronously, so this toast is asserted without waiting.
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());

        connect(activity, CloudTestSupport.SMB_HOST, CloudTestSupport.SMB_USER, "wrong-password");
        // The server root "exists" without a logon, so the screen connects and the share list fails.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取共享文件夹列表失败: "));
        // The toast carries the server's error text; "Logon failure" shows the password, not the
        // host, was rejected.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Logon failure"));
        assertNull(row(shares(activity), CloudTestSupport.SMB_SHARE));
    }

    @Test
    public void browsesNestedFoldersAndGoesBackUp() {
        SmbFileBrowserActivity browser = openShare();
        TestSupport.waitFor(() -> row(files(browser), "docs") != null);
        row(files(browser), "docs").performClick();
        TestSupport.waitFor(() -> row(files(browser), "guide.txt") != null);
        assertEquals("smb://127.0.0.1/tour/docs/", path(browser));
        // deep is clicked without a wait because it is listed in docs together with guide.txt,
        // which is already present.
        row(files(browser), "deep").performClick();
        TestSupport.waitFor(() -> row(files(browser), "inner.txt") != null);

        // Each back press goes up one folder; at the share root the third press finishes the
        // activity instead.
        browser.findViewById(R.id.back_button).performClick();
        TestSupport.waitFor(() -> row(files(browser), "guide.txt") != null);
        browser.findViewById(R.id.back_button).performClick();
        TestSupport.waitFor(() -> row(files(browser), "readme.txt") != null);
        assertEquals("smb://127.0.0.1/tour/", path(browser));
        browser.findViewById(R.id.back_button).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void uploadsAPickedFileIntoTheBrowsedFolder() throws Exception {
        // The target is deleted first through jcifs directly, so a file left by an earlier run
        // cannot make the upload check pass.
        SmbFile saved = new SmbFile("smb://127.0.0.1/tour/docs/visit-notes.txt", new NtlmPasswordAuthentication(
                null, CloudTestSupport.SMB_USER, CloudTestSupport.SMB_PASS));
        if (saved.exists()) {
            saved.delete();
        }
        SmbFileBrowserActivity browser = openShare();
        TestSupport.waitFor(() -> row(files(browser), "docs") != null);
        row(files(browser), "docs").performClick();
        TestSupport.waitFor(() -> row(files(browser), "guide.txt") != null);
        Uri uri = Uri.parse("content://cn.belvilor.test.files/visit-notes.txt");
        // The shadow resolver serves this content for the URI, so the browser can read it as if a
        // picker had returned it.
        shadowOf(browser.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream("notes of the visit\n".getBytes(StandardCharsets.UTF_8)));

        browser.findViewById(R.id.upload_button).performClick();
        // The upload button starts an activity for result; receiveResult answers that request with
        // RESULT_OK and the registered URI.
        Intent pick = shadowOf(browser).getNextStartedActivityForResult().intent;
        shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.waitFor(() -> row(files(browser), "visit-notes.txt") != null);
        // The bytes are read back from the server itself, not just from the list row.
        try (InputStream in = saved.getInputStream()) {
            assertEquals("notes of the visit\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        saved.delete();
    }

    @Test
    public void downloadsAFileAfterConfirming() throws Exception {
        SmbFileBrowserActivity browser = openShare();
        TestSupport.waitFor(() -> row(files(browser), "readme.txt") != null);
        row(files(browser), "readme.txt").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The download starts only after the positive button of the confirmation dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SMB");
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载成功: "));
        // The saved path is the rest of the success toast after its prefix, and it must sit
        // directly in Downloads/SMB.
        File saved = new File(ShadowToast.getTextOfLatestToast().toString().substring("下载成功: ".length()));
        assertEquals(dir, saved.getParentFile());
        assertEquals("readme of the tour share\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
