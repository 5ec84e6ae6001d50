/*
 * Drives the diary tool end to end on seeded data. Diaries are inserted through the DAO helpers
 * and the screen is opened from the toolbox. The tests cover the timeline, delete by long press,
 * text export and sharing, the calendar's per-day counts, and the recycle bin's restore, delete
 * and empty actions. The tests wait on adapter counts or toasts because loads and writes finish
 * after the clicks that start them.
 */
package cn.belvilor.belvilor.tour.diary;

import static cn.belvilor.belvilor.tour.diary.DiaryTests.*;
import static cn.belvilor.belvilor.tour.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.*;
import cn.belvilor.belvilor.tour.model.DiaryEntry;
import cn.belvilor.belvilor.tour.utils.DiaryAutoBackup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {
    private DiaryActivity diary;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
    }

    /** Toolbox, then the diary tool; waits for the timeline to hold this many diaries. */
    private void openFromToolbox(int expected) {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        click(toolbox, R.id.tool_diary);
        diary = next(toolbox, DiaryActivity.class);
        list = diary.findViewById(R.id.diary_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == expected);
    }

    private RecyclerView grid() {
        return diary.findViewById(R.id.calendar_recycler_view);
    }

    @Test
    public void timelineDeleteExportBackupAndCalendarFromToolbox() throws Exception {
        // Two diaries fall on 10 March, one on the 12th and the newest on the 20th; the later
        // badge checks of 2, 1 and none depend on these dates.
        insert("上午", "去博物馆", at(2025, 3, 10, 9, 0, 0, 0));
        insert("下午", "看展览", at(2025, 3, 10, 15, 0, 0, 0));
        insert("次日", "写笔记", at(2025, 3, 12, 8, 0, 0, 0));
        int latest = insert("最新", "要删的", at(2025, 3, 20, 8, 0, 0, 0));
        openFromToolbox(4);
        // every load backs up all diaries
        waitFor(() -> Arrays.stream(DiaryAutoBackup.getBackupFiles(diary))
                .anyMatch(f -> f.getName().startsWith("diary_full_backup_")));

        // a long press moves the newest diary to the recycle bin
        row(list, 0).performLongClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("日记已删除", ShadowToast.getTextOfLatestToast());
        // The entry is still found by id but marked deleted, so the long press is a soft delete
        // into the recycle bin.
        assertTrue(dao(d -> d.getDiaryById(latest)).isDeleted());

        // export of all listed diaries as text, with the author asked first
        click(diary, R.id.export_button);
        AlertDialog author = dialog();
        find(author.getWindow().getDecorView(), EditText.class).setText("小林");
        ok(author);
        // Item 0 of the format list is chosen; the file must hold the three remaining diaries and
        // not the deleted one.
        shadowOf(dialog()).clickOnItem(0);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("导出成功"));
        // The file path is whatever follows the file-location label in the success toast.
        File text = new File(ShadowToast.getTextOfLatestToast().split("文件位置: ")[1]);
        String exported = read(text);
        assertTrue(exported, exported.contains("作者: 小林") && exported.contains("【上午】")
                && exported.contains("看展览") && exported.contains("【次日】") && !exported.contains("要删的"));
        // the export is offered for sharing, through the app's file provider
        assertEquals(exported, shared(diary));

        // calendar view: days with diaries carry their count
        click(diary, R.id.view_calendar);
        assertEquals(View.VISIBLE, diary.findViewById(R.id.month_navigation_bar).getVisibility());
        pickMonth(diary, 2025, 3);
        // The 20th has no badge because its only diary was deleted.
        waitFor(() -> "2".equals(badge(cell(grid(), "10", 1))));
        assertEquals("1", badge(cell(grid(), "12", 1)));
        assertNull(badge(cell(grid(), "20", 1)));

        // a day with one diary opens it; a day with several lists them; an empty day says so
        cell(grid(), "12", 1).performClick();
        // The detail screen starts later, so the test waits until an intent is pending before
        // taking it.
        waitFor(() -> shadowOf(diary).peekNextStartedActivity() != null);
        Intent detail = shadowOf(diary).getNextStartedActivity();
        assertEquals(DiaryDetailActivity.class.getName(), detail.getComponent().getClassName());
        cell(grid(), "11", 1).performClick();
        waitFor(() -> "该日期没有日记".equals(ShadowToast.getTextOfLatestToast()));
        cell(grid(), "10", 1).performClick();
        // A day with two diaries brings back the list, holding just that day's two entries, with
        // the count in the toast.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2025年03月10日 的日记 (2篇)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarMarksOnlyTheMonthsOwnDaysAtItsEdges() {
        // Entries sit on the last millisecond of a month and the first of the next, so any
        // off-by-one in the month bounds shows up as a wrong badge.
        insert("二月末", "", at(2025, 2, 28, 23, 59, 59, 999));
        insert("三月初", "", at(2025, 3, 1, 0, 0, 0, 0));
        insert("三月末", "", at(2025, 3, 31, 23, 59, 59, 999));
        insert("四月初", "", at(2025, 4, 1, 0, 0, 0, 0));
        openFromToolbox(4);
        click(diary, R.id.view_calendar);
        pickMonth(diary, 2025, 3);
        // March 2025 starts on a Saturday: Feb 23-28 lead the grid and Apr 1-5 close it
        waitFor(() -> "1".equals(badge(cell(grid(), "1", 1))));
        assertEquals("1", badge(cell(grid(), "31", 1)));
        // 28 here is 28 February among the leading cells, and the second 1 is 1 April among the
        // trailing cells; both have diaries yet must stay unmarked.
        assertNull(badge(cell(grid(), "28", 1)));
        assertNull(badge(cell(grid(), "1", 2)));
        // the next month marks its own first day
        click(diary, R.id.next_month_button);
        waitFor(() -> "1".equals(badge(cell(grid(), "1", 1))));
        // April 2025 starts on a Tuesday, so 31 is 31 March among the leading cells; it holds a
        // diary but must stay unmarked.
        assertNull(badge(cell(grid(), "31", 1)));
    }

    @Test
    public void recycleBinRestoresDeletesOneAndEmpties() {
        int keep = insert("留着", "", at(2025, 3, 1, 8, 0, 0, 0));
        int a = insert("恢复我", "", at(2025, 3, 2, 8, 0, 0, 0));
        int b = insert("永久删", "", at(2025, 3, 3, 8, 0, 0, 0));
        int c = insert("清空删", "", at(2025, 3, 4, 8, 0, 0, 0));
        // Three of the four are soft-deleted up front, so the timeline opens with one and the bin
        // with three.
        for (int id : new int[] {a, b, c}) {
            dao(d -> { d.softDelete(id); return null; });
        }
        openFromToolbox(1);
        click(diary, R.id.recycle_bin_button);
        DiaryRecycleBinActivity bin = next(diary, DiaryRecycleBinActivity.class);
        RecyclerView binList = bin.findViewById(R.id.recycle_bin_recycler_view);
        waitFor(() -> binList.getAdapter().getItemCount() == 3);

        // rows are newest first: c, b, a
        row(binList, 2).performLongClick();
        shadowOf(dialog()).clickOnItem(0);
        waitFor(() -> binList.getAdapter().getItemCount() == 2);
        assertEquals("日记已恢复", ShadowToast.getTextOfLatestToast());
        assertTrue(!dao(d -> d.getDiaryById(a)).isDeleted());

        row(binList, 1).performLongClick();
        // Menu item 1 deletes permanently, after a confirmation dialog that ok accepts.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        AlertDialog confirm = dialog();
        ok(confirm);
        waitFor(() -> binList.getAdapter().getItemCount() == 1);
        // A permanent delete removes the entry, so the lookup by id returns null, unlike after the
        // soft delete above.
        assertNull(dao(d -> d.getDiaryById(b)));

        click(bin, R.id.clear_recycle_bin);
        ok(dialog());
        waitFor(() -> binList.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, bin.findViewById(R.id.empty_text).getVisibility());
        assertNull(dao(d -> d.getDiaryById(c)));
        List<DiaryEntry> alive = dao(d -> d.getAllDiaries());
        // After the bin is emptied, only a and keep remain, newest first: a (2 March) before keep
        // (1 March).
        assertEquals(Arrays.asList(a, keep), Arrays.asList(alive.get(0).getId(), alive.get(1).getId()));

        click(bin, R.id.clear_recycle_bin);
        // Emptying an already empty bin shows this toast at once, with no dialog to accept.
        assertEquals("回收站已经是空的", ShadowToast.getTextOfLatestToast());
    }
}
