/*
 * Lets the user connect to an SMB server with jcifs, list the folders at the server root, and open
 * a chosen share in SmbFileBrowserActivity with the server address and credentials passed as
 * extras. A scan of the local subnet finds hosts that accept TCP port 445. Successful connections
 * are kept in SharedPreferences as a history of up to ten address|username|password triples, and
 * tapping an entry refills the form and reconnects. Connecting, scanning and share listing each
 * run on a shared three-thread pool and post their UI updates back with runOnUiThread.
 * connectToServer sets the connection state; loadShares and openShare read it, and
 * disconnectFromServer clears it.
 */
package cn.belvilor.belvilor.tour.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.belvilor.belvilor.tour.R;
import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * SMB存储配置和操作Activity
 */
public class SmbStorageActivity extends AppCompatActivity {

    /**
     * The address, username and password fields are read again when connecting, when loading
     * shares and when opening a share, so whatever they hold at each of those moments decides the
     * credentials used.
     */
    private EditText serverAddressEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText shareNameEditText;
    private Button connectButton;
    private Button disconnectButton;
    private Button scanButton;
    private LinearLayout connectionStatusLayout;
    private TextView connectionStatusText;
    private RecyclerView serversRecyclerView;
    private RecyclerView sharesRecyclerView;
    
    /**
     * Both are set on the worker thread only after a connect check succeeds, and reset by
     * disconnectFromServer. loadShares and openShare test isConnected together with smbRoot before
     * doing any work.
     */
    private boolean isConnected = false;
    private String currentServerAddress = "";
    private List<String> serversList = new ArrayList<>();
    private List<String> sharesList = new ArrayList<>();
    
    private ServersAdapter serversAdapter;
    private SharesAdapter sharesAdapter;
    /**
     * Three threads let a connect attempt, a scan and a share listing run at the same time;
     * onDestroy shuts the pool down.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    
    /**
     * Matched in onRequestPermissionsResult so that only this activity's permission request is
     * checked.
     */
    private static final int PERMISSION_REQUEST_CODE = 1002;
    
    /**
     * Both are built by each connect attempt and nulled on disconnect; loadShares lists smbRoot
     * with these credentials.
     */
    private NtlmPasswordAuthentication authentication;
    private SmbFile smbRoot;
    
    // SharedPreferences相关
    private static final String PREFS_NAME = "smb_connections";
    private static final String KEY_SERVERS = "saved_servers";
    private SharedPreferences prefs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smb_storage);
        
        // prefs must be set before loadSavedServers and parseServerInfo read from it.
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Views must be found before listeners attach and before the recycler views get adapters
        // below.
        initViews();
        setupClickListeners();
        checkPermissions();
        
        // 初始化服务器列表适配器
        serversAdapter = new ServersAdapter(serversList, new ServersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String serverDisplayText) {
                // 从显示文本中提取服务器地址、用户名和密码
                String[] parts = parseServerInfo(serverDisplayText);
                String serverAddress = parts[0];
                String username = parts[1];
                String password = parts[2];
                
                // 填充到输入框
                serverAddressEditText.setText(serverAddress);
                usernameEditText.setText(username);
                passwordEditText.setText(password);
                
                // 检查服务器地址是否有效
                if (serverAddress.isEmpty()) {
                    return;
                }
                // 直接尝试自动连接
                connectToServer(serverAddress);
            }
        });
        serversRecyclerView.setAdapter(serversAdapter);
        serversRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        // 初始化共享文件夹列表适配器
        sharesAdapter = new SharesAdapter(sharesList, new SharesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String shareName) {
                openShare(shareName);
            }
        }, currentServerAddress, "", "");
        sharesRecyclerView.setAdapter(sharesAdapter);
        sharesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        // 加载已保存的服务器列表
        loadSavedServers();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        serverAddressEditText = findViewById(R.id.server_address);
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        shareNameEditText = findViewById(R.id.share_name);
        
        connectButton = findViewById(R.id.connect_button);
        disconnectButton = findViewById(R.id.disconnect_button);
        scanButton = findViewById(R.id.scan_button);
        connectionStatusLayout = findViewById(R.id.connection_status_layout);
        connectionStatusText = findViewById(R.id.connection_status_text);
        
        serversRecyclerView = findViewById(R.id.servers_recycler_view);
        sharesRecyclerView = findViewById(R.id.shares_recycler_view);
        
        // 初始状态
        disconnectButton.setVisibility(View.GONE);
        connectionStatusLayout.setVisibility(View.GONE);
    }
    
    /**
     * 设置点击监听器
     */
    private void setupClickListeners() {
        // 连接按钮
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an address made only of spaces counts as empty and only shows the
                // prompt.
                String serverAddress = serverAddressEditText.getText().toString().trim();
                if (!serverAddress.isEmpty()) {
                    connectToServer(serverAddress);
                } else {
                    Toast.makeText(SmbStorageActivity.this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 断开连接按钮
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectFromServer();
            }
        });
        
        // 扫描按钮
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanForServers();
            }
        });
    }
    
    /**
     * 连接到服务器
     */
    private void connectToServer(String serverAddress) {
        // Read on the UI thread and captured by the worker. Trimming means a password with leading
        // or trailing spaces is sent without them.
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        
        // 配置jcifs属性
        try {
            // These are process-wide jcifs settings, applied again before every attempt: name
            // lookup uses LMHOSTS then DNS, responses time out after 5000 ms, and TCP no-delay is
            // on.
            Config.setProperty("jcifs.resolveOrder", "LMHOSTS,DNS");
            Config.setProperty("jcifs.smb.client.responseTimeout", "5000");
            Config.setProperty("jcifs.netbios.cachePolicy", "0");
            Config.setProperty("jcifs.smb.client.tcpNoDelay", "true");
        } catch (Exception e) {
            Log.e("SmbStorage", "配置jcifs属性失败", e);
        }
        
        // 显示连接中状态（实际连接在后台进行）
        connectButton.setEnabled(false);
        connectionStatusText.setText("正在连接到服务器...");
        connectionStatusLayout.setVisibility(View.VISIBLE);
        
        // 在后台线程中尝试连接
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建认证对象
                    // 如果用户名和密码都为空，使用guest账户（匿名访问）
                    if (username.isEmpty() && password.isEmpty()) {
                        // 使用guest账户进行匿名访问
                        authentication = new NtlmPasswordAuthentication(null, null, null);
                    } else {
                        // 使用提供的用户名和密码
                        authentication = new NtlmPasswordAuthentication(null, username, password);
                    }
                    
                    // 创建SMB根目录对象
                    String smbUrl = "smb://" + serverAddress + "/";
                    smbRoot = new SmbFile(smbUrl, authentication);
                    
                    // 尝试连接并列出文件以验证连接
                    boolean connected = false;
                    Exception lastException = null;
                    
                    // 尝试列出文件来验证连接
                    try {
                        smbRoot.listFiles();
                        connected = true;
                    } catch (Exception e) {
                        lastException = e;
                        // 如果列出文件失败，尝试检查目录是否存在
                        try {
                            connected = smbRoot.exists();
                        } catch (Exception e2) {
                            lastException = e2;
                        }
                    }
                    
                    // State is set on the worker before posting the UI update, so loadShares finds
                    // isConnected and smbRoot ready when it runs.
                    if (connected) {
                        isConnected = true;
                        currentServerAddress = serverAddress;
                        
                        // 保存服务器连接信息
                        saveServerToHistory(serverAddress, username, password);
                        
                        // 在主线程中更新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectButton.setVisibility(View.GONE);
                                disconnectButton.setVisibility(View.VISIBLE);
                                connectButton.setEnabled(true);
                                // The label depends on the username alone, so a password with no
                                // username is still labelled anonymous.
                                String userInfo = username.isEmpty() ? "(匿名访问)" : "(用户: " + username + ")";
                                connectionStatusText.setText("已连接到 SMB 服务器: " + serverAddress + " " + userInfo);
                                Toast.makeText(SmbStorageActivity.this, "成功连接到SMB服务器", Toast.LENGTH_SHORT).show();
                                
                                // 加载共享文件夹列表
                                loadShares();
                            }
                        });
                    } else {
                        // A false result is turned into an exception so that one catch block
                        // reports every failure; the generic message is used only when nothing was
                        // thrown.
                        throw lastException != null ? lastException : new Exception("无法连接到服务器");
                    }
                } catch (Exception e) {
                    // 在主线程中显示错误
                    final String errorMessage = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectButton.setEnabled(true);
                            connectionStatusLayout.setVisibility(View.GONE);
                            
                            // 显示错误消息
                            String errorMsg = "连接失败: " + errorMessage;
                            
                            // 如果用户名和密码都为空，提醒用户可能需要输入凭据
                            if (username.isEmpty() && password.isEmpty()) {
                                errorMsg += "\n提示：如果服务器需要认证，请输入用户名和密码";
                            } else {
                                errorMsg += "\n提示：也可以尝试留空用户名密码进行匿名访问";
                            }
                            
                            Toast.makeText(SmbStorageActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * 断开与服务器的连接
     */
    private void disconnectFromServer() {
        // Clears the connection state and the form. The server list is left alone, so history
        // entries stay visible.
        isConnected = false;
        currentServerAddress = "";
        smbRoot = null;
        authentication = null;
        connectButton.setVisibility(View.VISIBLE);
        disconnectButton.setVisibility(View.GONE);
        connectionStatusLayout.setVisibility(View.GONE);
        
        // 清空输入框
        serverAddressEditText.setText("");
        usernameEditText.setText("");
        passwordEditText.setText("");
        shareNameEditText.setText("");
        
        // 清空共享文件夹列表
        sharesList.clear();
        sharesAdapter.notifyDataSetChanged();
        
        Toast.makeText(this, "已断开SMB服务器连接", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 扫描 SMB 服务器
     */
    private void scanForServers() {
        // Clearing at once removes the history entries from view while the scan runs.
        Toast.makeText(this, "开始扫描局域网中的 SMB 服务器...", Toast.LENGTH_SHORT).show();
        serversList.clear();
        serversAdapter.notifyDataSetChanged();
        
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String localIp = getLocalIpAddress();
                    if (localIp == null || localIp.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SmbStorageActivity.this, "无法获取本机 IP 地址，请检查网络连接", Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    
                    String prefix = getSubnetPrefix(localIp);
                    final List<String> foundServers = new ArrayList<>();
                    
                    // 扫描当前子网
                    for (int i = 1; i <= 254; i++) {
                        String ip = prefix + i;
                        if (isSmbPortOpen(ip)) {
                            foundServers.add(ip);
                        }
                        
                        // 每扫描10个IP更新一次进度
                        if (i % 10 == 0) {
                            final int progress = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SmbStorageActivity.this, "正在扫描：" + progress + "/254", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    
                    // 在主线程中更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // foundServers is only written by the worker before this post, so it
                            // is read here only after the loop has finished.
                            serversList.clear();
                            serversList.addAll(foundServers);
                            serversAdapter.notifyDataSetChanged();
                            
                            if (foundServers.isEmpty()) {
                                Toast.makeText(SmbStorageActivity.this, "未发现 SMB 服务器", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SmbStorageActivity.this, 
                                    "扫描完成，发现 " + foundServers.size() + " 个 SMB 服务器", 
                                    Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SmbStorageActivity.this, 
                                "扫描失败：" + e.getMessage(), 
                                Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * 获取本机IP地址
     */
    private String getLocalIpAddress() {
        // Walks the interfaces in enumeration order and returns the first non-loopback site-local
        // address (10/8, 172.16/12 or 192.168/16 for IPv4) whose text is longer than seven
        // characters, or null if none matches or enumeration throws.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress()) {
                        String ip = inetAddress.getHostAddress();
                        if (ip != null && ip.length() > 7) {
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 获取子网前缀
     */
    private String getSubnetPrefix(String ip) {
        // An address without three dot-separated parts, such as an IPv6 text form, falls back to
        // the fixed prefix below.
        String[] parts = ip.split("\\.");
        if (parts.length >= 3) {
            return parts[0] + "." + parts[1] + "." + parts[2] + ".";
        }
        return "192.168.1.";
    }
    
    /**
     * 检查SMB端口是否打开
     */
    private boolean isSmbPortOpen(String ip) {
        // Only a completed TCP connect to port 445 within 300 ms counts as a server; a timeout,
        // refusal or any other exception returns false.
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(ip, 445), 300); // 300ms 超时
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 加载共享文件夹列表
     */
    private void loadShares() {
        // Returns without touching the list after a disconnect or before any successful connect.
        if (!isConnected || smbRoot == null) {
            return;
        }
        
        Log.d("SmbStorage", "开始加载共享文件夹列表: " + smbRoot.getPath());
        // Cleared on the UI thread before the background listing, so stale shares from a previous
        // server are not shown.
        sharesList.clear();
        sharesAdapter.notifyDataSetChanged();
        
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取服务器上的共享文件夹列表
                    final List<String> foundShares = new ArrayList<>();
                    
                    // 检查根路径是否存在
                    if (!smbRoot.exists()) {
                        throw new Exception("服务器路径不存在或无法访问");
                    }
                    
                    // 获取所有文件夹（在SMB协议中，共享文件夹显示为文件夹）
                    SmbFile[] files = smbRoot.listFiles();
                    Log.d("SmbStorage", "listFiles返回: " + (files != null ? files.length + " 个文件" : "null"));
                    
                    if (files != null) {
                        for (SmbFile file : files) {
                            try {
                                // 过滤出文件夹
                                if (file.isDirectory() && file.canRead()) {
                                    String name = file.getName();
                                    // 移除末尾的斜杠（如果有）
                                    if (name.endsWith("/")) {
                                        name = name.substring(0, name.length() - 1);
                                    }
                                    // 排除空名称和“.”
                                    if (!name.isEmpty() && !name.equals(".")) {
                                        foundShares.add(name);
                                        Log.d("SmbStorage", "发现共享文件夹: " + name);
                                    }
                                }
                            } catch (Exception e) {
                                Log.w("SmbStorage", "处理文件夹失败: " + e.getMessage());
                            }
                        }
                    }
                    
                    Log.d("SmbStorage", "共找到 " + foundShares.size() + " 个共享文件夹");
                    
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is rebuilt rather than notified, and it receives the
                            // server address and the field credentials as they are at this moment.
                            sharesList.clear();
                            sharesList.addAll(foundShares);
                            // 获取用户名和密码
                            String username = usernameEditText.getText().toString().trim();
                            String password = passwordEditText.getText().toString().trim();
                            
                            // 重新创建适配器以确保数据更新
                            sharesAdapter = new SharesAdapter(sharesList, 
                                new SharesAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(String shareName) {
                                        openShare(shareName);
                                    }
                                }, currentServerAddress, username, password);
                            sharesRecyclerView.setAdapter(sharesAdapter);
                            
                            if (sharesList.isEmpty()) {
                                Toast.makeText(SmbStorageActivity.this, "未找到共享文件夹，可能没有权限或服务器配置问题", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    
                } catch (Exception e) {
                    Log.e("SmbStorage", "加载共享文件夹失败", e);
                    final String errorMessage = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SmbStorageActivity.this, 
                                "获取共享文件夹列表失败: " + errorMessage + 
                                "\n\n可能的原因：\n1. 服务器不允许匿名访问\n2. 需要输入用户名和密码\n3. SMB协议版本不兼容", 
                                Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * 打开共享文件夹
     */
    private void openShare(String shareName) {
        // The extras carry the fields' current contents, so if the user edited the username or
        // password after connecting, the edited values are what the browser gets.
        if (isConnected && smbRoot != null) {
            // 显示打开共享文件夹的消息
            Toast.makeText(this, "打开共享文件夹: " + shareName, Toast.LENGTH_SHORT).show();
            
            // 获取用户名和密码
            String username = usernameEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            
            // 创建Intent打开SMB文件浏览器
            Intent intent = new Intent(this, SmbFileBrowserActivity.class);
            intent.putExtra("server_address", currentServerAddress);
            intent.putExtra("share_name", shareName);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            startActivity(intent);
        } else {
            Toast.makeText(this, "未连接到服务器", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 检查必要的权限
     */
    private void checkPermissions() {
        // All three are normal-protection permissions that are granted at install when declared,
        // so the request below only runs for ones that are not granted.
        List<String> permissionsNeeded = new ArrayList<>();
        
        // 检查网络权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) 
            != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.INTERNET);
        }
        
        // 检查网络状态权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) 
            != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        
        // 检查WiFi状态权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) 
            != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, 
                permissionsNeeded.toArray(new String[0]), 
                PERMISSION_REQUEST_CODE);
        }
    }
    
    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // The first denied result shows one toast and stops; nothing else is disabled. An empty
        // result array, as when the request is cancelled, shows nothing.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 检查所有权限是否已授予
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "需要网络权限才能使用SMB功能", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }
    
    /**
     * 资源清理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks, while a scan or connect that is already running carries on
        // until it ends.
        if (executorService != null) {
            executorService.shutdown();
        }
    }
    
    /**
     * 保存服务器连接信息到历史记录
     */
    private void saveServerToHistory(String serverAddress, String username, String password) {
        // 获取现有的服务器列表
        String existingServers = prefs.getString(KEY_SERVERS, "");
        List<String> serversList = new ArrayList<>();
        
        if (!existingServers.isEmpty()) {
            // 每3个部分组成一个条目: address|username|password
            String[] parts = existingServers.split("\\|", -1);
            // Only complete triples are read; a trailing group of fewer than three parts is
            // ignored.
            for (int i = 0; i + 2 < parts.length; i += 3) {
                serversList.add(parts[i] + "|" + parts[i + 1] + "|" + parts[i + 2]);
            }
        }
        
        // 保存时使用格式: serverAddress|username|password
        String serverEntry = serverAddress + "|" + username + "|" + password;
        
        // 移除重复的条目（如果已存在相同地址）
        String targetAddress = serverAddress + "|";
        List<String> newList = new ArrayList<>();
        for (String entry : serversList) {
            if (!entry.startsWith(targetAddress)) {
                newList.add(entry);
            }
        }
        
        // 将当前服务器添加到列表开头
        newList.add(0, serverEntry);
        
        // 只保留最近的10个服务器
        if (newList.size() > 10) {
            // The newest entry sits at index 0, so taking the first ten keeps the ten most recent
            // servers.
            newList = newList.subList(0, 10);
        }
        
        // 保存到SharedPreferences，使用 | 分隔
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < newList.size(); i++) {
            // Entries are joined with the same separator used inside them, which gives the flat
            // triple sequence that the readers expect.
            if (i > 0) sb.append("|");
            sb.append(newList.get(i));
        }
        prefs.edit().putString(KEY_SERVERS, sb.toString()).apply();
        
        // 重新加载服务器列表
        runOnUiThread(this::loadSavedServers);
    }
    
    /**
     * 加载保存的服务器列表
     */
    private void loadSavedServers() {
        try {
            // Each triple becomes its address plus " (username)" when a username is set; the
            // password is never shown.
            String savedServers = prefs.getString(KEY_SERVERS, "");
            serversList.clear();
            
            if (!savedServers.isEmpty()) {
                String[] parts = savedServers.split("\\|", -1);
                // 每3个部分组成一个服务器信息: address|username|password
                for (int i = 0; i < parts.length; i += 3) {
                    if (i + 2 < parts.length) {
                        String address = parts[i];
                        String username = parts[i + 1];
                        // 显示格式：IP地址 (用户名)
                        String displayText = address;
                        if (!username.isEmpty()) {
                            displayText += " (" + username + ")";
                        }
                        serversList.add(displayText);
                    }
                }
            }
            
            serversAdapter.notifyDataSetChanged();
            Log.d("SmbStorage", "加载了 " + serversList.size() + " 个已保存的服务器");
        } catch (Exception e) {
            // Any failure while parsing empties the list and removes the stored history, so a
            // damaged value is not read again.
            Log.e("SmbStorage", "加载服务器列表失败", e);
            // 清空列表
            serversList.clear();
            if (serversAdapter != null) {
                serversAdapter.notifyDataSetChanged();
            }
            // 清空SharedPreferences中的数据
            prefs.edit().remove(KEY_SERVERS).apply();
        }
    }
    
    /**
     * 解析服务器信息
     * @param displayText 显示文本（格式：IP地址 (用户名)）
     * @return 包含地址、用户名、密码的数组 [address, username, password]
     */
    private String[] parseServerInfo(String displayText) {
        // 提取IP地址（去除括号部分）
        String address = displayText;
        int parenIndex = displayText.indexOf(" (");
        if (parenIndex > 0) {
            address = displayText.substring(0, parenIndex);
        }
        
        // 从SharedPreferences中查找对应的信息
        String savedServers = prefs.getString(KEY_SERVERS, "");
        if (!savedServers.isEmpty()) {
            String[] parts = savedServers.split("\\|", -1);
            // 每3个部分组成一个服务器信息: address|username|password
            for (int i = 0; i < parts.length; i += 3) {
                if (i + 2 < parts.length) {
                    String addr = parts[i];
                    // 如果找到匹配的地址
                    if (addr.equals(address)) {
                        return new String[]{addr, parts[i + 1], parts[i + 2]};
                    }
                }
            }
        }
        
        // 如果没有找到，返回默认值
        return new String[]{address, "", ""};
    }
}
