/*
 * Writes diary entries as pretty-printed JSON files into a folder under the shared public
 * Documents directory and reads them back. Both backup methods start a new background thread and
 * return at once, so callers get no result and learn of failures only from the log. A full backup
 * creates a new timestamped file each time, while a single-entry backup reuses one file per entry
 * id. restoreFromBackup runs on the caller's thread and accepts either kind of file.
 */
package cn.belvilor.belvilor.tour.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.belvilor.belvilor.tour.model.DiaryEntry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日记自动备份管理器
 * 自动将日记备份到本地 Documents/慢的你/日记备份 文件夹
 */
public class DiaryAutoBackup {
    private static final String TAG = "DiaryAutoBackup";
    /**
     * The slash makes this a two-level path below Documents, and mkdirs creates both levels.
     */
    private static final String BACKUP_DIR_NAME = "慢的你/日记备份";
    private static final String BACKUP_FILE_PREFIX = "diary_backup_";
    private static final String BACKUP_FILE_SUFFIX = ".json";

    /**
     * 全量备份所有日记
     */
    public static void backupAllDiaries(Context context, List<DiaryEntry> diaries) {
        // The list is serialized on the new thread, so edits the caller makes to it after this
        // call may or may not reach the file.
        new Thread(() -> {
            try {
                // 获取备份目录
                File backupDir = getBackupDirectory(context);

                // 创建文件名（包含时间戳）
                String fileName = "diary_full_backup_" + 
                    new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date()) + BACKUP_FILE_SUFFIX;

                // The name is stamped to the second, so two full backups started within the same
                // second get the same name and the later write replaces the earlier file.
                File backupFile = new File(backupDir, fileName);

                // 转换为 JSON
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                String json = gson.toJson(diaries);

                // 写入文件
                try (FileWriter writer = new FileWriter(backupFile)) {
                    writer.write(json);
                }

                Log.d(TAG, "全量日记备份成功: " + backupFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "全量日记备份失败", e);
            }
        }).start();
    }

    /**
     * 备份单篇日记
     */
    public static void backupSingleDiary(Context context, DiaryEntry diary) {
        new Thread(() -> {
            try {
                // Example: an entry with id 42 goes to diary_backup_id_42.json, so backing up that
                // entry again overwrites its previous copy.
                File backupDir = getBackupDirectory(context);

                // 使用日记 ID 作为文件名
                String fileName = BACKUP_FILE_PREFIX + "id_" + diary.getId() + BACKUP_FILE_SUFFIX;
                File backupFile = new File(backupDir, fileName);

                // 转换为 JSON
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                String json = gson.toJson(diary);

                // 写入文件
                try (FileWriter writer = new FileWriter(backupFile)) {
                    writer.write(json);
                }

                Log.d(TAG, "单篇日记备份成功: " + backupFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "单篇日记备份失败", e);
            }
        }).start();
    }

    /**
     * 从备份文件恢复日记
     */
    public static List<DiaryEntry> restoreFromBackup(Context context, File backupFile) {
        // Lines are joined without separators; JSON allows no raw line breaks inside strings, so
        // the document stays intact.
        try {
            // 读取文件
            StringBuilder content = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(backupFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
            }

            // 解析 JSON
            Gson gson = new Gson();
            String json = content.toString().trim();
            // A full backup is an array and a single backup an object, so a leading brace means
            // one entry, wrapped in a list so callers always get a list.
            if (json.startsWith("{")) {
                List<DiaryEntry> single = new ArrayList<>();
                single.add(gson.fromJson(json, DiaryEntry.class));
                return single;
            }
            Type listType = new TypeToken<List<DiaryEntry>>(){}.getType();
            return gson.fromJson(content.toString(), listType);
        } catch (Exception e) {
            Log.e(TAG, "恢复备份失败", e);
            // Null, not an empty list, signals any read or parse failure.
            return null;
        }
    }

    /**
     * 获取所有备份文件列表
     */
    public static File[] getBackupFiles(Context context) {
        File backupDir = getBackupDirectory(context);
        if (!backupDir.exists()) {
            return new File[0];
        }

        // Both prefixes are needed because diary_full_backup_ does not begin with diary_backup_.
        return backupDir.listFiles((dir, name) ->
            name.startsWith(BACKUP_FILE_PREFIX) || name.startsWith("diary_full_backup_")
        );
    }

    /**
     * 删除备份文件
     */
    public static boolean deleteBackupFile(File backupFile) {
        if (backupFile != null && backupFile.exists()) {
            return backupFile.delete();
        }
        return false;
    }

    /**
     * 获取备份目录，不存在时创建
     */
    private static File getBackupDirectory(Context context) {
        // 使用公共 Documents 目录
        File documentsDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS
        );

        File backupDir = new File(documentsDir, BACKUP_DIR_NAME);

        if (!backupDir.exists()) {
            // The result of mkdirs is ignored; if creation fails, the later file write throws and
            // the backup thread logs it.
            backupDir.mkdirs();
        }

        return backupDir;
    }
}
