/*
 * Turns a video Uri into a path string and copies a Uri's content into the app's external files
 * directory; the two static methods share no state. getRealPathFromURI chooses by scheme and SDK
 * level: a file Uri yields its path, on Android 10 and later any other Uri is returned as its
 * string with a "content_uri:" prefix, and on older versions a content Uri is looked up in the
 * MediaStore DATA column. Failures are logged; path lookup then falls back to the Uri string,
 * while the copy returns null.
 */
package cn.belvilor.belvilor.tour.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频处理工具类
 */
public class VideoUtils {

    private static final String TAG = "VideoUtils";

    /**
     * 获取视频的真实路径
     * @param context 上下文
     * @param uri 视频Uri
     * @return 真实路径
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // Default result, kept when the query finds no row or, before Android 10, the scheme is
        // neither file nor content.
        String path = uri.toString();
        
        try {
            // 处理 file 类型 URI
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            } 
            // 处理 content 类型 URI
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+
                // 在 Android 10+ 上，返回带 content_uri: 前缀的 URI
                path = "content_uri:" + uri.toString();
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                Cursor cursor = null;
                try {
                    String[] projection = {MediaStore.Video.Media.DATA};
                    cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    // A null or empty cursor leaves path as the Uri string.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Throws if the DATA column is absent; the catch below then keeps the Uri
                        // string.
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        path = cursor.getString(columnIndex);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "查询视频路径失败", e);
                } finally {
                    // Closing in finally releases the cursor even when the query or column lookup
                    // throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取视频真实路径失败", e);
            // Falls back to the raw Uri string rather than null.
            return uri.toString();
        }
        return path;
    }

    /**
     * 复制视频文件到应用私有存储
     * @param context 上下文
     * @param uri 视频Uri
     * @param destFileName 目标文件名
     * @return 私有存储中的文件路径
     */
    public static String copyFileToPrivateStorage(Context context, Uri uri, String destFileName) {
        try {
            // 获取应用私有目录
            File privateDir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available.
            if (privateDir == null) {
                Log.e(TAG, "无法访问应用私有目录");
                return null;
            }
            
            // 创建目标文件
            File destFile = new File(privateDir, destFileName);
            
            // 打开输入流和输出流
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(destFile)) {
                // openInputStream may return null; the output stream has already opened destFile
                // by this point.
                if (inputStream == null) {
                    Log.e(TAG, "无法打开输入流");
                    return null;
                }
                
                // 复制文件内容
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies in 1024-byte chunks until read returns -1 at end of stream;
                // FileOutputStream truncates, so an existing file of the same name is overwritten.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                
                // The path is computed first, then both streams are closed by try-with-resources
                // before the method returns.
                return destFile.getAbsolutePath();
            }
            
        } catch (Exception e) {
            // Covers any I/O or provider failure; callers get null and must check for it.
            Log.e(TAG, "复制文件失败", e);
            return null;
        }
    }
}
