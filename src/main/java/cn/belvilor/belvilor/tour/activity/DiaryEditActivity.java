/*
 * Screen for creating or editing one diary entry: it fills the form from the database when a diary
 * id is passed, lets the user attach a location, pictures and voice clips, and writes the entry
 * back on save. Pictures are copied into app storage, listed in a three-column grid and drawn
 * inline in the text as image spans. On save each span becomes a "[图片]" marker line, and on load
 * the markers are paired in order with the stored comma-separated paths. Location comes from a
 * cached fix or a one-shot request with a 15-second timeout, followed by a background
 * reverse-geocoding lookup. Database access, image decoding and geocoding run off the main thread
 * and hand results back through runOnUiThread; imagePaths, currentDiary and the location fields
 * are the state they all update.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.DiaryImageAdapter;
import cn.belvilor.belvilor.tour.database.DiaryDatabase;
import cn.belvilor.belvilor.tour.model.DiaryEntry;
import cn.belvilor.belvilor.tour.utils.DiaryAutoBackup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds all editor state in fields. onCreate must build the views and the adapter before
 * loadDiaryData runs, because loading writes into both.
 */
public class DiaryEditActivity extends AppCompatActivity {
    private static final String TAG = "DiaryEditActivity";
    /**
     * Request code for the image chooser; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_IMAGE_PICK = 1001;
    /**
     * Permission request codes; onRequestPermissionsResult uses them to resume either
     * fetchLocation or showRecordingDialog once access is granted.
     */
    private static final int PERMISSION_LOCATION = 2001;
    private static final int PERMISSION_RECORD_AUDIO = 2002;
    
    private EditText titleInput, contentInput;
    private Spinner moodSpinner, weatherSpinner;
    private Button locationButton, addImageButton, recordAudioButton, saveButton;
    private TextView locationText, audioStatus, dateText;
    private RecyclerView imagesRecyclerView;
    private DiaryImageAdapter imageAdapter;//当前页面的图片适配器
    
    private DiaryDatabase database;
    private LocationManager locationManager;
    private MediaRecorder mediaRecorder;
    
    private DiaryEntry currentDiary;//当前页面的日记条目
    /**
     * The same list object the adapter displays, so code changes it and then calls
     * notifyDataSetChanged. Its order is the order images appear in the text and the order of the
     * saved comma-separated path string.
     */
    private List<String> imagePaths = new ArrayList<>();//当前相册选择到了多少个图片路径列表
    /**
     * Both stay 0 when there is no fix or when the place was typed by hand; updateLocationInfo
     * also compares them to drop stale geocoding results.
     */
    private double currentLatitude = 0;//纬度
    private double currentLongitude = 0;//经度
    private String currentLocationName = "";//当前位置名称
    /**
     * Set to null after a failed stop, which keeps insertAudioToContent from adding a tag for that
     * clip.
     */
    private String audioFilePath;//录制的音频路径
    private boolean isRecording = false;//是否正在录音
    private long recordingStartTime; //录制音频的开始时间
    private AlertDialog recordingDialog;//开始录音的对话框
    private ProgressDialog locationProgressDialog;//开始获取地理位置
    /**
     * Created while the activity is constructed, so it posts to the main looper; it carries only
     * the location timeout.
     */
    private Handler locationHandler = new Handler();//地理位置的处理程序
    private Runnable locationTimeoutRunnable;//获取地理位置的超时倒计时
    /**
     * Set by the listener on the first accurate fix; the timeout checks it before showing its
     * message.
     */
    private boolean locationReceived = false;//是否收到了地理位置
    /**
     * Has a single worker thread, so pictures picked together are decoded and inserted one after
     * another in pick order.
     */
    private final ExecutorService imageExecutor = Executors.newSingleThreadExecutor();//按顺序加载插入的图片
    
    /**
     * Index 0 of each array is the spinner's first choice. saveDiary stores the text at the
     * selected index, and loadDiaryData finds a saved value by exact string match.
     */
    private String[] moods = {"开心", "平静", "难过", "愤怒", "惊讶", "恐惧", "疲惫", "兴奋"};//一些可供循环的状态变量
    private String[] weathers = {"晴", "阴", "雨", "雪", "多云", "雷阵雨", "雾", "大风"};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_edit);
        
        // The database and location services are fetched before any listener set up below can
        // fire.
        database = DiaryDatabase.getInstance(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        initViews();//初始化页面
        setupSpinners();//设置下拉框
        setupClickListeners();//设置点击事件
        loadDiaryData();//加载日记数据
    }
    
    private void initViews() {
        titleInput = findViewById(R.id.diary_title);
        contentInput = findViewById(R.id.diary_content);
        moodSpinner = findViewById(R.id.mood_spinner);
        weatherSpinner = findViewById(R.id.weather_spinner);
        locationButton = findViewById(R.id.location_button);
        locationText = findViewById(R.id.location_text);
        addImageButton = findViewById(R.id.add_image_button);
        recordAudioButton = findViewById(R.id.record_audio_button);
        audioStatus = findViewById(R.id.audio_status);
        dateText = findViewById(R.id.date_text);
        saveButton = findViewById(R.id.save_button);
        imagesRecyclerView = findViewById(R.id.images_recycler_view);//加载照片的控件
        
        // 设置日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Shows the time the screen was opened, not the entry's stored date, even when an existing
        // entry is edited.
        dateText.setText("时间: " + sdf.format(new Date()));
        
        // 初始化日记图片适配器,并且设置可以删除照片
        imageAdapter = new DiaryImageAdapter(this, imagePaths);
        imageAdapter.setShowDeleteButton(true); // 显示删除按钮
        imagesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3)); // 3列布局
        imagesRecyclerView.setAdapter(imageAdapter);
        
        // 设置删除回调
        imageAdapter.setOnImageDeleteListener(position -> {
            // The span is removed before the path so both use the same index. For example,
            // deleting grid position 1 removes the second image in the text and then the second
            // path.
            removeImageSpanAt(position);
            imagePaths.remove(position);
            imageAdapter.notifyDataSetChanged();
            updateImagesVisibility();
        });
        // 设置放大查看回调，点击照片跳转到查看界面
        imageAdapter.setOnImageClickListener(imagePath -> {
            Intent intent = new Intent(this, SimpleImageViewerActivity.class);
            // A local file path is passed under the "image_url" key.
            intent.putExtra("image_url", imagePath);
            startActivity(intent);
        });
    }
    
    private void setupSpinners() {//设置下拉框内容
        // 设置状态下拉框
        ArrayAdapter<String> moodAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, moods);
        moodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        moodSpinner.setAdapter(moodAdapter);
        
        // 设置天气下拉框
        ArrayAdapter<String> weatherAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, weathers);
        weatherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weatherSpinner.setAdapter(weatherAdapter);
    }
    
    private void setupClickListeners() {//设置一些按钮点击后的事件
        locationButton.setOnClickListener(v -> getLocation());
        locationButton.setOnLongClickListener(v -> {//地理位置的按钮设置接口，在成功逆地理编码之后，就会显示该地理位置名称在页面中的位置文本框内容处
        	//若逆地理编码失败，可以长按地理位置名称按钮进入编辑界面自行编辑地理位置名称
        	showManualLocationInput();
        	return true;});
        addImageButton.setOnClickListener(v -> pickImage());
        recordAudioButton.setOnClickListener(v -> showRecordingDialog());
        saveButton.setOnClickListener(v -> saveDiary());
    }
    
    private void showManualLocationInput() {//可以长按触发的地理位置的修改
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("手动输入位置");
    	
    	final EditText input = new EditText(this);
    	input.setHint("例如：北京市朝阳区");
    	// Pre-filled with the current name, so a geocoded address can be corrected instead of
    	// retyped.
    	input.setText(currentLocationName);
    	builder.setView(input);
    	
    	builder.setPositiveButton("确定", (dialog, which) -> {
    	String location = input.getText().toString().trim();
    	// Blank input leaves the location as it was.
    	if (!location.isEmpty()) {
    	currentLocationName = location;
    	// Coordinates are reset to 0, so a typed place is saved without coordinates. Any geocoding
    	// result still in flight then fails its coordinate check in updateLocationInfo and is
    	// discarded.
    	currentLatitude = 0;
    	currentLongitude = 0;
    	
    	locationText.setText("📍 " + currentLocationName);
    	locationText.setVisibility(android.view.View.VISIBLE);
    	
    	Toast.makeText(this, "位置已设置", Toast.LENGTH_SHORT).show();
    	Log.d(TAG, "手动设置位置: " + location);
    	}
    	});
    	builder.setNegativeButton("取消", null);
    	builder.show();
    	}
    
    private void loadDiaryData() {//加载日记数据
        // -1 means no id was passed, which starts a new entry.
        int diaryId = getIntent().getIntExtra("diary_id", -1);
        
        if (diaryId != -1) {
            // 编辑现有日记
            new Thread(() -> {
                // Reads on a worker thread. Until this finishes currentDiary is null, and
                // saveDiary refuses to save.
                currentDiary = database.diaryDao().getDiaryById(diaryId);
                runOnUiThread(() -> {
                    // An id with no matching row gives a fresh entry instead of an error.
                    if (currentDiary != null) {
                        titleInput.setText(currentDiary.getTitle());
                        contentInput.setText(currentDiary.getContent());
                        
                        // 设置状态
                        if (currentDiary.getMood() != null) {
                            // A saved mood that is not in the array leaves the spinner on its
                            // first item.
                            for (int i = 0; i < moods.length; i++) {
                                if (moods[i].equals(currentDiary.getMood())) {
                                    moodSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                        
                        // 设置天气
                        if (currentDiary.getWeather() != null) {
                            for (int i = 0; i < weathers.length; i++) {
                                if (weathers[i].equals(currentDiary.getWeather())) {
                                    weatherSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                        
                        // 设置位置
                        if (currentDiary.getLocationName() != null && !currentDiary.getLocationName().isEmpty()) {
                            locationText.setText("📍 " + currentDiary.getLocationName());
                            locationText.setVisibility(android.view.View.VISIBLE);
                            // Coordinates are restored only when a name exists; an entry with no
                            // name keeps the 0 defaults.
                            currentLatitude = currentDiary.getLatitude();
                            currentLongitude = currentDiary.getLongitude();
                            currentLocationName = currentDiary.getLocationName();
                        }
                        
                        // 加载图片
                        if (currentDiary.getImages() != null && !currentDiary.getImages().isEmpty()) {
                            // 使用逗号分割图片路径（因为保存时用的是逗号）
                            String[] paths = currentDiary.getImages().split(",");
                            // Each piece is trimmed, and empty pieces, such as those produced by a
                            // trailing comma, are skipped.
                            for (String path : paths) {
                                path = path.trim();
                                if (!path.isEmpty()) {
                                    imagePaths.add(path);
                                }
                            }
                            imageAdapter.notifyDataSetChanged();
                            updateImagesVisibility();
                            
                            // 在内容中显示图片
                            displayImagesInContent();
                            
                            Log.d(TAG, "共加载 " + imagePaths.size() + " 张图片");
                        }
                        
                        // Shows the recorded-audio notice only when the flag is set and a path is
                        // present.
                        if (currentDiary.isHasAudio() && currentDiary.getAudioPath() != null) {
                            audioStatus.setText("✓ 已录制音频");
                            audioStatus.setVisibility(android.view.View.VISIBLE);
                        }
                    } else {
                        currentDiary = new DiaryEntry();
                        currentDiary.setDate(System.currentTimeMillis());
                    }
                });
            }).start();
        } else {
            // 新建日记
            currentDiary = new DiaryEntry();
            currentDiary.setDate(System.currentTimeMillis());
        }
    }
    
    private void updateImagesVisibility() {//判断图片展示区域是否显示
        if (imagePaths.isEmpty()) {
            imagesRecyclerView.setVisibility(android.view.View.GONE);
        } else {
            imagesRecyclerView.setVisibility(android.view.View.VISIBLE);
        }
    }
    
    /**
     * Spans are sorted by start offset so that position counts images in text order. For example,
     * spans at offsets 40, 5 and 20 become 5, 20, 40, and position 1 picks the one at 20. The
     * characters under the span are deleted too: a single space for a newly inserted picture, or
     * the four-character marker for a loaded one. An out-of-range position, such as a path with no
     * drawn image, leaves the text unchanged.
     */
    private void removeImageSpanAt(int position) {
        android.text.Editable editable = contentInput.getText();
        ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);
        java.util.Arrays.sort(spans, (a, b) -> editable.getSpanStart(a) - editable.getSpanStart(b));
        if (position >= 0 && position < spans.length) {
            int start = editable.getSpanStart(spans[position]);
            int end = editable.getSpanEnd(spans[position]);
            editable.removeSpan(spans[position]);
            editable.delete(start, end);
        }
    }
    
    private void getLocation() {//获取当前位置
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for permission and returns; the result arrives in onRequestPermissionsResult,
            // which calls fetchLocation on a grant.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
            return;
        }
        fetchLocation();
    }
    
    private void fetchLocation() {//获取当前位置
        // Checked again because this is also reached from the permission callback, and the calls
        // below need the grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
        		!= PackageManager.PERMISSION_GRANTED) {
        	return;
        }
        
        try {
        	Log.d(TAG, "开始获取位置...");
        	
        	// 先尝试获取最后已知位置（快速）
        	android.location.Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    		if (lastLocation == null) {
    		Log.d(TAG, "GPS位置为空，尝试网络定位");
    		lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    		}
    		
    		if (lastLocation != null) {
    		// 有缓存位置，直接使用
    		Log.d(TAG, "获取到位置: lat=" + lastLocation.getLatitude() + ", lon=" + lastLocation.getLongitude());
    		updateLocationInfo(lastLocation);
    		} else {
    		// 没有缓存位置，请求新的位置更新
    		Log.d(TAG, "getLastKnownLocation 返回 null，尝试请求位置更新");
    		// Reached only when both caches are empty.
    		requestSingleLocationUpdate();
    		}
        } catch (SecurityException e) {
        	Log.e(TAG, "位置权限异常", e);
        	Toast.makeText(this, "位置权限被拒绝", Toast.LENGTH_SHORT).show();
    		}
    		}
    		/**
    		 * 请求单次位置更新（当缓存位置为null时使用）
    		 */
    private void requestSingleLocationUpdate() {//请求单次地理位置更新
        	// Asks each enabled provider for one fix, using the same listener. The first accurate
        	// fix cancels the timeout; a later fix from the other provider runs the listener again
        	// and replaces the location.
        	try {
        	// 检查 GPS 是否开启
        	boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    		
    		Log.d(TAG, "GPS启用: " + gpsEnabled + ", 网络定位启用: " + networkEnabled);
    		
    		// With both providers off it opens the system location settings and stops, with no
    		// dialog or timeout.
    		if (!gpsEnabled && !networkEnabled) {
    		Toast.makeText(this, "请开启定位服务", Toast.LENGTH_LONG).show();
    		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    		return;
    		}
    		
    		// 显示加载提示
    		showLocationLoadingDialog();
    		
    		// 设置超时时间（15秒）
    		locationReceived = false;
    		// The flag is reset before each request so a fix from an earlier request cannot
    		// silence this timeout.
    		locationTimeoutRunnable = () -> {
    			if (!locationReceived) {
    			Log.w(TAG, "位置获取超时");
    			runOnUiThread(() -> {
    			dismissLocationLoadingDialog();
    				Toast.makeText(this, "位置获取超时，请尝试：\n1. 到室外开阔地\n2. 开启WiFi提高精度\n3. 稍后重试", Toast.LENGTH_LONG).show();
    			});
    		}
    		};
    		// After 15000 ms the runnable only reports and closes the dialog; the provider
    		// requests stay pending.
    		locationHandler.postDelayed(locationTimeoutRunnable, 15000);
    		
    		// 先请求网络定位
    		if (networkEnabled) {
    		Log.d(TAG, "使用网络定位请求位置更新");
    		// Callbacks are delivered on the main looper, so the listener touches views directly.
    		locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, getMainLooper());
    		}
    		
    		// 如果 GPS 也开启，同时请求
    		if (gpsEnabled) {
    		Log.d(TAG, "同时请求GPS定位");
    		locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, getMainLooper());
    		}
    		
    		} catch (SecurityException e) {
    		Log.e(TAG, "请求位置更新失败", e);
    		dismissLocationLoadingDialog();
    		Toast.makeText(this, "位置权限被拒绝", Toast.LENGTH_SHORT).show();
    		}
    		}
    		
    		/**
    		 * Shared by both providers and removed in onDestroy.
    		 */
    		private LocationListener locationListener = new LocationListener() {//地理位置信息监听器
    		@Override
    		public void onLocationChanged(android.location.Location location) {
    		if (location == null) {
    		Log.w(TAG, "收到空位置信息");
    		return;
    		}
    		
    		// 检查精度，太差的位置可以忽略
    		if (location.getAccuracy() > 1000) { // 精度大于 1000 米
    		Log.w(TAG, "位置精度太差: " + location.getAccuracy() + "米，忽略");
    		return;
    		}
    		
    		Log.d(TAG, "位置更新: lat=" + location.getLatitude() + ", lon=" + location.getLongitude() + ", 精度=" + location.getAccuracy() + "米");
    		
    		// Marks the request as satisfied, which the timeout runnable checks.
    		locationReceived = true;
    		
    		// 取消超时
    		if (locationTimeoutRunnable != null) {
    		locationHandler.removeCallbacks(locationTimeoutRunnable);
    		}
    		
    		dismissLocationLoadingDialog();
    		updateLocationInfo(location);
    		runOnUiThread(() -> Toast.makeText(DiaryEditActivity.this, "位置获取成功", Toast.LENGTH_SHORT).show());
    		}
    		@Override
    		public void onStatusChanged(String provider, int status, Bundle extras) {
    		Log.d(TAG, "位置状态变化: " + provider + ", status=" + status);
    		}
    		@Override
    		public void onProviderEnabled(String provider) {
    		Log.d(TAG, "位置提供者启用: " + provider);
    		}
    		@Override
    		public void onProviderDisabled(String provider) {
    		Log.d(TAG, "位置提供者禁用: " + provider);
    		}
    		};
    		
    		/**
    		 * 更新位置信息到界面
    		 */
    	private void updateLocationInfo(android.location.Location location) {//逆向地理编码操作，即获取到地理位置之后，将其中的地理位置
    		// 在页面中，转换为用户可读取的文本信息
    		currentLatitude = location.getLatitude();
    		currentLongitude = location.getLongitude();
    		
    		Log.d(TAG, "解析地址: lat=" + currentLatitude + ", lon=" + currentLongitude);
    		
    		// Copies are taken so the worker and the later staleness check see this fix's values,
    		// not fields changed in the meantime.
    		final double latitude = currentLatitude;
    		final double longitude = currentLongitude;
    		// The lookup may block on the network, so it runs off the main thread and the result is
    		// applied on the UI thread, unless a newer fix or a typed place has replaced this one.
    		new Thread(() -> {
    		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
    		String name;
    		try {//下面这段是通过经纬度信息获取其中的地理位置信息的这样一个逆向地理编码的操作
    		// Asks for at most one address; its first address line becomes the name.
    		List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
    		if (addresses != null && !addresses.isEmpty()) {
    		name = addresses.get(0).getAddressLine(0);
    		Log.d(TAG, "地址解析成功: " + name);
    		} else {
    		Log.w(TAG, "地址解析结果为空");
    		// The fallback name is the coordinates with six decimals in the default locale's
    		// format. For example, 39.9042 and 116.4074 give "39.904200, 116.407400".
    		name = String.format(Locale.getDefault(), "%.6f, %.6f", latitude, longitude);
    		}
    		} catch (IOException e) {
    		Log.e(TAG, "地址解析失败", e);
    		name = String.format(Locale.getDefault(), "%.6f, %.6f", latitude, longitude);
    		}
    		final String locationName = name;
    		runOnUiThread(() -> {
    		// Exact comparison with the fields. A newer fix, or a typed place (which sets both to
    		// 0), makes this result stale and it is dropped; for example, a lookup for 31.2, 121.5
    		// no longer matches 0, 0.
    		if (currentLatitude != latitude || currentLongitude != longitude) return;
    		currentLocationName = locationName;
    		locationText.setText("📍 " + currentLocationName);
    		locationText.setVisibility(android.view.View.VISIBLE);
    		});
    		}).start();
    		}
    		
    		/**
    		 * 显示位置获取加载提示
    		 */
    		private void showLocationLoadingDialog() {//位置更新等待/加载成功
    		// The dialog is created once and reused. Posting through runOnUiThread lets this be
    		// called from any thread.
    		runOnUiThread(() -> {
    		if (locationProgressDialog == null) {
    		locationProgressDialog = new ProgressDialog(this);
    		locationProgressDialog.setMessage("正在获取位置信息...");
    		locationProgressDialog.setCancelable(false);
    		locationProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		}
    		if (!locationProgressDialog.isShowing()) {
    		locationProgressDialog.show();
    		}
    		});
    		}
    		
    		/**
    		 * 隐藏位置获取加载提示
    		 */
    		private void dismissLocationLoadingDialog() {//位置更新等待/加载失败，关闭加载对话框
    		runOnUiThread(() -> {
    		// Checks that the dialog exists and is showing before dismissing, so an early or
    		// repeated call does nothing.
    		if (locationProgressDialog != null && locationProgressDialog.isShowing()) {
    		locationProgressDialog.dismiss();
    		}
    		});
    		}
    
    private void displayImagesInContent() {//查看某条上的照片详细内容，以展开图片的形式显示
        // Pairs the i-th "[图片]" marker in the text with the i-th image path and draws that picture
        // over the marker, leaving the marker characters under the span. Extra markers stay as
        // plain text and extra paths get no inline image; for example, 3 markers and 2 paths draw
        // two images.
        if (imagePaths.isEmpty()) return;

        // A snapshot of the text taken on the UI thread; offsets found in it are applied to the
        // live text later.
        final String[] currentContent = {contentInput.getText().toString()};

        new Thread(() -> {
            try {
                List<int[]> markerPositions = new ArrayList<>();
                String content = currentContent[0];
                int index = 0;
                
                // 查找所有[图片]标记的位置
                while ((index = content.indexOf("[图片]", index)) != -1) {
                    // The marker is four characters long, so each span covers index up to index +
                    // 4, and the search resumes after it so markers never overlap.
                    markerPositions.add(new int[]{index, index + 4});
                    index += 4;
                }
                
                Log.d(TAG, "找到 " + markerPositions.size() + " 个[图片]标记，准备加载 " + imagePaths.size() + " 张图片");
                
                // 加载每张图片并插入
                for (int i = 0; i < markerPositions.size() && i < imagePaths.size(); i++) {
                    int[] pos = markerPositions.get(i);
                    String imagePath = imagePaths.get(i);
                    
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap != null) {
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        // The target width is 80% of the screen, with height scaled to match. For
                        // example, a 1080 px screen gives 864; for a 2000×1500 bitmap the ratio is
                        // 0.432 and the height 648.
                        int targetWidth = (int)(screenWidth * 0.8);
                        float ratio = (float)targetWidth / bitmap.getWidth();
                        int targetHeight = (int)(bitmap.getHeight() * ratio);
                        
                        // Height is capped at 400 px and width rescaled to keep the aspect ratio.
                        // Continuing the example, the ratio becomes 0.2667 and the result is
                        // 533×400.
                        if (targetHeight > 400) {
                            ratio = 400f / bitmap.getHeight();
                            targetWidth = (int)(bitmap.getWidth() * ratio);
                            targetHeight = 400;
                        }
                        
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                        
                        final int start = pos[0];
                        final int end = pos[1];
                        final Bitmap finalBitmap = scaledBitmap;
                        final int displayIndex = i;
                        
                        runOnUiThread(() -> {
                            try {
                                ImageSpan imageSpan = new ImageSpan(DiaryEditActivity.this, finalBitmap, ImageSpan.ALIGN_BASELINE);
                                // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge stays
                                // outside the image.
                                contentInput.getText().setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Log.d(TAG, "图片 " + (displayIndex + 1) + " 已显示: " + new File(imagePath).getName());
                            } catch (Exception e) {
                                Log.e(TAG, "设置图片 " + (displayIndex + 1) + " 失败", e);
                            }
                        });
                        
                        // The full-size bitmap is freed once the scaled copy exists.
                        // createScaledBitmap returns the same object when no resize is needed, and
                        // this check guards that case.
                        if (bitmap != scaledBitmap) bitmap.recycle();
                    }
                }
                
                Log.d(TAG, "所有图片加载完成");
                
            } catch (Exception e) {
                Log.e(TAG, "加载图片过程出错", e);
            }
        }).start();
    }

    private void insertImageAtCursor(String imagePath) {
        // The path is added at once on the calling thread, so list order matches pick order even
        // though decoding happens later.
        imagePaths.add(imagePath);
        imageAdapter.notifyDataSetChanged();
        updateImagesVisibility();
        
        // Images are decoded one at a time, so they reach the text in the same order as imagePaths.
        imageExecutor.execute(() -> {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int targetWidth = (int)(screenWidth * 0.8);
                    float ratio = (float)targetWidth / bitmap.getWidth();
                    int targetHeight = (int)(bitmap.getHeight() * ratio);
                    
                    if (targetHeight > 400) {
                        ratio = 400f / bitmap.getHeight();
                        targetWidth = (int)(bitmap.getWidth() * ratio);
                        targetHeight = 400;
                    }
                    
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                    
                    runOnUiThread(() -> {
                        try {
                            // The cursor is read when the image is ready, not when it was picked;
                            // with no selection the image is appended at the end.
                            int cursorPosition = contentInput.getSelectionStart();
                            if (cursorPosition < 0) {
                                cursorPosition = contentInput.getText().length();
                            }
                            final int insertPos = cursorPosition;
                            // Trace for cursor 10: a newline at 10, a space at 11 carrying the
                            // image over 11 to 12, a newline at 12, and the cursor moved to 13.
                            // The image sits on its own line over one space, which saveDiary later
                            // turns into a marker.
                            contentInput.getText().insert(insertPos, "\n");
                            
                            ImageSpan imageSpan = new ImageSpan(DiaryEditActivity.this, scaledBitmap, ImageSpan.ALIGN_BASELINE);
                            contentInput.getText().insert(insertPos + 1, " ");
                            contentInput.getText().setSpan(imageSpan, insertPos + 1, insertPos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            contentInput.getText().insert(insertPos + 2, "\n");
                            // The cursor is placed after the image so the next one follows it.
                            contentInput.setSelection(insertPos + 3);
                            
                            Log.d(TAG, "图片已插入: " + new File(imagePath).getName());
                        } catch (Exception e) {
                            Log.e(TAG, "插入图片失败", e);
                        }
                    });
                    
                    if (bitmap != scaledBitmap) bitmap.recycle();
                }
            } catch (Exception e) {
                Log.e(TAG, "加载图片失败", e);
            }
        });
        
        // Shown right away, before decoding has finished.
        Toast.makeText(this, "图片已插入", Toast.LENGTH_SHORT).show();
    }
    
    private void pickImage() {
        // Opens a chooser for any image type that allows several items and only openable content.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_IMAGE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_IMAGE_PICK && resultCode == RESULT_OK) {
            if (data != null) {
                // ClipData is filled when several items are picked; a single pick may come only
                // through getData.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    Log.d(TAG, "选择了 " + count + " 张图片");
                    for (int i = 0; i < count; i++) {
                        Uri imageUri = data.getClipData().getItemAt(i).getUri();
                        if (imageUri != null) {
                            try {
                                // The loop index goes into the file name so copies made within the
                                // same second get distinct names.
                                String imagePath = copyImageToPrivateStorage(imageUri, i);
                                if (imagePath != null) {
                                    insertImageAtCursor(imagePath);
                                    Log.d(TAG, "图片 " + (i + 1) + " 已保存至: " + imagePath);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "保存图片 " + (i + 1) + " 失败", e);
                            }
                        }
                    }
                    // Reports the number of items picked, including any that failed to copy.
                    Toast.makeText(this, "已插入 " + count + " 张图片", Toast.LENGTH_SHORT).show();
                } else if (data.getData() != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        try {
                            String imagePath = copyImageToPrivateStorage(imageUri);
                            if (imagePath != null) {
                                insertImageAtCursor(imagePath);
                                Toast.makeText(this, "图片已插入", Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "图片已保存至: " + imagePath);
                            } else {
                                Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "保存图片失败", e);
                            Toast.makeText(this, "图片保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
    
    private String copyImageToPrivateStorage(Uri uri) {
        // A single pick adds no index to the file name.
        return copyImageToPrivateStorage(uri, null);
    }
    
    private String copyImageToPrivateStorage(Uri uri, Integer index) {
        // Copies the content at uri into diary_images under the app's external pictures folder and
        // returns the copy's absolute path. It returns null when the stream cannot be opened or
        // any step throws. Names use a second-resolution timestamp plus the optional index, such
        // as IMG_<time>_2.jpg. On a clash a counter is appended, _1 then _2, until a free name is
        // found.
        try {
            File picturesDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "diary_images");
            if (!picturesDir.exists()) picturesDir.mkdirs();
            
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = index != null ? "IMG_" + timeStamp + "_" + index + ".jpg" : "IMG_" + timeStamp + ".jpg";
            File destFile = new File(picturesDir, fileName);
            
            int count = 1;
            while (destFile.exists()) {
                fileName = index != null ? "IMG_" + timeStamp + "_" + index + "_" + count + ".jpg" : "IMG_" + timeStamp + "_" + count + ".jpg";
                destFile = new File(picturesDir, fileName);
                count++;
            }
            
            // try-with-resources closes both streams, even when a read or write fails.
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            if (inputStream == null) return null;
            try (FileOutputStream outputStream = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[4096];
            int length;
            // Copies in 4096-byte chunks until read returns -1.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            }
            }
            
            Log.d(TAG, "图片已复制: " + destFile.getAbsolutePath());
            return destFile.getAbsolutePath();
            
        } catch (Exception e) {
            Log.e(TAG, "复制图片失败", e);
            return null;
        }
    }
    
    /**
     * 保存日记
     */
    private void saveDiary() {
        // Builds the text to store from the editor. Plain text is copied, each image span becomes
        // a marker line, and newlines or spaces directly after an image are skipped.
        String title = titleInput.getText().toString().trim();
        
        // 只提取用户输入的文字，忽略 ImageSpan
        StringBuilder contentBuilder = new StringBuilder();
        android.text.Editable editable = contentInput.getText();
        
        if (editable instanceof android.text.Spanned) {
            android.text.Spanned spanned = (android.text.Spanned) editable;
            ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            
            int lastEnd = 0;
            // Trace for "ab\n \n" with a picked image over the space at 3 to 4: "ab\n" is copied,
            // "\n[图片]\n" is appended, and the newline at 4 is skipped. After trimming the result
            // is "ab\n\n[图片]".
            for (ImageSpan span : imageSpans) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                
                // 添加图片标记（只有标记，不保存 ImageSpan）
                if (start > lastEnd) {
                    contentBuilder.append(spanned.subSequence(lastEnd, start));
                }
                // Each image span is replaced by the marker "[图片]" on its own line, the same text
                // that displayImagesInContent searches for when the diary is opened again. Changing
                // the marker on one side breaks the pairing on the other. A marker loaded from the
                // saved text gets no second leading "\n", so saving again does not add a blank line.
                boolean loadedMarker = "[图片]".contentEquals(spanned.subSequence(start, end));
                boolean endsWithNewline = contentBuilder.length() > 0
                        && contentBuilder.charAt(contentBuilder.length() - 1) == '\n';
                contentBuilder.append(loadedMarker && endsWithNewline ? "[图片]\n" : "\n[图片]\n");
                
                lastEnd = end;
                // 跳过图片后的空行
                while (lastEnd < spanned.length() && 
                       (spanned.charAt(lastEnd) == '\n' || spanned.charAt(lastEnd) == ' ')) {
                    // Skipping these keeps the newline written after the marker from doubling the
                    // one that followed the image in the editor.
                    lastEnd++;
                }
            }
            
            // 添加剩余的文字
            if (lastEnd < spanned.length()) {
                contentBuilder.append(spanned.subSequence(lastEnd, spanned.length()));
            }
        } else {
            // Without a Spanned editable the text is copied unchanged.
            contentBuilder.append(editable);
        }
        
        // Trimming drops the leading newline of a marker at the very start and the trailing one of
        // a marker at the very end.
        String content = contentBuilder.toString().trim();
        Log.d(TAG, "保存时的内容: [" + content + "]");
        Log.d(TAG, "内容长度: " + content.length());
        
        boolean hasTitle = !title.isEmpty();
        boolean hasContent = !content.isEmpty();
        boolean hasImages = !imagePaths.isEmpty();
        boolean hasMood = moodSpinner.getSelectedItemPosition() != 0;
        boolean hasWeather = weatherSpinner.getSelectedItemPosition() != 0;
        boolean hasLocation = currentLocationName != null && !currentLocationName.isEmpty();
        
        // At least one of title, content, images or location is required; mood and weather do not
        // count here.
        if (!hasTitle && !hasContent && !hasImages && !hasLocation) {
            Toast.makeText(this, "请至少添加标题、内容、图片或位置", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // currentDiary is null only while an existing entry is still loading.
        if (currentDiary == null) {
            Toast.makeText(this, "日记尚未加载完成，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        currentDiary.setTitle(title);
        currentDiary.setContent(content);
        // Mood and weather are always written, so a new entry gets the first item of each array
        // unless the user changes it.
        currentDiary.setMood(moods[moodSpinner.getSelectedItemPosition()]);
        currentDiary.setWeather(weathers[weatherSpinner.getSelectedItemPosition()]);
        currentDiary.setLatitude(currentLatitude);
        currentDiary.setLongitude(currentLongitude);
        currentDiary.setLocationName(currentLocationName);
        
        // 保存图片路径（逗号分隔）
        if (!imagePaths.isEmpty()) {
            // Paths are joined with commas in list order, the format loadDiaryData splits; with no
            // images an empty string is stored.
            StringBuilder pathsBuilder = new StringBuilder();
            for (int i = 0; i < imagePaths.size(); i++) {
                if (i > 0) pathsBuilder.append(",");
                pathsBuilder.append(imagePaths.get(i));
            }
            currentDiary.setImages(pathsBuilder.toString());
            Log.d(TAG, "保存图片路径: " + pathsBuilder.toString() + ", 共 " + imagePaths.size() + " 张");
        } else {
            currentDiary.setImages("");
            Log.d(TAG, "没有图片路径");
        }
        
        new Thread(() -> {
            // Id 0 is treated as not yet stored. The row id returned by the insert is cast to int
            // and kept on the entry.
            if (currentDiary.getId() == 0) {
                currentDiary.setId((int) database.diaryDao().insert(currentDiary));
            } else {
                database.diaryDao().update(currentDiary);
            }
            
            // 自动备份单个日记
            DiaryAutoBackup.backupSingleDiary(this, currentDiary);
            
            runOnUiThread(() -> {
                Toast.makeText(this, "保存成功\n已自动备份到: Documents/慢的你/日记备份", Toast.LENGTH_LONG).show();
                // The screen closes only after the write and the backup have both run.
                finish();
            });
        }).start();
    }
    
    /**
     * 显示录音对话框
     */
    private void showRecordingDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for permission and returns; a grant re-enters this method from
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_AUDIO);
            return;
        }
        
        // 创建录音对话框
        android.view.LayoutInflater inflater = getLayoutInflater();
        android.view.View dialogView = inflater.inflate(R.layout.dialog_recording, null);
        
        TextView recordingTime = dialogView.findViewById(R.id.recording_time);
        android.widget.ImageButton startButton = dialogView.findViewById(R.id.start_recording_button);
        android.widget.ImageButton stopButton = dialogView.findViewById(R.id.stop_recording_button);
        android.widget.ImageButton cancelButton = dialogView.findViewById(R.id.cancel_recording_button);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Not cancelable, so back presses and outside taps cannot close it while the recorder
        // runs; only its buttons close it.
        builder.setCancelable(false);
        recordingDialog = builder.create();
        recordingDialog.show();
        
        startButton.setOnClickListener(v -> {
            if (!isRecording) {
                startRecording();
                // startRecording leaves isRecording false on failure, so the buttons and the timer
                // stay as they were.
                if (!isRecording) return;
                startButton.setVisibility(android.view.View.GONE);
                stopButton.setVisibility(android.view.View.VISIBLE);
                updateRecordingTime(recordingTime);
            }
        });
        
        stopButton.setOnClickListener(v -> {
            if (isRecording) {
                // stopRecording runs first because it nulls audioFilePath when stop fails, and
                // insertAudioToContent then adds nothing.
                stopRecording();
                recordingDialog.dismiss();
                insertAudioToContent();
            }
        });
        
        cancelButton.setOnClickListener(v -> {
            // Cancelling while recording stops and deletes the clip; cancelling before starting
            // just closes the dialog.
            if (isRecording) {
                stopRecording();
                if (audioFilePath != null) {
                    File file = new File(audioFilePath);
                    if (file.exists()) file.delete();
                }
            }
            recordingDialog.dismiss();
        });
    }
    
    /**
     * 开始录音
     */
    private void startRecording() {
        try {
            // createTempFile adds a unique number between this prefix and the .m4a suffix, so two
            // recordings in the same second do not clash.
            String fileName = "AUDIO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", 
                    Locale.getDefault()).format(new Date()) + "_";
            File musicDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            // Falls back to the internal files directory when external storage is not available.
            File audioFile = File.createTempFile(fileName, ".m4a", 
                    musicDir != null ? musicDir : getFilesDir());
            audioFilePath = audioFile.getAbsolutePath();
            
            mediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, encoder and its settings,
            // output file, prepare, start. The settings give 128 kbps AAC at 44100 Hz in an MPEG-4
            // container.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setOutputFile(audioFilePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            
            isRecording = true;
            recordingStartTime = System.currentTimeMillis();
            Log.d(TAG, "开始录音: " + audioFilePath);
            
        } catch (IOException e) {
            // Only IOException is caught here. The recorder is released and nulled so the next
            // attempt starts fresh.
            Log.e(TAG, "录音失败", e);
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            Toast.makeText(this, "录音失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 停止录音
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws when no valid data was recorded, for example on a very
                // short clip.
                mediaRecorder.stop();
                Log.d(TAG, "录音完成: " + audioFilePath);
            } catch (Exception e) {
                Log.e(TAG, "停止录音失败", e);
                // The file holds no usable audio, so it is removed and no tag is inserted for it.
                if (audioFilePath != null) {
                    new File(audioFilePath).delete();
                    audioFilePath = null;
                }
            } finally {
                // Release and reset run whether stop succeeded or not. Clearing isRecording also
                // ends the timer loop in updateRecordingTime.
                mediaRecorder.release();
                mediaRecorder = null;
                isRecording = false;
            }
        }
    }
    
    /**
     * 更新录音时间
     */
    private void updateRecordingTime(TextView timeText) {
        // The Handler is created on the UI thread that calls this, and the runnable re-posts
        // itself every second while isRecording holds.
        Handler handler = new Handler();
        long[] time = {0};
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    // For example, 125400 ms elapsed gives 125 s, which is shown as 02:05.
                    time[0] = System.currentTimeMillis() - recordingStartTime;
                    int seconds = (int) (time[0] / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }
    
    /**
     * 将音频添加到内容中显示
     */
    private void insertAudioToContent() {
    	// Runs only for a recording that stopped cleanly. The path is kept on currentDiary in
    	// memory and reaches the database only when saveDiary runs.
    	if (audioFilePath != null && !audioFilePath.isEmpty()) {
    	// The latest recording's path is added to the comma-separated list of the entry's clips,
    	// and the entry is marked as having audio.
    	String audioPaths = currentDiary.getAudioPath();
    	currentDiary.setAudioPath(audioPaths == null || audioPaths.isEmpty() ? audioFilePath : audioPaths + "," + audioFilePath);
    	currentDiary.setHasAudio(true);
    	
    	audioStatus.setText("✓ 已录制 " + getAudioCount(currentDiary.getAudioPath()) + " 段音频");
    	audioStatus.setVisibility(android.view.View.VISIBLE);
    	
    	// 在内容中插入音频标记
    	int cursorPosition = contentInput.getSelectionStart();
    	if (cursorPosition < 0) cursorPosition = contentInput.getText().length();
    	
    	// The path was appended above, so its index is its 1-based place in the list; with two
    	// earlier clips the new tag is "[音频3]". No span is added, so the tag stays plain text.
    	String audioTag = "\n[音频" + (getAudioIndex(audioFilePath)) + "]\n";
    	contentInput.getText().insert(cursorPosition, audioTag);
    	
    	Toast.makeText(this, "录音已保存", Toast.LENGTH_SHORT).show();
    	}
    	}
    
    private int getAudioCount(String audioPaths) {
    	// Counts the comma-separated entries, giving 0 for null or empty input.
    	if (audioPaths == null || audioPaths.isEmpty()) return 0;
    	return audioPaths.split(",").length;
    	}
    	
    	private int getAudioIndex(String audioPath) {
    	// Returns the 1-based position of audioPath in the entry's list, comparing trimmed
    	// entries. An empty list gives 1, and a path that is not found gives the list length.
    	if (currentDiary.getAudioPath() == null || currentDiary.getAudioPath().isEmpty()) {
    	return 1;
    	}
    	String[] paths = currentDiary.getAudioPath().split(",");
    	for (int i = 0; i < paths.length; i++) {
    	if (paths[i].trim().equals(audioPath)) {
    	return i + 1;
    	}
    	}
    	return paths.length;
    	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks but lets queued decodes finish.
        imageExecutor.shutdown();
        // A recorder still running is stopped and released so the microphone is freed.
        if (isRecording && mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                Log.e(TAG, "清理录音资源失败", e);
            } finally {
                mediaRecorder.release();
            }
        }
        
        // 清理位置监听
        try {
            // Drops any pending single-update requests so the listener is not called after the
            // screen is gone.
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            Log.e(TAG, "移除位置监听失败", e);
        }
        
        if (locationTimeoutRunnable != null) {
            // Removes a pending timeout so its toast does not appear after the screen closes.
            locationHandler.removeCallbacks(locationTimeoutRunnable);
        }
        dismissLocationLoadingDialog();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == PERMISSION_LOCATION) {
            // Each request asks for one permission, so only the first result is checked; a grant
            // resumes the action that asked for it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                Toast.makeText(this, "需要位置权限才能获取位置", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showRecordingDialog();
            } else {
                Toast.makeText(this, "需要录音权限才能录音", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
