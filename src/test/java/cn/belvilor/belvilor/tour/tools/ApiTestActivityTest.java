/*
 * Checks two standalone pages under Robolectric. The API test page must show a pending message on
 * click, then a success report listing activities fetched from a running test backend. The static
 * test page must show its title and a load toast, and finish when back is pressed.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.*;
import android.widget.TextView;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.*;
import com.google.gson.JsonObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import tourbackend.BackendServer;

/** Neither page is linked from the app's screens; they are opened directly. */
@RunWith(RobolectricTestRunner.class)
public class ApiTestActivityTest extends Screens {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
    }

    @Test
    public void apiTestShowsTheActivitiesFromTheBackend() {
        JsonObject first;
        int count;
        // The count and first entry are read while holding the store's monitor, so they come from
        // one snapshot. The page reports at most ten activities, hence the cap.
        synchronized (server.store) {
            first = server.store.activities.get(0);
            count = Math.min(10, server.store.activities.size());
        }
        ApiTestActivity a = Robolectric.buildActivity(ApiTestActivity.class).setup().get();
        TextView response = a.findViewById(R.id.response_text);
        a.findViewById(R.id.test_api_button).performClick();
        assertEquals("正在测试API连接...", response.getText().toString());
        // The result arrives only after the pending message, so the success prefix is polled for
        // instead of asserted at once.
        TestSupport.waitFor(() -> response.getText().toString().startsWith("API连接成功!"));
        String text = response.getText().toString();
        assertTrue(text, text.contains("获取到 " + count + " 个活动"));
        assertTrue(text, text.contains("活动 #" + first.get("id").getAsInt() + "\n标题: " + first.get("title").getAsString()));
    }

    @Test
    public void staticTestPageOpens() {
        TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("测试功能", text(t, R.id.test_title));
        assertEquals("测试功能页面加载成功", ShadowToast.getTextOfLatestToast());
        t.findViewById(R.id.back_button).performClick();
        assertTrue(t.isFinishing());
    }
}
