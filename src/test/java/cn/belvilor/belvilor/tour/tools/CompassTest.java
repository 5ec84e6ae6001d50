/*
 * Feeds shadowed accelerometer, magnetometer and pressure sensors, plus a simulated GPS fix, to
 * the compass screen and checks the heading, altitude and accuracy it shows. It then calls the
 * screen's private direction-naming and angle-smoothing methods by reflection. setUp registers all
 * three sensors, grants location permission and enables GPS before any screen opens.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.content.Context;
import android.hardware.*;
import android.location.*;
import android.widget.TextView;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.CompassActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CompassTest extends Screens {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor barometer;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        sensors.addSensor(barometer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void headingAltitudeLocationAndCalibration() throws Exception {
        CompassActivity a = open(R.id.tool_compass, CompassActivity.class).get();
        // lying flat, the field's horizontal part along the top edge: heading north
        send(accelerometer, 0, 0, 9.81f);
        // Gravity on z and a horizontal field along +y with no x part give an azimuth of 0, which
        // is named north.
        send(magnetometer, 0, 22, -40);
        Thread.sleep(220); // headings are drawn at most every 200 ms
        // After the pause, a fresh accelerometer event lets a redraw pass the rate limit using
        // both readings.
        send(accelerometer, 0, 0, 9.81f);
        assertEquals("0° 北", text(a, R.id.direction_text_view));

        // With no GPS fix yet, a 900 hPa reading must be shown as 988.6 m, with ±5.0 m accuracy.
        send(barometer, 900f);
        assertEquals("海拔：988.6 米", text(a, R.id.altitude_text_view));
        assertEquals("精度：±5.0 米", text(a, R.id.accuracy_text_view));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAltitude(44.0);
        fix.setAccuracy(3f);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix replaces the pressure-based values with its own 44.0 m altitude and 3 m
        // accuracy, so the altitude text is polled for rather than checked at once.
        TestSupport.waitFor(() -> "海拔：44.0 米".equals(text(a, R.id.altitude_text_view)));
        assertEquals("精度：±3.0 米", text(a, R.id.accuracy_text_view));
        assertEquals("位置已更新", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.calibrate_button).performClick();
        assertEquals("校准中...", text(a, R.id.direction_text_view));
    }

    @Test
    public void directionNamesAndSmoothingAcrossNorth() throws Exception {
        CompassActivity a = open(R.id.tool_compass, CompassActivity.class).get();
        Method name = CompassActivity.class.getDeclaredMethod("getDirectionName", float.class);
        Method smooth = CompassActivity.class.getDeclaredMethod("smoothAngle", float.class, float.class);
        name.setAccessible(true);
        smooth.setAccessible(true);
        // The eight sectors are 45° wide, centred on each direction, with bounds at 22.5 + 45k. So
        // 22.49 is still north, 22.5 starts northeast, and from 337.5 up the name wraps back to
        // north.
        Object[][] edges = {{0f, "北"}, {22.49f, "北"}, {22.5f, "东北"}, {67.5f, "东"}, {112.5f, "东南"},
                {157.5f, "南"}, {202.5f, "西南"}, {247.5f, "西"}, {292.5f, "西北"}, {337.49f, "西北"},
                {337.5f, "北"}, {359.9f, "北"}};
        for (Object[] e : edges) {
            assertEquals("at " + e[0], e[1], name.invoke(a, e[0]));
        }
        // These cases move a tenth of the shortest signed difference. From 350 to 10 is +20 across
        // north, giving 352. From 359 to 19 gives 361, wrapped to 1. From 1 to 331 is -30, giving
        // -2, wrapped to 358.
        assertEquals(352f, (float) smooth.invoke(a, 350f, 10f), 0.01f);
        assertEquals(1f, (float) smooth.invoke(a, 359f, 19f), 0.01f); // past north it wraps to 0-360
        assertEquals(358f, (float) smooth.invoke(a, 1f, 331f), 0.01f);
        // held facing east after crossing north, the heading settles on east, not beyond 360
        float h = 350f;
        // Two hundred steps from 350 toward 90 cross north and close in on 90, which lies in the
        // east sector between 67.5 and 112.5.
        for (int i = 0; i < 200; i++) {
            h = (float) smooth.invoke(a, h, 90f);
        }
        assertEquals("东", name.invoke(a, h));
    }
}
