/*
 * Robolectric tests drive the accounting book and recycle-bin screens against an in-process
 * backend whose Store the tests read and change directly. Each test starts from a fresh backend
 * with two users, logs in as one of them, opens a screen and checks rows, totals and toasts
 * against the store's live and deleted record lists. Rows load from the backend after setup, so
 * checks wait for row counts or toasts. Test code that reads or changes the store lists holds the
 * store's monitor, so it does not interleave with other code that locks the same object.
 */
package cn.belvilor.belvilor.tour.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.AccountingActivity;
import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.activity.RecycleBinActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tourbackend.BackendServer;
import tourbackend.Store;

/** The accounting book and its recycle bin, per user, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountingTest {
    private BackendServer server;
    private Store store;
    /**
     * Ids of the logged-in user and of a second user whose records must stay hidden and untouched.
     */
    private int me;
    private int other;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        store = server.store;
        // Singletons are reset so that state from an earlier test does not carry over.
        TestSupport.resetSingletons();
        me = store.addUser("bookkeeper", "book@visitor.example", "secret-book").id;
        other = store.addUser("neighbour", "next@visitor.example", "secret-next").id;
    }

    private void login() {
        UserSessionManager.getInstance(ApplicationProvider.getApplicationContext()).saveUserSession(me, "bookkeeper");
    }

    /**
     * Places a record straight into a user's bin: it is created as a live record, taken out of the
     * live list, stamped deleted at noon of its date and added to the deleted list.
     */
    private JsonObject binned(int user, String type, double amount, String date) {
        synchronized (store) {
            JsonObject rec = store.addAccountingRecord(user, type, amount, "其他", "", date);
            store.accounting.remove(rec);
            rec.addProperty("deleted_at", date + " 12:00:00");
            store.accountingDeleted.add(rec);
            return rec;
        }
    }

    private List<JsonObject> mine(List<JsonObject> list, int user) {
        synchronized (store) {
            // toList copies the matches, so the result can still be read after the lock is
            // released.
            return list.stream().filter(o -> o.get("user_id").getAsInt() == user).toList();
        }
    }

    private static <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> expected) {
        // Asserts that the last started intent targets the expected screen before building it, so
        // a wrong navigation fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static View row(RecyclerView rv, int position) {
        // An exact width and an unspecified height let the list grow to fit its rows, so the
        // holder at the requested position is bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String expected) {
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RecyclerView waitRows(AppCompatActivity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        // Callers wait for the expected count because rows arrive from the backend after the
        // screen is set up.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    private AccountingActivity openFromHome() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Idling runs home's pending main-thread work before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.accounting_button).performClick();
        return next(home, AccountingActivity.class);
    }

    @Test
    public void homeAndToolboxOpenTheBookBehindLogin() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.accounting_button).performClick();
        // Without a session the button only shows a log-in toast and starts nothing.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        login();
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_accounting).performClick();
        next(toolbox, AccountingActivity.class);
    }

    @Test
    public void bookShowsOwnRecordsTotalsAddsAndDeletes() {
        store.addAccountingRecord(me, "收入", 100, "工资", "六月", "2025-06-01");
        store.addAccountingRecord(me, "支出", 30.5, "餐饮", "午饭", "2025-06-02");
        // The other user's 999 must not show up in rows or totals.
        store.addAccountingRecord(other, "支出", 999, "其他", "", "2025-06-03");
        login();
        AccountingActivity book = openFromHome();
        RecyclerView rv = waitRows(book, R.id.records_recycler_view, 2);
        // The totals come from the user's two records: 100 income and 30.5 expense, so the balance
        // is 100 − 30.5 = 69.50, shown with two decimals.
        assertEquals("收入: 100.00", text(book, R.id.income_total_text));
        assertEquals("支出: 30.50", text(book, R.id.expense_total_text));
        assertEquals("结余: 69.50", text(book, R.id.balance_text));

        book.findViewById(R.id.add_record_button).performClick();
        // With no amount entered the add is refused, and the store still holds two records for
        // this user.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertEquals(2, mine(store.accounting, me).size());

        ((RadioButton) book.findViewById(R.id.income_radio)).setChecked(true);
        ((TextView) book.findViewById(R.id.amount_input)).setText("20");
        ((TextView) book.findViewById(R.id.category_input)).setText("奖金");
        book.findViewById(R.id.add_record_button).performClick();
        waitToast("记账成功");
        waitRows(book, R.id.records_recycler_view, 3);
        assertEquals("收入: 120.00", text(book, R.id.income_total_text));
        // The new record is appended to the store, third in this user's list.
        assertEquals("奖金", mine(store.accounting, me).get(2).get("category").getAsString());

        row(rv, 2).findViewById(R.id.delete_button).performClick(); // the oldest: income 100
        waitToast("已移入回收站");
        assertEquals(2, rv.getAdapter().getItemCount());
        // Deleting the 100 income leaves only the new 20 as income.
        assertEquals("收入: 20.00", text(book, R.id.income_total_text));
        assertEquals(100, mine(store.accountingDeleted, me).get(0).get("amount").getAsDouble(), 0);
        assertEquals(1, mine(store.accounting, other).size());
    }

    @Test
    public void deleteThenRestoreReturnsTheSameRecord() {
        // deepCopy keeps the values as they were created, so the later comparison checks against
        // them and not against the store's live object.
        JsonObject original = store.addAccountingRecord(me, "支出", 12.5, "交通", "地铁", "2025-06-05").deepCopy();
        login();
        AccountingActivity book = openFromHome();
        RecyclerView rv = waitRows(book, R.id.records_recycler_view, 1);
        row(rv, 0).findViewById(R.id.delete_button).performClick();
        waitToast("已移入回收站");

        book.findViewById(R.id.recycle_bin_button).performClick();
        RecycleBinActivity bin = next(book, RecycleBinActivity.class);
        RecyclerView binRows = waitRows(bin, R.id.deleted_records_recycler_view, 1);
        row(binRows, 0).findViewById(R.id.delete_button).performClick();
        waitToast("记录恢复成功");
        assertEquals(0, binRows.getAdapter().getItemCount());
        List<JsonObject> back = mine(store.accounting, me);
        assertEquals(1, back.size());
        // The restored record keeps its id and each of the other listed fields.
        for (String field : new String[] {"id", "type", "amount", "category", "description", "date"}) {
            assertEquals(field, original.get(field), back.get(0).get(field));
        }

        binned(me, "支出", 5, "2025-06-06");
        JsonObject gone = binned(me, "收入", 6, "2025-06-07");
        RecycleBinActivity again = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        RecyclerView rows = waitRows(again, R.id.deleted_records_recycler_view, 2);
        // the newer record, the first row, is gone from the server meanwhile: only its restore fails
        synchronized (store) {
            store.accountingDeleted.remove(gone);
        }
        // Restore-all tries each row: the 5 comes back, and the 6 that was removed from the store
        // fails with a toast.
        again.findViewById(R.id.restore_all_button).performClick();
        TestSupport.waitFor(() -> mine(store.accountingDeleted, me).isEmpty()
                && "恢复记录失败".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The record restored earlier plus the 5 give two live records, and the failed 6 stays
        // behind as the bin's one row.
        assertEquals(2, mine(store.accounting, me).size());
        assertEquals("6.0", ((TextView) row(rows, 0).findViewById(R.id.record_amount)).getText().toString());
    }

    @Test
    public void clearingEmptiesOnlyThatUsersBin() {
        binned(me, "支出", 1, "2025-06-01");
        binned(me, "支出", 2, "2025-06-02");
        // The other user's bin entry must survive the clear.
        binned(other, "支出", 3, "2025-06-03");
        login();
        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        RecyclerView rows = waitRows(bin, R.id.deleted_records_recycler_view, 2);
        bin.findViewById(R.id.clear_all_button).performClick();
        waitToast("回收站已清空");
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(0, mine(store.accountingDeleted, me).size());
        assertEquals(1, mine(store.accountingDeleted, other).size());
    }
}
