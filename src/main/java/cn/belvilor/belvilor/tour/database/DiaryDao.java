/*
 * Room data access for diary_entries. It covers insert, update and delete by entity, lookup by id,
 * and queries by date range. A two-step recycle bin works through the deleted column: softDelete
 * sets the flag, and permanentlyDeleteRemoved removes every flagged row. The list and range
 * queries, apart from getDeletedDiaries, skip flagged rows, while getDiaryById ignores the flag.
 * All methods are synchronous, and Room rejects such calls on the main thread unless it is
 * configured to allow them.
 */
package cn.belvilor.belvilor.tour.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import cn.belvilor.belvilor.tour.model.DiaryEntry;

import java.util.List;

@Dao
public interface DiaryDao {
    @Insert
    long insert(DiaryEntry entry);

    @Update
    void update(DiaryEntry entry);

    @Delete
    void delete(DiaryEntry entry);

    @Query("SELECT * FROM diary_entries WHERE id = :id")
    DiaryEntry getDiaryById(int id);

    @Query("SELECT * FROM diary_entries WHERE deleted = 0 ORDER BY date DESC")
    List<DiaryEntry> getAllDiaries();

    /**
     * BETWEEN includes both bounds, and the bounds are in the same milliseconds as date; for
     * example, one day spans 00:00:00.000 to 23:59:59.999.
     */
    @Query("SELECT * FROM diary_entries WHERE deleted = 0 AND date BETWEEN :startTime AND :endTime ORDER BY date DESC")
    List<DiaryEntry> getDiariesByDateRange(long startTime, long endTime);

    @Query("SELECT date FROM diary_entries WHERE deleted = 0 AND date BETWEEN :startTime AND :endTime")
    List<Long> getDiaryDatesInRange(long startTime, long endTime);

    /**
     * Only sets the flag. The row can still be read through getDeletedDiaries until
     * permanentlyDeleteRemoved runs.
     */
    @Query("UPDATE diary_entries SET deleted = 1 WHERE id = :id")
    void softDelete(int id);

    @Query("SELECT * FROM diary_entries WHERE deleted = 1 ORDER BY date DESC")
    List<DiaryEntry> getDeletedDiaries();

    @Query("DELETE FROM diary_entries WHERE deleted = 1")
    void permanentlyDeleteRemoved();
}
