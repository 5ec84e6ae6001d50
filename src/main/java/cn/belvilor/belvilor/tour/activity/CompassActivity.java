/*
 * Shows a compass heading and an altitude reading on one screen. Accelerometer and magnetometer
 * readings are low-pass filtered into shared arrays in onSensorChanged. At most about every 200 ms
 * they are turned into a rotation matrix and azimuth, smoothed again across the 0/360 wrap, and
 * drawn as an image rotation plus an eight-point direction label. Altitude comes from two sources
 * that both feed updateAltitude: the barometer, through a standard-atmosphere formula, and GPS or
 * network location updates, which need the runtime location permission handled in setupLocation
 * and onRequestPermissionsResult. Sensor listeners live from onResume to onPause, location
 * listeners until onDestroy.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cn.belvilor.belvilor.tour.R;

/**
 * The activity is its own sensor and location listener, so the same instance is passed to
 * SensorManager and LocationManager and removed from both by passing this.
 */
public class CompassActivity extends AppCompatActivity implements SensorEventListener, LocationListener {
    /**
     * Shared by setupLocation and refreshLocation so that onRequestPermissionsResult recognises
     * the answer to either request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
    private ImageView compassImageView;
    private TextView directionTextView;
    private TextView altitudeTextView;
    private TextView accuracyTextView;
    private SensorManager sensorManager;
    private Sensor magnetometerSensor;
    private Sensor accelerometerSensor;
    private LocationManager locationManager;
    
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    
    // 高度数据
    private double currentAltitude = 0;
    private float currentAccuracy = 0;

    // 滤波系数（0.0-1.0，值越大响应越快但越抖，值越小越平滑）
    private static final float FILTER_FACTOR = 0.1f;
    
    // 上一次更新时间（用于限制更新频率）
    private long lastUpdateTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CompassActivity", "onCreate 开始");
        // Any exception thrown during inflation or the setup steps shows a toast with its message
        // and closes the activity. Sensor listeners are not registered here but in onResume, which
        // runs after this method.
        try {
            setContentView(R.layout.activity_compass);
            Log.d("CompassActivity", "setContentView 成功");
            
            initViews();
            Log.d("CompassActivity", "initViews 完成");
            
            setupSensors();
            Log.d("CompassActivity", "setupSensors 完成");
            
            setupLocation();
            Log.d("CompassActivity", "setupLocation 完成");
            
            setupBottomNavigation();
            Log.d("CompassActivity", "setupBottomNavigation 完成");
            Log.d("CompassActivity", "onCreate 完成");
        } catch (Exception e) {
            Log.e("CompassActivity", "onCreate 过程中发生错误", e);
            Toast.makeText(this, "指南针初始化失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    /**
     * Filled by initViews and setupSensors. pressureSensor stays null on devices without a
     * barometer, and then altitude comes only from location updates.
     */
    private Button refreshLocationButton;
    private Button calibrateButton;
    private Sensor pressureSensor;
    
    private void initViews() {
        try {
            compassImageView = findViewById(R.id.compass_image_view);
            directionTextView = findViewById(R.id.direction_text_view);
            altitudeTextView = findViewById(R.id.altitude_text_view);
            accuracyTextView = findViewById(R.id.accuracy_text_view);
            refreshLocationButton = findViewById(R.id.refresh_location_button);
            calibrateButton = findViewById(R.id.calibrate_button);
            
            // 检查视图是否为null
            if (compassImageView == null || directionTextView == null || 
                altitudeTextView == null || accuracyTextView == null) {
                // A missing view only logs and toasts; setup continues, and onSensorChanged checks
                // the compass image and direction text for null before using them.
                Log.e("CompassActivity", "部分UI组件未找到");
                Toast.makeText(this, "界面初始化失败", Toast.LENGTH_LONG).show();
            }
            
            // Both buttons are optional in the layout; without them refreshLocation and
            // calibrateCompass are never reached.
            if (refreshLocationButton != null) {
                refreshLocationButton.setOnClickListener(v -> {
                    Log.d("CompassActivity", "用户点击重新获取位置");
                    refreshLocation();
                });
            }
            
            if (calibrateButton != null) {
                calibrateButton.setOnClickListener(v -> {
                    Log.d("CompassActivity", "用户点击校准指南针");
                    calibrateCompass();
                });
            }
        } catch (Exception e) {
            Log.e("CompassActivity", "初始化视图时出错", e);
            Toast.makeText(this, "界面初始化失败", Toast.LENGTH_LONG).show();
        }
    }
    
    private void setupSensors() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            
            if (magnetometerSensor == null || accelerometerSensor == null) {
                // The activity stays open. onResume then skips registering these two sensors, so
                // no heading is drawn, while the barometer and location can still supply altitude.
                Toast.makeText(this, "设备不支持指南针功能", Toast.LENGTH_LONG).show();
                Log.w("CompassActivity", "设备缺少必要的传感器: " + 
                    (magnetometerSensor == null ? "磁力计 " : "") +
                    (accelerometerSensor == null ? "加速度计" : ""));
            } else {
                Log.d("CompassActivity", "传感器初始化成功");
            }
            
            if (pressureSensor != null) {
                Log.d("CompassActivity", "设备支持气压传感器");
            } else {
                Log.d("CompassActivity", "设备不支持气压传感器，将使用GPS海拔");
            }
        } else {
            Log.e("CompassActivity", "无法获取SensorManager");
            Toast.makeText(this, "传感器服务不可用", Toast.LENGTH_LONG).show();
        }
    }
    
    private void setupLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // 检查权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED && 
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, 
                                 Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
                // Returns without registering any listener; registration happens in
                // onRequestPermissionsResult once the user grants either permission. Holding fine
                // or coarse location is enough to skip the request.
                return;
            }
            
            requestLocationUpdates();
        }
    }
    
    private void requestLocationUpdates() {
        try {
            if (locationManager == null) {
                Log.w("CompassActivity", "LocationManager 为 null，跳过位置更新注册");
                return;
            }
            
            // Providers are checked once, at registration. One that is off now is not registered
            // even if it is switched on later, until refreshLocation calls this method again.
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            
            Log.d("CompassActivity", "GPS启用: " + gpsEnabled + ", 网络定位启用: " + networkEnabled);
            
            // 优先使用GPS
            if (gpsEnabled) {
                try {
                    // GPS reports at most every 1000 ms or 1 m and the network provider every 2000
                    // ms or 10 m. Both can be active at once, and both deliver to
                    // onLocationChanged, so either may overwrite the altitude shown.
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1000, // 1秒更新一次
                        1,    // 最小距离变化1米
                        this
                    );
                    Log.d("CompassActivity", "GPS位置更新注册成功");
                } catch (Exception e) {
                    Log.e("CompassActivity", "GPS位置更新注册失败", e);
                }
            } else {
                Log.w("CompassActivity", "GPS未启用，跳过");
            }
            
            // 也使用网络定位作为备用
            if (networkEnabled) {
                try {
                    locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        2000, // 2秒更新一次
                        10,   // 最小距离变化10米
                        this
                    );
                    Log.d("CompassActivity", "网络位置更新注册成功");
                } catch (Exception e) {
                    Log.e("CompassActivity", "网络位置更新注册失败", e);
                }
            } else {
                Log.w("CompassActivity", "网络定位未启用，跳过");
            }
            
            // 获取最后一次已知位置（优先使用GPS）
            Location lastLocation = null;
            // The last known location seeds the labels at once instead of waiting for the first
            // update. GPS is preferred, the network provider is asked only when GPS gave nothing,
            // and a location without altitude is ignored.
            if (gpsEnabled) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (lastLocation == null && networkEnabled) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            
            if (lastLocation != null && lastLocation.hasAltitude()) {
                updateAltitude(lastLocation.getAltitude(), lastLocation.getAccuracy());
            }
        } catch (SecurityException e) {
            // 如果权限未授予，显示提示信息
            Log.e("CompassActivity", "需要位置权限才能显示海拔", e);
            // LocationManager throws SecurityException when the location permission is not held at
            // call time.
            Toast.makeText(this, "需要位置权限才能显示海拔", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("CompassActivity", "请求位置更新时发生异常", e);
            Toast.makeText(this, "位置服务初始化失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Either entry decides the outcome. FINE_LOCATION is first and COARSE_LOCATION second,
            // in the order both request calls use, so a grant of coarse location alone also counts.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                // 权限已授予，重新注册位置监听器
                Log.d("CompassActivity", "位置权限已授予");
                // Registers the listeners that setupLocation skipped when it returned early to ask
                // for permission.
                requestLocationUpdates();
            } else {
                // 权限被拒绝，显示提示信息
                Log.w("CompassActivity", "位置权限被拒绝");
                Toast.makeText(this, "未授予位置权限，无法显示海拔信息", Toast.LENGTH_LONG).show();
                // Null checks are needed because initViews only logs when these views are missing.
                if (altitudeTextView != null) {
                    altitudeTextView.setText("海拔：无权限");
                }
                if (accuracyTextView != null) {
                    accuracyTextView.setText("精度：无权限");
                }
            }
        }
    }
    
    private void setupBottomNavigation() {
        try {
            BottomNavigationView navView = findViewById(R.id.bottom_navigation);
            if (navView == null) {
                Log.e("CompassActivity", "bottom_navigation not found in layout");
                return;
            }

            // 设置底部导航选中事件
            navView.setOnItemSelectedListener(item -> {
                int itemId = item.getItemId();
                
                // Each branch starts the target screen and finishes this one, so the compass is
                // not kept on the back stack; its sensor and location listeners are released
                // through onPause and onDestroy.
                if (itemId == R.id.navigation_home) {
                    Intent intent = new Intent(this, IndexActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (itemId == R.id.navigation_toolbox) {
                    Intent intent = new Intent(this, ToolboxActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (itemId == R.id.navigation_dashboard) {
                    Intent intent = new Intent(this, ActivityListActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (itemId == R.id.navigation_video_edit) {
                    Intent intent = new Intent(this, VideoEditActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (itemId == R.id.navigation_profile) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
                // An unknown item returns false, so the navigation bar does not mark it as
                // selected.
                return false;
            });
            
            Log.d("CompassActivity", "底部导航设置成功");
        } catch (Exception e) {
            Log.e("CompassActivity", "设置底部导航时出错", e);
        }
    }
    
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null) {
            return;
        }
        
        // Exponential low-pass filter, new = 0.1 × raw + 0.9 × old, applied per axis. The arrays
        // start at zero, so with a steady raw value of 9.8 the filtered value is 0.98 after one
        // event, 1.862 after two, and reaches 90% of it after about 22 events, since 0.9^22 ≈
        // 0.098.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 低通滤波
            filteredGravity[0] = event.values[0] * FILTER_FACTOR + filteredGravity[0] * (1 - FILTER_FACTOR);
            filteredGravity[1] = event.values[1] * FILTER_FACTOR + filteredGravity[1] * (1 - FILTER_FACTOR);
            filteredGravity[2] = event.values[2] * FILTER_FACTOR + filteredGravity[2] * (1 - FILTER_FACTOR);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // 低通滤波
            filteredGeomagnetic[0] = event.values[0] * FILTER_FACTOR + filteredGeomagnetic[0] * (1 - FILTER_FACTOR);
            filteredGeomagnetic[1] = event.values[1] * FILTER_FACTOR + filteredGeomagnetic[1] * (1 - FILTER_FACTOR);
            filteredGeomagnetic[2] = event.values[2] * FILTER_FACTOR + filteredGeomagnetic[2] * (1 - FILTER_FACTOR);
        } else if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // pressure为hPa单位
            currentPressure = event.values[0];
            // 气压传感器精度约 ±5米
            updateAltitude(getAltitudeFromPressure(currentPressure), 5.0f);
            return;  // 气压传感器更新后不需要计算方位角
        }
        
        // 限制更新频率（约200ms更新一次）
        long currentTime = System.currentTimeMillis();
        // The throttle is shared by both motion sensors. Events that arrive within 200 ms of the
        // last accepted one still update the filtered arrays above but skip the heading
        // computation.
        if (currentTime - lastUpdateTime < 200) {
            return;
        }
        lastUpdateTime = currentTime;
        
        try {
            // 计算方位角
            float[] rotationMatrix = new float[9];
            float[] inclinationMatrix = new float[9];
            
            // Uses the filtered vectors, not the raw event values. When getRotationMatrix returns
            // false the image and text keep their last heading.
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, filteredGravity, filteredGeomagnetic)) {
                if (compassImageView != null && directionTextView != null) {
                    float[] orientation = new float[3];
                    // orientation[0] is the azimuth in radians, in the range −π to π, so after
                    // conversion to degrees it falls between −180 and 180.
                    SensorManager.getOrientation(rotationMatrix, orientation);
                    
                    // 将方位角转换为度数
                    float azimuth = (float) Math.toDegrees(orientation[0]);
                    
                    // 确保方位角在0-360度之间
                    if (azimuth < 0) {
                        // For example, −30° becomes 330°.
                        azimuth += 360;
                    }
                    
                    // 应用平滑滤波，减少抖动
                    azimuth = smoothAngle(smoothedAzimuth, azimuth);
                    smoothedAzimuth = azimuth;
                    
                    // 更新指南针图像
                    compassImageView.setRotation(azimuth);
                    
                    // 更新方向文本
                    String direction = getDirectionName(azimuth);
                    // The number is rounded with no decimals, so 359.6 shows as "360°" while
                    // getDirectionName still returns north for it.
                    directionTextView.setText(String.format("%.0f° %s", azimuth, direction));
                }
            }
        } catch (Exception e) {
            Log.e("CompassActivity", "传感器数据处理错误", e);
        }
    }
    
    /**
     * Filter state is shared between onSensorChanged and calibrateCompass, which replaces both
     * arrays with new zeroed ones and resets smoothedAzimuth.
     */
    private float[] filteredGravity = new float[3];
    private float[] filteredGeomagnetic = new float[3];
    private float smoothedAzimuth = 0;
    private float currentPressure = 0;
    /**
     * Makes the "location updated" toast appear only for the first location update;
     * refreshLocation sets it back to false so the next update announces itself again.
     */
    private boolean isLocationTracking = false;
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 不需要处理
    }
    
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.d("CompassActivity", "位置更新: lat=" + location.getLatitude() + 
                  ", lon=" + location.getLongitude() + 
                  ", alt=" + location.getAltitude() + 
                  ", accuracy=" + location.getAccuracy());
            // Updates without altitude are only logged, so the labels keep their previous values.
            if (location.hasAltitude()) {
                updateAltitude(location.getAltitude(), location.getAccuracy());
            }
            if (!isLocationTracking) {
                isLocationTracking = true;
                Toast.makeText(this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.w("CompassActivity", "位置信息为 null");
        }
    }
    
    /**
     * 重新获取位置
     */
    private void refreshLocation() {
        // locationManager is null only when the location service could not be obtained in
        // setupLocation.
        if (locationManager == null) {
            Toast.makeText(this, "位置服务不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 检查权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "需要位置权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, 
                             Manifest.permission.ACCESS_COARSE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
            return;
        }
        
        // The labels switch to a loading text until updateAltitude writes a new reading.
        isLocationTracking = false;
        if (altitudeTextView != null) {
            altitudeTextView.setText("海拔：获取中...");
        }
        if (accuracyTextView != null) {
            accuracyTextView.setText("精度：获取中...");
        }
        
        // 尝试获取最后已知位置（优先GPS）
        try {
            // Unlike requestLocationUpdates, both providers are queried here without checking
            // whether they are enabled. The network provider is asked only when GPS has no cached
            // location.
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            
            if (lastLocation != null && lastLocation.hasAltitude()) {
                updateAltitude(lastLocation.getAltitude(), lastLocation.getAccuracy());
                Toast.makeText(this, "位置已更新", Toast.LENGTH_SHORT).show();
                Log.d("CompassActivity", "使用缓存位置更新");
            } else {
                // 如果没有缓存位置，重新注册监听器（requestLocationUpdates 是异步的）
                Log.d("CompassActivity", "没有缓存位置，重新注册位置监听器");
                // With no usable cached location, the listeners are registered again and the value
                // arrives later through onLocationChanged.
                requestLocationUpdates();
                Toast.makeText(this, "正在获取位置...", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Log.e("CompassActivity", "获取位置失败", e);
            Toast.makeText(this, "获取位置失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 校准指南针（重置滤波器，提示用户画∞字形）
     */
    private void calibrateCompass() {
        // 重置滤波器
        filteredGravity = new float[3];
        // New zeroed arrays make both filters restart, so the heading rebuilds over the next
        // events as in the filter example in onSensorChanged. The "校准中..." text stays until the
        // next accepted heading update, at least 200 ms later.
        filteredGeomagnetic = new float[3];
        smoothedAzimuth = 0;
        
        Log.d("CompassActivity", "指南针已校准，重置滤波器");
        Toast.makeText(this, "请手持设备在空中画∞字形\n以校准磁力计", Toast.LENGTH_LONG).show();
        
        if (directionTextView != null) {
            directionTextView.setText("校准中...");
        }
    }
    
    /**
     * Both the barometer and location updates call this, and the labels are rewritten only when
     * the new value differs from the shown one by more than 0.5 m. With 120.0 m shown, a barometer
     * reading of 120.3 m is ignored while a GPS reading of 121.0 m is shown with its own accuracy.
     */
    private void updateAltitude(double altitude, float accuracy) {
        // 避免频繁更新（只有当高度变化超过0.5米时才更新）
        if (Math.abs(currentAltitude - altitude) > 0.5 || currentAltitude == 0) {
            currentAltitude = altitude;
            currentAccuracy = accuracy;
            altitudeTextView.setText(String.format("海拔：%.1f 米", altitude));
            accuracyTextView.setText(String.format("精度：±%.1f 米", accuracy));
        }
    }
    
    /**
     * 根据气压（hPa）计算海拔，以1013.25hPa为海平面气压
     */
    private double getAltitudeFromPressure(float pressure) {
        double seaLevelPressure = 1013.25;
        // International barometric formula h = 44330 × (1 − (p / p0)^0.1903). At 1013.25 hPa it
        // gives 0 m. At 900 hPa the ratio 0.8882 raised to 0.1903 gives 0.9777, so h ≈ 44330 ×
        // 0.0223 ≈ 989 m.
        return 44330 * (1.0 - Math.pow(pressure / seaLevelPressure, 0.19029495718363465));
    }
    
    /**
     * 根据当前方位角获取方向名称
     */
    private String getDirectionName(float azimuth) {
        // Eight 45° sectors, each centred on a compass point, with north wrapping across 0°. For
        // example, 30° gives 东北, 337.5° gives 北 and 112.5° gives 东南.
        if (azimuth >= 337.5 || azimuth < 22.5) {
            return "北";
        } else if (azimuth >= 22.5 && azimuth < 67.5) {
            return "东北";
        } else if (azimuth >= 67.5 && azimuth < 112.5) {
            return "东";
        } else if (azimuth >= 112.5 && azimuth < 157.5) {
            return "东南";
        } else if (azimuth >= 157.5 && azimuth < 202.5) {
            return "南";
        } else if (azimuth >= 202.5 && azimuth < 247.5) {
            return "西南";
        } else if (azimuth >= 247.5 && azimuth < 292.5) {
            return "西";
        } else if (azimuth >= 292.5 && azimuth < 337.5) {
            return "西北";
        }
        
        return "";
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The two heading sensors are registered together only when both exist. The barometer is
        // registered on its own, so altitude from it still works without them.
        if (sensorManager != null && magnetometerSensor != null && accelerometerSensor != null) {
            try {
                // 使用SENSOR_DELAY_UI平衡精度和性能（约60ms更新一次）
                sensorManager.registerListener(this, magnetometerSensor, SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            } catch (Exception e) {
                Log.e("CompassActivity", "注册传感器监听器失败", e);
                Toast.makeText(this, "传感器初始化失败", Toast.LENGTH_SHORT).show();
            }
        }
        if (sensorManager != null && pressureSensor != null) {
            try {
                sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_UI);
            } catch (Exception e) {
                Log.e("CompassActivity", "注册气压传感器监听器失败", e);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Removes this listener from all three sensors at once. Location updates are not removed
        // here and keep arriving while the activity is paused, until onDestroy.
        sensorManager.unregisterListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            try {
                // Removes both the GPS and network registrations, because each used the same
                // listener.
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 角度平滑滤波，减少抖动
     * 解决360度到0度的跳变问题
     */
    private float smoothAngle(float previousAngle, float currentAngle) {
        // Moves 10% of the way along the shorter arc. Previous 350°, current 10°: the difference
        // of −340 becomes +20 and the result is 352. Previous 2°, current 340°: the difference of
        // 338 becomes −22, the result is −0.2, and it wraps to 359.8.
        float difference = currentAngle - previousAngle;
        
        // 处理角度环绕问题（360° 到 0°）
        if (difference > 180) {
            difference -= 360;
        } else if (difference < -180) {
            difference += 360;
        }
        
        // 应用滤波
        float result = previousAngle + difference * FILTER_FACTOR;
        // 结果保持在0-360度之间，否则多次跨过北方后方向名称会出错
        if (result < 0) {
            result += 360;
        } else if (result >= 360) {
            result -= 360;
        }
        
        return result;
    }
}
