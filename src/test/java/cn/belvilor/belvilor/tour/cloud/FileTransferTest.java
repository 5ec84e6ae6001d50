/*
 * Treats the file-receiving screen as an HTTP endpoint. Each test opens the screen from the
 * toolbox and sends requests to its fixed local port. It then checks the status codes and the
 * received-files list. One test follows a single upload through its row, size text and download
 * button. The other covers refused and cut-off requests, and checks that the list is rebuilt on
 * the next visit.
 */
package cn.belvilor.belvilor.tour.cloud;

import static cn.belvilor.belvilor.tour.cloud.CloudTestSupport.clickAndGetStarted;
import static cn.belvilor.belvilor.tour.cloud.CloudTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.FileTransferActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
    }

    /**
     * Returns the controller so each test can destroy the screen when it is done.
     */
    private static ActivityController<FileTransferActivity> open() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        return Robolectric.buildActivity(FileTransferActivity.class,
                clickAndGetStarted(toolbox, R.id.tool_file_transfer)).setup();
    }

    /** Sends a file the way another device on the network would, retrying until the receiver listens. */
    private static int send(String method, String path, byte[] body) throws Exception {
        // The loop retries only a ConnectException, every 100 ms, and rethrows on the 51st failure
        // (i == 50), giving the receiver about five seconds to start listening; any other
        // IOException propagates at once.
        for (int i = 0; ; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + FileTransferActivity.PORT + path).openConnection();
                c.setRequestMethod(method);
                if (body != null) {
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body);
                    }
                }
                // A body is written only when one is given, so the GET below goes without one;
                // getResponseCode sends the request if needed and returns the status.
                return c.getResponseCode();
            } catch (java.net.ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void receivesAFileAndListsItWithItsSize() throws Exception {
        ActivityController<FileTransferActivity> controller = open();
        FileTransferActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.received_files_recycler_view);
        byte[] body = new byte[3000];
        Arrays.fill(body, (byte) 'x');

        // The path is the percent-encoded UTF-8 form of the name checked below, so the row only
        // appears if the receiver decodes it.
        assertEquals(201, send("PUT", "/%E5%B1%95%E5%93%81.txt", body));
        TestSupport.waitFor(() -> row(list, "展品.txt") != null);
        TextView info = row(list, "展品.txt").findViewById(R.id.file_info_text);
        // Only the size prefix before the separator is compared, with 3000 bytes formatted by the
        // platform formatter rather than a fixed string.
        assertTrue(info.getText().toString().startsWith(Formatter.formatFileSize(activity, 3000) + " | "));
        assertEquals("已接收文件: 展品.txt", ShadowToast.getTextOfLatestToast());

        row(list, "展品.txt").findViewById(R.id.download_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("文件已保存在: "));
        controller.destroy();
    }

    @Test
    public void refusesRequestsWithoutAFileAndKeepsEarlierFilesListed() throws Exception {
        ActivityController<FileTransferActivity> controller = open();
        assertEquals(201, send("PUT", "/a.txt", "hello".getBytes()));
        // Each is refused with 400: no file name, a method other than PUT, and the malformed
        // escape "%zz".
        assertEquals(400, send("PUT", "/", "no name".getBytes()));
        assertEquals(400, send("GET", "/a.txt", null));
        assertEquals(400, send("PUT", "/%zz.txt", "bad escape".getBytes()));
        // a resend of a.txt cut off midway leaves the complete earlier file in place
        try (Socket cut = new Socket("127.0.0.1", FileTransferActivity.PORT)) {
            // The header promises 100 body bytes but only 3 follow before output is shut; read
            // returning -1 shows the connection closed with no response at all.
            cut.getOutputStream().write("PUT /a.txt HTTP/1.1\r\nContent-Length: 100\r\n\r\ncut".getBytes());
            cut.shutdownOutput();
            assertEquals(-1, cut.getInputStream().read());
        }
        assertEquals(201, send("PUT", "/b.txt", "world".getBytes()));
        TestSupport.waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.received_files_recycler_view))
                .getAdapter().getItemCount() == 2);
        controller.destroy();

        // The list of an earlier visit comes back from the received folder.
        ActivityController<FileTransferActivity> again = open();
        View row = row(again.get().findViewById(R.id.received_files_recycler_view), "a.txt");
        assertNotNull(row);
        // 5 B is the length of "hello", so the relisted a.txt is the first complete upload, not
        // the partial one.
        assertTrue(((TextView) row.findViewById(R.id.file_info_text)).getText().toString().startsWith("5 B | "));
        again.destroy();
    }
}
