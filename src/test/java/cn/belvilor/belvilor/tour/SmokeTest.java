package cn.belvilor.belvilor.tour;

import static org.junit.Assert.assertNotNull;

import cn.belvilor.belvilor.tour.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        TestSupport.backend();
        TestSupport.resetSingletons();
        assertNotNull(Robolectric.buildActivity(IndexActivity.class).setup().get());
    }
}
