/*
 * Lets the user browse a remote SMB share with jcifs, preview image and video files, download
 * files into a public Downloads/SMB folder, and upload a picked document into the folder being
 * shown. onCreate reads the server, share and credentials from the intent and builds the views,
 * listeners and adapter before loadRootDirectory; that method sets currentDirectory and starts the
 * first listing. All network and file copying runs on a three-thread pool, and each result is
 * posted back with runOnUiThread, where the views, filesList and the preview state are changed.
 * currentDirectory, navigationStack and previewTempFile are shared between these background tasks
 * and the UI callbacks.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.belvilor.belvilor.tour.R;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public class SmbFileBrowserActivity extends AppCompatActivity {

    private Button backButton;
    private Button downloadButton;
    private Button uploadButton;
    private TextView currentPathText;
    private RecyclerView filesRecyclerView;
    private FilesAdapter filesAdapter;
    private LinearLayout previewLayout;
    private ImageView previewImageView;
    private VideoView previewVideoView;
    private ProgressBar loadingProgressBar;
    private Button closePreviewButton;
    private String serverAddress;
    private String shareName;
    private NtlmPasswordAuthentication authentication;
    private SmbFile currentDirectory;
    /**
     * While true, the back button closes the preview instead of leaving the folder. Both show
     * methods set it, and closePreview clears it.
     */
    private boolean isPreviewMode = false;
    /**
     * The one downloaded video kept for playback. A replaced file is deleted when its successor is
     * installed, and the current one is deleted by closePreview and onDestroy.
     */
    private File previewTempFile;
    /**
     * Only results that carry this code are handled in onActivityResult.
     */
    private static final int REQUEST_UPLOAD_FILE = 1;

    /**
     * Holds the folders that were left by opening a subfolder, most recent on top. When it is
     * empty, the back button finishes the activity.
     */
    private Stack<SmbFile> navigationStack = new Stack<>();
    /**
     * This list object is handed to the adapter, so it is cleared and refilled in place, and only
     * inside UI-thread runnables, followed by notifyDataSetChanged.
     */
    private List<SmbFile> filesList = new ArrayList<>();
    /**
     * With three threads, tasks can finish in a different order than they were submitted;
     * loadDirectoryContent guards against this. The pool is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smb_file_browser);

        // Get data from intent
        Intent intent = getIntent();
        // Any extra may be null. loadRootDirectory checks the server and share, and shows a toast
        // instead of connecting when either is missing.
        serverAddress = intent.getStringExtra("server_address");
        shareName = intent.getStringExtra("share_name");
        String smbUsername = intent.getStringExtra("username");
        String smbPassword = intent.getStringExtra("password");

        // Create authentication object
        if (smbUsername != null && !smbUsername.isEmpty()) {
            // A null domain is passed, and the password may be null even when a username is
            // present.
            authentication = new NtlmPasswordAuthentication(null, smbUsername, smbPassword);
        } else {
            // 使用匿名认证尝试连接
            authentication = new NtlmPasswordAuthentication(null, null, null);
        }

        initViews();
        setupClickListeners();

        // Initialize files adapter
        filesAdapter = new FilesAdapter(filesList, new FilesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SmbFile file) {
                try {
                    // Folder entries from listFiles() end with "/". isDirectory() would ask the
                    // server on the main thread once the cached attributes expire.
                    if (file.getName().endsWith("/")) {
                        browseDirectory(file);
                    } else {
                        // 如果是图片或视频，显示预览；否则询问是否下载
                        previewFile(file);
                    }
                } catch (Exception e) {
                    // Only errors thrown synchronously land here. Network errors from previews and
                    // downloads happen later on the pool and report their own toasts.
                    Toast.makeText(SmbFileBrowserActivity.this,
                            "文件操作错误: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        filesRecyclerView.setAdapter(filesAdapter);
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Load initial directory
        loadRootDirectory();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        downloadButton = findViewById(R.id.download_button);
        uploadButton = findViewById(R.id.upload_button);
        currentPathText = findViewById(R.id.current_path_text);
        filesRecyclerView = findViewById(R.id.files_recycler_view);
        previewLayout = findViewById(R.id.preview_layout);
        previewImageView = findViewById(R.id.preview_image_view);
        previewVideoView = findViewById(R.id.preview_video_view);
        loadingProgressBar = findViewById(R.id.loading_progress_bar);
        closePreviewButton = findViewById(R.id.close_preview_button);

        // Show initial path
        String initialPath = "smb://" + serverAddress + "/" + shareName + "/";
        currentPathText.setText(initialPath);
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPreviewMode) {
                    closePreview();
                } else {
                    navigateBack();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // downloadSelectedFiles only shows a toast and transfers nothing.
                downloadSelectedFiles();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFile();
            }
        });

        closePreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePreview();
            }
        });
    }

    private void previewFile(SmbFile file) {
        // Lowercasing makes the extension tests case-insensitive, e.g. "PHOTO.JPG" becomes
        // "photo.jpg" and matches ".jpg".
        String fileName = file.getName().toLowerCase();

        if (isImageFile(fileName)) {
            showImagePreview(file);
        } else if (isVideoFile(fileName)) {
            showVideoPreview(file);
        } else {
            // 不支持的文件类型，询问是否下载
            new AlertDialog.Builder(SmbFileBrowserActivity.this)
                    .setTitle("文件类型")
                    .setMessage("该文件类型不支持预览，是否下载到本地？")
                    .setPositiveButton("下载", (dialog, which) -> downloadFile(file))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private void showImagePreview(SmbFile imageFile) {
        // The preview state and layout are switched before the background load starts, so the back
        // button closes the preview even while the image is still loading.
        isPreviewMode = true;
        filesRecyclerView.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        previewImageView.setVisibility(View.VISIBLE);
        previewVideoView.setVisibility(View.GONE);

        loadingProgressBar.setVisibility(View.VISIBLE);

        // 在后台线程加载图片
        executorService.execute(() -> {
            try {
                // The whole stream is decoded into one bitmap in memory. decodeStream returns null
                // for data it cannot decode, which is handled on the UI thread below.
                InputStream inputStream = imageFile.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                // View changes must happen on the UI thread. Inside these lambdas "this" is the
                // activity, because lambdas do not introduce their own this.
                runOnUiThread(() -> {
                    loadingProgressBar.setVisibility(View.GONE);
                    if (bitmap != null) {
                        previewImageView.setImageBitmap(bitmap);
                    } else {
                        Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
                        closePreview();
                    }
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "图片加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    closePreview();
                });
            }
        });
    }

    private void showVideoPreview(SmbFile videoFile) {
        isPreviewMode = true;
        filesRecyclerView.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        previewImageView.setVisibility(View.GONE);
        previewVideoView.setVisibility(View.VISIBLE);

        loadingProgressBar.setVisibility(View.VISIBLE);

        // 在后台线程下载视频到临时文件
        executorService.execute(() -> {
            // Declared outside the try so the catch block can delete a partly written file.
            File tempFile = null;
            try {
                // createTempFile puts random characters between the prefix and suffix, so the
                // original name and extension stay at the end. If getExternalCacheDir() returns
                // null, the system temp directory is used. On success the file is kept until the
                // preview closes.
                tempFile = File.createTempFile("smb_video_", "_" + videoFile.getName(), getExternalCacheDir());

                // 下载视频文件
                try (InputStream inputStream = videoFile.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                // A lambda can only capture an effectively final local, and tempFile is
                // reassigned, so a final copy is made.
                File finalTempFile = tempFile;
                runOnUiThread(() -> {
                    loadingProgressBar.setVisibility(View.GONE);
                    // Any earlier video file is deleted here, so only one temp video stays on
                    // disk.
                    if (previewTempFile != null) {
                        previewTempFile.delete();
                    }
                    previewTempFile = finalTempFile;
                    playVideo(finalTempFile);
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "视频加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    closePreview();
                });

                // 清理临时文件
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            }
        });
    }

    private void playVideo(File videoFile) {
        // Plays the local cached copy through a file URI rather than streaming from the share.
        Uri videoUri = Uri.fromFile(videoFile);
        previewVideoView.setVideoURI(videoUri);
        previewVideoView.start();

        previewVideoView.setOnCompletionListener(mp -> {
            // 视频播放完成
        });

        // Returning true marks the error as handled, so VideoView shows no default error dialog;
        // the toast and closePreview replace it.
        previewVideoView.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(this, "视频播放失败", Toast.LENGTH_SHORT).show();
            closePreview();
            return true;
        });
    }

    /**
     * Shared exit path for the back button, the close button and every load or playback failure.
     * It resets the mode flag and swaps the list back in.
     */
    private void closePreview() {
        isPreviewMode = false;
        if (previewVideoView.isPlaying()) {
            previewVideoView.stopPlayback();
        }
        if (previewTempFile != null) {
            previewTempFile.delete();
            previewTempFile = null;
        }
        // Clearing the bitmap drops the image view's reference to the last decoded image.
        previewImageView.setImageBitmap(null);
        previewLayout.setVisibility(View.GONE);
        filesRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a lowercased name, as previewFile passes it. Matching is on the final suffix only.
     */
    private boolean isImageFile(String fileName) {
        return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ||
                fileName.endsWith(".png") || fileName.endsWith(".gif") ||
                fileName.endsWith(".bmp") || fileName.endsWith(".webp");
    }

    private boolean isVideoFile(String fileName) {
        return fileName.endsWith(".mp4") || fileName.endsWith(".avi") ||
                fileName.endsWith(".mkv") || fileName.endsWith(".mov") ||
                fileName.endsWith(".wmv") || fileName.endsWith(".flv");
    }

    private void downloadFile(SmbFile file) {
        Toast.makeText(this, "开始下载: " + file.getName(), Toast.LENGTH_SHORT).show();

        executorService.execute(() -> {
            try {
                // 创建本地文件
                File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "SMB");
                if (!downloadsDir.exists()) {
                    downloadsDir.mkdirs();
                }

                File localFile = new File(downloadsDir, file.getName());

                // 如果文件已存在，添加序号
                int counter = 1;
                while (localFile.exists()) {
                    String nameWithoutExt = file.getName();
                    String extension = "";
                    int lastDot = nameWithoutExt.lastIndexOf('.');
                    if (lastDot > 0) {
                        extension = nameWithoutExt.substring(lastDot);
                        nameWithoutExt = nameWithoutExt.substring(0, lastDot);
                    }
                    localFile = new File(downloadsDir, nameWithoutExt + "_" + counter + extension);
                    counter++;
                }

                // 下载文件
                try (InputStream inputStream = file.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(localFile)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                // The path is copied into a final local for the UI lambda, because localFile is
                // reassigned in the loop.
                String finalPath = localFile.getAbsolutePath();
                runOnUiThread(() -> {
                    Toast.makeText(this, "下载成功: " + finalPath, Toast.LENGTH_LONG).show();
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    Toast.makeText(this, "下载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void loadRootDirectory() {
        // On this early return nothing is loaded, currentDirectory stays null, and the list stays
        // empty.
        if (serverAddress == null || shareName == null) {
            Toast.makeText(this, "缺少服务器或共享文件夹信息", Toast.LENGTH_LONG).show();
            return;
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String rootPath = "smb://" + serverAddress + "/" + shareName + "/";
                    // The root URL ends with "/" so it names the share as a directory, matching
                    // the form of folder entries returned by listFiles.
                    currentDirectory = new SmbFile(rootPath, authentication);

                    // 测试连接是否成功
                    currentDirectory.exists();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This only schedules work: loadDirectoryContent submits its own task
                            // to the pool.
                            loadDirectoryContent();
                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SmbFileBrowserActivity.this,
                                    "无法连接到共享文件夹: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    private void loadDirectoryContent() {
        // currentDirectory is still null until the root connection succeeds.
        if (currentDirectory == null) return;
        // The directory is captured so each UI callback can compare it by identity with
        // currentDirectory and ignore results that are no longer relevant.
        final SmbFile directory = currentDirectory;

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 清空当前列表
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The early clear is guarded too, so a slow task cannot blank a newer
                            // folder's list.
                            if (directory != currentDirectory) return;
                            filesList.clear();
                            filesAdapter.notifyDataSetChanged();
                        }
                    });

                    // 获取目录内容
                    SmbFile[] smbFiles = directory.listFiles();
                    final List<SmbFile> newFilesList = new ArrayList<>();

                    if (smbFiles != null) {
                        for (SmbFile file : smbFiles) {
                            // Entries whose names start with "." are left out of the list.
                            if (!file.getName().startsWith(".")) { // 过滤隐藏文件
                                newFilesList.add(file);
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With three pool threads, an earlier listing can finish after a
                            // later one, so a listing for a directory no longer shown is dropped.
                            if (directory != currentDirectory) return;
                            filesList.clear();
                            filesList.addAll(newFilesList);
                            filesAdapter.notifyDataSetChanged();

                            // Runs only after the stale check, so the path text always matches the
                            // list being shown.
                            currentPathText.setText(directory.getCanonicalPath());
                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SmbFileBrowserActivity.this,
                                    "无法加载目录内容: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    private void browseDirectory(SmbFile directory) {
        try {
            // Skipped when currentDirectory is null, so nothing is pushed before the root has
            // loaded.
            if (currentDirectory != null) {
                navigationStack.push(currentDirectory);
            }

            // Assigning before loading makes any listing still running for the old folder fail its
            // identity check and be dropped.
            currentDirectory = directory;
            loadDirectoryContent();

        } catch (Exception e) {
            Toast.makeText(this, "无法访问目录: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void navigateBack() {
        if (!navigationStack.isEmpty()) {
            // The popped object is the same instance that was pushed, so the identity check in
            // loadDirectoryContent accepts its listing.
            currentDirectory = navigationStack.pop();
            loadDirectoryContent();
        } else {
            finish();
        }
    }

    private void downloadSelectedFiles() {
        // 这里可以实现下载选中文件的功能
        Toast.makeText(this, "下载选中的文件", Toast.LENGTH_SHORT).show();
    }

    private void uploadFile() {
        // 选择要上传到当前目录的文件
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type can be picked. CATEGORY_OPENABLE limits the choices to content that
        // openInputStream can read.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_UPLOAD_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks, results without a URI, and picks made
        // before any directory has loaded.
        if (requestCode != REQUEST_UPLOAD_FILE || resultCode != RESULT_OK || data == null
                || data.getData() == null || currentDirectory == null) return;
        Uri uri = data.getData();
        // The upload goes into the folder shown when the result arrived, even if the user moves
        // elsewhere while it runs.
        SmbFile directory = currentDirectory;
        executorService.execute(() -> {
            try {
                // The last path segment is used unless the provider's display-name query returns a
                // row.
                String name = uri.getLastPathSegment();
                try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
                }
                // The remote file is created as a child of the captured directory, using the
                // picked document's name.
                SmbFile target = new SmbFile(directory, name);
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                     OutputStream outputStream = target.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                runOnUiThread(() -> {
                    Toast.makeText(this, "上传成功: " + target.getName(), Toast.LENGTH_SHORT).show();
                    // Reloads whatever currentDirectory is at this point, so the new file appears
                    // if the user is still in the upload folder.
                    loadDirectoryContent();
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "上传失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // shutdown stops the pool from accepting new tasks but lets tasks already queued run
            // to completion.
            executorService.shutdown();
        }
        // Deletes the video still held for preview when the activity goes away without closing the
        // preview.
        if (previewTempFile != null) {
            previewTempFile.delete();
        }
    }
}
