/*
 * Checks that the cloud storage list, opened from its toolbox button, sends each row to the right
 * screen. The NextCloud and WebDAV rows start the same configuration activity and differ only in a
 * service_type string extra. The SMB row starts its own activity and carries no such extra.
 */
package cn.belvilor.belvilor.tour.cloud;

import static cn.belvilor.belvilor.tour.cloud.CloudTestSupport.clickAndGetStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.CloudStorageActivity;
import cn.belvilor.belvilor.tour.activity.CloudStorageListActivity;
import cn.belvilor.belvilor.tour.activity.SmbStorageActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageListTest {
    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
    }

    @Test
    public void eachRowOpensItsConfigurationScreen() {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        Intent list = clickAndGetStarted(toolbox, R.id.tool_cloud_storage);
        CloudStorageListActivity activity = Robolectric.buildActivity(CloudStorageListActivity.class, list).setup().get();

        // clickAndGetStarted takes the pending started intent, so each row's intent is read before
        // the next row is clicked.
        Intent nextcloud = clickAndGetStarted(activity, R.id.nextcloud_item);
        assertEquals(CloudStorageActivity.class.getName(), nextcloud.getComponent().getClassName());
        assertEquals("NextCloud", nextcloud.getStringExtra("service_type"));
        Intent webdav = clickAndGetStarted(activity, R.id.webdav_item);
        assertEquals(CloudStorageActivity.class.getName(), webdav.getComponent().getClassName());
        assertEquals("WebDAV", webdav.getStringExtra("service_type"));
        Intent smb = clickAndGetStarted(activity, R.id.smb_item);
        assertEquals(SmbStorageActivity.class.getName(), smb.getComponent().getClassName());
        // The extra is asserted absent, so an SMB intent carrying some service type would fail the
        // test.
        assertFalse(smb.hasExtra("service_type"));
    }
}
