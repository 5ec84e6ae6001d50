/*
 * Room database holding the single DiaryEntry table. getInstance opens it once per process and
 * gives every caller the same instance, and diaryDao provides the queries.
 */
package cn.belvilor.belvilor.tour.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import cn.belvilor.belvilor.tour.model.DiaryEntry;

/**
 * Changing DiaryEntry's columns without raising this version and supplying a migration makes Room
 * fail when it opens an existing database.
 */
@Database(entities = {DiaryEntry.class}, version = 1, exportSchema = false)
public abstract class DiaryDatabase extends RoomDatabase {
    private static volatile DiaryDatabase instance;

    public abstract DiaryDao diaryDao();

    // Synchronized so that concurrent first calls build only one database. Using the application
    // context keeps the singleton from holding an Activity.
    public static synchronized DiaryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    DiaryDatabase.class, "diary_database").build();
        }
        return instance;
    }
}
