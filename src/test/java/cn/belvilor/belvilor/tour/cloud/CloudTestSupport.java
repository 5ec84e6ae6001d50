/*
 * Shared setup for the cloud tests. It holds fixed addresses and logins for a local WebDAV server
 * and SMB server, and runs a shell script that starts them when a port is closed. It also has
 * Robolectric helpers that click a view and return the intent it started, or find a RecyclerView
 * row by its text.
 */
package cn.belvilor.belvilor.tour.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** The cloud tests' servers (stubs/servers.sh) and a few view look-ups. */
final class CloudTestSupport {
    static final String DAV_URL = "http://127.0.0.1:28080/webdav";
    static final String DAV_USER = "davuser";
    static final String DAV_PASS = "davpass123";
    static final String SMB_HOST = "127.0.0.1";
    static final String SMB_USER = "smbtest";
    static final String SMB_PASS = "smbpass123";
    static final String SMB_SHARE = "tour";

    private CloudTestSupport() {
    }

    /** Runs stubs/servers.sh unless both servers already answer. */
    static void ensureServers() throws Exception {
        // The script is skipped only when both the WebDAV port 28080 (as in DAV_URL) and the SMB
        // port 445 accept a TCP connection; one closed port runs the whole script.
        if (listening(28080) && listening(445)) {
            return;
        }
        // inheritIO sends the script's output to the test console; waitFor blocks until it exits,
        // and a nonzero exit fails the calling class setup.
        Process p = new ProcessBuilder("bash", new File("stubs/servers.sh").getAbsolutePath())
                .inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("stubs/servers.sh failed");
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket()) {
            // The 500 ms timeout bounds the probe, and any exception, not just a refusal, counts
            // as not listening.
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Clicks the view and returns the activity it started. */
    static Intent clickAndGetStarted(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        // Robolectric's getNextStartedActivity consumes the intent it returns and gives null when
        // the click started nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The row of a RecyclerView that shows the text (laid out first, as no frame runs here). */
    static View row(RecyclerView rv, String text) {
        // No frame runs, so without this measure and layout pass the RecyclerView has no children;
        // rows that fall below the 5000-pixel height limit are never searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (hasText(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        // Depth-first search: a TextView matches only when its whole text equals the target, and
        // every descendant of a group is checked.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
