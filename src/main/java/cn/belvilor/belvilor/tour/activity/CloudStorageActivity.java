/*
 * Lets the user enter a server address, username and password, checks them against a WebDAV server
 * on a background task, and then copies the files listed at the server root into the app's
 * external sync folder. onCreate wires the views and listeners, then autoLogin replays credentials
 * saved by an earlier successful connection through the same connectToServer path a button tap
 * uses. On success, ConnectTask saves the credentials, sets isConnected and swaps the connect
 * button for disconnect and sync. SyncTask relies on that state and writes each file through
 * downloadFile once isInsideDirectory accepts its name. disconnectFromServer undoes that state and
 * wipes the saved credentials.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.utils.WebDavClient;

import com.github.sardine.DavResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudStorageActivity extends AppCompatActivity {
    private static final String TAG = "CloudStorageActivity";
    private static final String PREFS_NAME = "CloudStoragePrefs";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private EditText serverUrlEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button connectButton;
    private Button disconnectButton;
    private LinearLayout connectionStatusLayout;
    private TextView connectionStatusText;
    private Button syncButton;
    private ImageButton togglePasswordVisibilityButton;
    /**
     * Holds the server URL, username and password under the three KEY_ constants; written only
     * after a successful ConnectTask, read by autoLogin and cleared by disconnectFromServer.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Replaced on every ConnectTask run, even one whose connection test fails, and read by
     * SyncTask through listResources and downloadFile; null until the first connect attempt and
     * again after disconnecting.
     */
    private WebDavClient webDavClient;
    /**
     * The only gate syncWithCloud checks; it becomes true only in ConnectTask.onPostExecute after
     * a successful test.
     */
    private boolean isConnected = false;
    /**
     * Starts as the launcher's service_type and at first only picks the address hint; a successful
     * connection overwrites it from the URL, so from then on it reflects the address, not the list
     * item chosen.
     */
    private String currentServerType = ""; // 服务器类型
    private boolean isPasswordVisible = false; // 密码是否可见

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage);

        try {
            // Must be assigned before autoLogin below reads it.
            sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            // 获取传入的服务类型
            Intent intent = getIntent();
            // Only the extra's presence is checked. A present but null value leaves null here,
            // which setServerUrlHint tolerates because equals is called on the literals.
            if (intent.hasExtra("service_type")) {
                currentServerType = intent.getStringExtra("service_type");
            }

            // initViews must come first, because the listener setup, hint and auto-login below all
            // dereference the view fields it fills.
            initViews();
            setupClickListeners();
            // The permission request is asynchronous; the steps below continue without waiting for
            // the answer delivered to onRequestPermissionsResult.
            checkPermissions();

            // 根据服务类型设置服务器地址提示
            setServerUrlHint();

            // 自动登录功能
            autoLogin();
        } catch (Exception e) {
            // A failure in any step above skips the remaining ones, so a missing view also skips
            // auto-login; the activity stays open with only a toast.
            android.util.Log.e(TAG, "Error in onCreate: ", e);
            android.widget.Toast.makeText(this, "初始化失败: " + e.getMessage(), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    // 根据服务类型设置服务器地址输入框的提示
    private void setServerUrlHint() {
        try {
            // Any type other than these two leaves the hint the layout declares.
            if ("NextCloud".equals(currentServerType)) {
                serverUrlEditText.setHint("例如: https://your-nextcloud.com");
            } else if ("WebDAV".equals(currentServerType)) {
                serverUrlEditText.setHint("例如: https://your-webdav-server.com/webdav");
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in setServerUrlHint: ", e);
        }
    }

    private void initViews() {
        serverUrlEditText = findViewById(R.id.server_url);
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        togglePasswordVisibilityButton = findViewById(R.id.toggle_password_visibility);
        connectButton = findViewById(R.id.connect_button);
        disconnectButton = findViewById(R.id.disconnect_button);
        connectionStatusLayout = findViewById(R.id.connection_status_layout);
        connectionStatusText = findViewById(R.id.connection_status_text);
        syncButton = findViewById(R.id.sync_button);

        // 初始状态隐藏断开连接按钮和同步按钮
        disconnectButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        connectionStatusLayout.setVisibility(View.GONE);
    }

    private void setupClickListeners() {
        connectButton.setOnClickListener(v -> connectToServer());
        disconnectButton.setOnClickListener(v -> disconnectFromServer());
        syncButton.setOnClickListener(v -> syncWithCloud());
        togglePasswordVisibilityButton.setOnClickListener(v -> togglePasswordVisibility());
    }

    private void togglePasswordVisibility() {
        try {
            // isPasswordVisible mirrors the current input type; each branch flips it together with
            // the icon, so ic_visibility shows while the text is readable.
            if (isPasswordVisible) {
                // 当前是可见的，切换为不可见
                passwordEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                togglePasswordVisibilityButton.setImageResource(R.drawable.ic_visibility_off);
                isPasswordVisible = false;
            } else {
                // 当前是不可见的，切换为可见
                passwordEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                togglePasswordVisibilityButton.setImageResource(R.drawable.ic_visibility);
                isPasswordVisible = true;
            }
            // 将文本光标移到末尾
            passwordEditText.setSelection(passwordEditText.getText().length());
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in togglePasswordVisibility: ", e);
        }
    }

    private void connectToServer() {
        try {
            // All three inputs are trimmed, so a password with leading or trailing spaces is sent,
            // and later saved, without them.
            String serverUrl = serverUrlEditText.getText().toString().trim();
            String username = usernameEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();

            // A blank field, including one holding only spaces, stops here before any task is
            // started.
            if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "请填写所有字段", Toast.LENGTH_SHORT).show();
                return;
            }

            // 显示连接中状态
            connectButton.setEnabled(false);
            connectButton.setText("连接中...");

            // 异步连接WebDAV
            new ConnectTask().execute(serverUrl, username, password);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in connectToServer: ", e);
            Toast.makeText(this, "连接过程出错: " + e.getMessage(), Toast.LENGTH_LONG).show();
            connectButton.setEnabled(true);
            connectButton.setText("连接");
        }
    }

    private void disconnectFromServer() {
        try {
            // 重置连接状态
            isConnected = false;
            currentServerType = "";
            webDavClient = null;

            connectButton.setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.GONE);
            syncButton.setVisibility(View.GONE);
            connectionStatusLayout.setVisibility(View.GONE);

            // 清除已填写的表单
            serverUrlEditText.setText("");
            usernameEditText.setText("");
            passwordEditText.setText("");

            // 清除保存的连接信息
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(KEY_SERVER_URL);
            editor.remove(KEY_USERNAME);
            editor.remove(KEY_PASSWORD);
            editor.apply();

            Toast.makeText(this, "已断开云存储服务器连接", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in disconnectFromServer: ", e);
            Toast.makeText(this, "断开连接失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void syncWithCloud() {
        try {
            // isConnected is the check here, not webDavClient, because a failed connection attempt
            // still leaves a client object assigned.
            if (!isConnected) {
                Toast.makeText(this, "请先连接到云存储服务器", Toast.LENGTH_SHORT).show();
                return;
            }

            // 执行云同步任务
            new SyncTask().execute();
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in syncWithCloud: ", e);
            Toast.makeText(this, "同步过程出错: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void checkPermissions() {
        try {
            // 检查文件读写权限
            List<String> permissionsNeeded = new ArrayList<>();
            // Only WRITE_EXTERNAL_STORAGE is checked, so the request carries at most one
            // permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        permissionsNeeded.toArray(new String[0]),
                        PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in checkPermissions: ", e);
            Toast.makeText(this, "权限检查失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 检查权限是否被授予
            boolean allGranted = true;
            // An empty grantResults array leaves allGranted true, so no toast appears in that
            // case.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (!allGranted) {
                Toast.makeText(this, "需要存储权限才能使用云同步功能", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void autoLogin() {
        try {
            // Missing keys read as empty strings, so a first launch or a launch after
            // disconnecting skips the reconnect.
            String savedServerUrl = sharedPreferences.getString(KEY_SERVER_URL, "");
            String savedUsername = sharedPreferences.getString(KEY_USERNAME, "");
            String savedPassword = sharedPreferences.getString(KEY_PASSWORD, "");

            // 如果有保存的登录信息且不为空，则自动登录
            if (!savedServerUrl.isEmpty() && !savedUsername.isEmpty() && !savedPassword.isEmpty()) {
                serverUrlEditText.setText(savedServerUrl);
                usernameEditText.setText(savedUsername);
                passwordEditText.setText(savedPassword);

                // 自动连接到服务器
                connectToServer();
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in autoLogin: ", e);
            Toast.makeText(this, "自动登录失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies one remote file to localFilePath in 4096-byte chunks until read returns -1.
     * FileOutputStream truncates any existing file at that path, so a repeat sync overwrites the
     * earlier copy. Errors from opening or copying propagate to the caller, while errors from
     * closing either stream are only logged.
     */
    private void downloadFile(String remotePath, String localFilePath) throws Exception {
        java.io.InputStream inputStream = null;
        java.io.FileOutputStream outputStream = null;
        try {
            inputStream = webDavClient.getInputStream(remotePath);
            outputStream = new java.io.FileOutputStream(localFilePath);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    android.util.Log.e(TAG, "Error closing input stream", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    android.util.Log.e(TAG, "Error closing output stream", e);
                }
            }
        }
    }

    /**
     * Both paths are made canonical, so '..' segments and symlinks are resolved before the prefix
     * test. The appended separator stops a sibling from matching: with base /data/sync,
     * /data/sync2/a fails and /data/sync/a passes. A name that resolves to dir itself, such as
     * '.', also returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws java.io.IOException {
        String basePath = dir.getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Runs the connection test off the UI thread and keeps the credentials in fields, so
     * onPostExecute, back on the UI thread, saves exactly the values that were tested.
     */
    private class ConnectTask extends android.os.AsyncTask<String, Void, ConnectionResult> {
        private String serverUrl;
        private String username;
        private String password;

        @Override
        protected ConnectionResult doInBackground(String... params) {
            try {
                serverUrl = params[0];
                username = params[1];
                password = params[2];

                // The shared client is replaced before the test runs, so it stays assigned even
                // when testConnection then returns false or throws.
                webDavClient = new WebDavClient(serverUrl, username, password);
                boolean success = webDavClient.testConnection();
                // A plain false from testConnection yields a null exception, which onPostExecute
                // reports with the generic failure message.
                return new ConnectionResult(success, null);
            } catch (Exception e) {
                android.util.Log.e(TAG, "Error in ConnectTask.doInBackground: ", e);
                return new ConnectionResult(false, e);
            }
        }

        @Override
        protected void onPostExecute(ConnectionResult result) {
            try {
                connectButton.setEnabled(true);
                connectButton.setText("连接");

                if (result.success) {
                    // 保存登录信息
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(KEY_SERVER_URL, serverUrl);
                    editor.putString(KEY_USERNAME, username);
                    editor.putString(KEY_PASSWORD, password);
                    editor.apply();

                    isConnected = true;
                    // 根据服务器URL判断服务器类型
                    if (serverUrl.contains("nextcloud")) {
                        currentServerType = "NextCloud";
                    } else {
                        currentServerType = "WebDAV";
                    }

                    connectButton.setVisibility(View.GONE);
                    disconnectButton.setVisibility(View.VISIBLE);
                    syncButton.setVisibility(View.VISIBLE);

                    // 更新连接状态显示
                    connectionStatusLayout.setVisibility(View.VISIBLE);
                    connectionStatusText.setText("已连接到 " + currentServerType + " 服务器");

                    Toast.makeText(CloudStorageActivity.this, "成功连接到云存储服务器", Toast.LENGTH_SHORT).show();
                } else {
                    String errorMessage = "连接失败，请检查服务器地址、用户名和密码";
                    // The exception message is matched by substring: 'HTTP 401 Unauthorized'
                    // selects the credentials message, 'UnknownHostException: host' selects the
                    // network message, and any other text, or a null message, keeps the generic
                    // one.
                    if (result.exception != null) {
                        // 根据异常信息提供更具体的错误提示
                        if (result.exception.getMessage() != null &&
                                (result.exception.getMessage().contains("401") || result.exception.getMessage().contains("Unauthorized"))) {
                            errorMessage = "用户名或密码错误";
                        } else if (result.exception.getMessage() != null &&
                                (result.exception.getMessage().contains("UnknownHostException") || result.exception.getMessage().contains("failed to connect"))) {
                            errorMessage = "无法连接到服务器，请检查服务器地址和网络连接";
                        }
                    }

                    Toast.makeText(CloudStorageActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "Error in ConnectTask.onPostExecute: ", e);
                Toast.makeText(CloudStorageActivity.this, "连接完成后处理失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                connectButton.setEnabled(true);
                connectButton.setText("连接");
            }
        }
    }

    /**
     * Carries the test outcome from the worker thread to onPostExecute; exception is non-null only
     * when doInBackground caught one.
     */
    private static class ConnectionResult {
        final boolean success;
        final Exception exception;

        ConnectionResult(boolean success, Exception exception) {
            this.success = success;
            this.exception = exception;
        }
    }

    /**
     * Downloads each non-empty, non-directory resource listed at the server root into the sync
     * folder, with progress toasts along the way and a summary toast at the end.
     */
    private class SyncTask extends android.os.AsyncTask<Void, String, SyncResult> {
        @Override
        protected void onPreExecute() {
            try {
                // Disabling the button before the background work starts blocks another SyncTask
                // until onPostExecute enables it again.
                syncButton.setEnabled(false);
                syncButton.setText("同步中...");
                Toast.makeText(CloudStorageActivity.this, "开始同步文件...", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                android.util.Log.e(TAG, "Error in SyncTask.onPreExecute: ", e);
            }
        }

        @Override
        protected SyncResult doInBackground(Void... voids) {
            try {
                // messages builds up the whole log, and each publishProgress sends the full list,
                // so earlier lines are toasted again: the first call shows two toasts and the
                // first file's call shows three.
                List<String> messages = new ArrayList<>();
                messages.add("正在连接到云存储服务器...");

                // 获取本地存储目录
                File localDir = new File(getExternalFilesDir(null), "sync");
                if (!localDir.exists()) {
                    localDir.mkdirs();
                }

                // 获取云端文件列表
                messages.add("正在获取云端文件列表...");
                publishProgress(messages.toArray(new String[0]));

                // 下载所有文件到本地
                List<DavResource> remoteFiles = webDavClient.listResources("/");
                int downloadedCount = 0;

                for (DavResource remoteFile : remoteFiles) {
                    // Directories and entries whose reported length is zero or less are skipped,
                    // so empty remote files are never copied.
                    if (!remoteFile.isDirectory() && remoteFile.getContentLength() > 0) {
                        String fileName = remoteFile.getName();
                        // The bare name is used as the remote path; how it resolves against the
                        // server is left to WebDavClient.
                        String remotePath = remoteFile.getName();

                        messages.add("正在下载文件: " + fileName);
                        publishProgress(messages.toArray(new String[0]));

                        // 下载文件到本地
                        File localFile = new File(localDir, fileName);
                        String localFilePath = localFile.getAbsolutePath();
                        // Each file gets its own try, so one failed or rejected file adds a
                        // failure line and the loop moves on; downloadedCount counts only
                        // completed copies, e.g. three eligible files with one failure give a
                        // final count of 2.
                        try {
                            // Rejects names that would resolve outside localDir, such as ../x,
                            // before any stream is opened.
                            if (!isInsideDirectory(localDir, localFile)) {
                                throw new java.io.IOException("Invalid file name: " + fileName);
                            }
                            downloadFile(remotePath, localFilePath);
                            downloadedCount++;
                        } catch (Exception e) {
                            android.util.Log.e(TAG, "Failed to download file: " + fileName, e);
                            messages.add("下载文件失败: " + fileName);
                        }
                    }
                }

                messages.add("同步完成，共下载 " + downloadedCount + " 个文件");
                // Success means the listing loop finished, even if every single download failed;
                // the message is the full log joined by newlines.
                return new SyncResult(true, downloadedCount, String.join("\n", messages));
            } catch (Exception e) {
                android.util.Log.e(TAG, "Error in SyncTask.doInBackground: ", e);
                // Reached when preparing the folder or listing the server throws; the log gathered
                // so far is dropped and only the error text is returned.
                return new SyncResult(false, 0, "同步失败: " + e.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // 更新进度显示
                for (String message : progress) {
                    Toast.makeText(CloudStorageActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "Error in SyncTask.onProgressUpdate: ", e);
            }
        }

        @Override
        protected void onPostExecute(SyncResult result) {
            try {
                // The button is restored first, so it recovers whatever the result holds.
                syncButton.setEnabled(true);
                syncButton.setText("同步文件");

                if (result.success) {
                    Toast.makeText(CloudStorageActivity.this, result.message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CloudStorageActivity.this, result.message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "Error in SyncTask.onPostExecute: ", e);
                Toast.makeText(CloudStorageActivity.this, "同步完成后处理失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                syncButton.setEnabled(true);
                syncButton.setText("同步文件");
            }
        }
    }

    // 同步结果
    private static class SyncResult {
        /**
         * success is true once the listing loop finished; message is the text onPostExecute shows
         * in either case.
         */
        final boolean success;
        final int fileCount;
        final String message;

        SyncResult(boolean success, int fileCount, String message) {
            this.success = success;
            this.fileCount = fileCount;
            this.message = message;
        }
    }
}
