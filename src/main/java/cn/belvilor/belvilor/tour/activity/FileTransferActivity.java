/*
 * Runs a small HTTP receiver while the screen is open: each connection on PORT carries one PUT
 * upload, and its body is saved into a "received" folder in the app's external files directory.
 * onCreate builds the list from files already in that folder, then startReceiving starts a
 * background thread that accepts sockets one at a time and passes each to receive. receive parses
 * the request, writes the body to a temp file, renames it, replies, and posts the new entry to the
 * UI thread, so receivedFiles and the adapter are only touched there. onDestroy closes
 * serverSocket, which ends the accept loop.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.belvilor.belvilor.tour.R;

/**
 * 局域网文件接收：页面打开期间在 PORT 端口等待 HTTP PUT（例如 curl -T 文件 http://手机IP:8888/），
 * 收到的文件保存在应用的 received 目录并列在下方。
 */
public class FileTransferActivity extends AppCompatActivity {
    private static final String TAG = "FileTransferActivity";
    /**
     * If another process or a second instance of this screen already holds the port, the
     * ServerSocket constructor throws and the user sees a toast.
     */
    public static final int PORT = 8888;

    private final List<ReceivedFile> receivedFiles = new ArrayList<>();
    private FileTransferAdapter adapter;
    private File receiveDir;
    /**
     * volatile because the receiver thread sets it and onDestroy reads it on the main thread.
     */
    private volatile ServerSocket serverSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer);

        // Both the initial listing and each upload use this folder; temp files are created in it
        // as well.
        receiveDir = new File(getExternalFilesDir(null), "received");
        if (!receiveDir.exists()) {
            receiveDir.mkdirs();
        }

        TextView addressText = findViewById(R.id.receive_address_text);
        // The string resource takes the address and the port as format arguments.
        addressText.setText(getString(R.string.file_transfer_address, getLocalIpAddress(), PORT));

        RecyclerView recyclerView = findViewById(R.id.received_files_recycler_view);
        adapter = new FileTransferAdapter(this, receivedFiles);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // 之前收到的文件，最新的在前
        File[] old = receiveDir.listFiles();
        if (old != null) {
            List<File> files = new ArrayList<>();
            Collections.addAll(files, old);
            // Sorted by last-modified time in descending order, so the newest file comes first,
            // matching where new uploads are inserted.
            files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : files) {
                receivedFiles.add(toReceivedFile(f));
            }
            adapter.notifyDataSetChanged();
        }

        startReceiving();
    }

    private void startReceiving() {
        new Thread(() -> {
            // try-with-resources closes the server however the thread ends.
            try (ServerSocket server = new ServerSocket(PORT)) {
                // Published before the isDestroyed check, which covers the case where the screen
                // closed before the field was set and onDestroy found it null.
                serverSocket = server;
                if (isDestroyed()) {
                    return;
                }
                // After onDestroy closes the socket, accept throws; isClosed is then true, so the
                // loop exits without logging an error.
                while (!server.isClosed()) {
                    // Connections are handled one after another, and each socket is closed after
                    // its single request, matching the Connection: close replies.
                    try (Socket socket = server.accept()) {
                        receive(socket);
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            Log.e(TAG, "接收文件失败", e);
                        }
                    }
                }
            } catch (IOException e) {
                // This outer catch handles a failure to bind the port; the toast is posted to the
                // UI thread.
                Log.e(TAG, "无法监听端口 " + PORT, e);
                runOnUiThread(() -> android.widget.Toast.makeText(this,
                        "无法开启文件接收: " + e.getMessage(), android.widget.Toast.LENGTH_LONG).show());
            }
        }, "file-transfer-receiver").start();
    }

    /** 读取一个 HTTP PUT 请求，请求路径的最后一段就是文件名。 */
    private void receive(Socket socket) throws IOException {
        // Buffered because readLine pulls one byte at a time.
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        // A request line such as "PUT /notes.txt HTTP/1.1" splits into method, path and version.
        String[] requestLine = readLine(in).split(" ");
        long length = -1;
        boolean expectContinue = false;
        String line;
        // Headers run up to a blank line; readLine also returns "" at end of stream, so a
        // truncated header block ends the loop too.
        while (!(line = readLine(in)).isEmpty()) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-length:")) {
                try {
                    // substring(15) skips the 15 characters of "content-length:" in the original
                    // line; a value that does not parse leaves -1, and the request is then
                    // rejected.
                    length = Long.parseLong(line.substring(15).trim());
                } catch (NumberFormatException e) {
                    length = -1;
                }
            } else if (lower.startsWith("expect:") && lower.contains("100-continue")) {
                // Clients that send this header, such as curl for larger uploads, wait for the 100
                // reply before sending the body.
                expectContinue = true;
            }
        }
        String name = "";
        if (requestLine.length >= 2) {
            String path = requestLine[1];
            try {
                // The last path segment is URL-decoded, and getName then keeps only the final
                // component, so "/a%2Fb.txt" decodes to "a/b.txt" and is saved as "b.txt".
                name = new File(URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8")).getName();
            } catch (IllegalArgumentException e) {
                // URLDecoder throws IllegalArgumentException for malformed percent escapes such as
                // "%zz".
                name = "";
            }
        }
        // A request with no file name, such as path "/", or with no usable Content-Length gets a
        // 400 and the body is not read.
        if (!"PUT".equals(requestLine[0]) || name.isEmpty() || length < 0) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (expectContinue) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        File file = new File(receiveDir, name);
        // The temp file lives in the same folder so the rename stays on one filesystem, and a
        // partial upload never appears under the final name.
        File temp = File.createTempFile(".receiving_", ".part", receiveDir);
        try (FileOutputStream fos = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            long remaining = length;
            while (remaining > 0) {
                // Each read is capped at the bytes still expected, so nothing after the declared
                // body is consumed; the int cast is safe because the cap is at most 8192.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read == -1) {
                    // The stream ended before length bytes arrived; the catch below deletes the
                    // temp file.
                    throw new IOException("连接提前关闭");
                }
                fos.write(buffer, 0, read);
                remaining -= read;
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
        // If the rename fails, the temp file is removed and no reply is sent; the accept loop logs
        // the error and closes the socket.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("保存文件失败");
        }
        // 201 is sent only once the file sits under its final name.
        out.write("HTTP/1.1 201 Created\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        out.flush();

        // Built on the receiver thread so reading the file's size and time does not run on the UI
        // thread.
        ReceivedFile received = toReceivedFile(file);
        runOnUiThread(() -> {
            // 同名文件再次发送时替换原来的条目
            for (int i = 0; i < receivedFiles.size(); i++) {
                // Entries are matched by absolute path, so a repeated upload of the same name
                // replaces the old entry instead of adding a duplicate.
                if (received.path.equals(receivedFiles.get(i).path)) {
                    receivedFiles.remove(i);
                    break;
                }
            }
            receivedFiles.add(0, received);
            adapter.notifyDataSetChanged();
            android.widget.Toast.makeText(this, "已接收文件: " + received.name, android.widget.Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Reads up to LF and drops CR. Each byte becomes one char, so bytes outside ASCII appear as
     * Latin-1 characters. At end of stream it returns what it has read, possibly "".
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private ReceivedFile toReceivedFile(File file) {
        ReceivedFile received = new ReceivedFile();
        received.name = file.getName();
        received.size = Formatter.formatFileSize(this, file.length());
        received.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
        received.path = file.getAbsolutePath();
        return received;
    }

    private String getLocalIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取本机IP失败", e);
        }
        return "127.0.0.1";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (serverSocket != null) {
                // Closing from the main thread makes the blocked accept on the receiver thread
                // throw, which ends that thread.
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "关闭文件接收失败", e);
        }
    }

    /**
     * Holds display-ready strings for the list; path is the key used to match repeated uploads.
     */
    public static class ReceivedFile {
        public String name;
        public String size;
        public String date;
        public String path;
    }
}
