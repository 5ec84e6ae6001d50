/*
 * Checks that two toolbox buttons open web page screens. Each screen loads its configured URL and
 * drives a progress bar from its WebChromeClient's progress callback.
 */
package cn.belvilor.belvilor.tour.cloud;

import static cn.belvilor.belvilor.tour.cloud.CloudTestSupport.clickAndGetStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.BelvilorHanwenActivity;
import cn.belvilor.belvilor.tour.activity.MirrorSiteActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
    }

    /** Opens the page from its toolbox button and checks the address and the progress while it loads. */
    private static void opensItsPage(int button, Class<? extends Activity> cls, int url) {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        Activity page = Robolectric.buildActivity(cls, clickAndGetStarted(toolbox, button)).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        ProgressBar progress = page.findViewById(R.id.progress_bar);
        assertEquals(page.getString(url), shadowOf(webView).getLastLoadedUrl());

        // No page really loads, so the registered chrome client is called directly: 40 must show
        // the bar at 40, and 100 must hide it with GONE.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void mirrorSiteOpensItsPage() {
        // Each test supplies the button, the activity class and the URL resource for one page.
        opensItsPage(R.id.tool_mirror_site, MirrorSiteActivity.class, R.string.mirror_site_url);
    }

    @Test
    public void belvilorHanwenOpensItsPage() {
        opensItsPage(R.id.tool_belvilor_hanwen, BelvilorHanwenActivity.class, R.string.belvilor_hanwen_url);
    }
}
