package cn.belvilor.belvilor.tour.diary;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.database.DiaryDao;
import cn.belvilor.belvilor.tour.database.DiaryDatabase;
import cn.belvilor.belvilor.tour.model.DiaryEntry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the diary tests: database work off the main thread, entries, rows, a PNG file. */
final class DiaryTests {
    private DiaryTests() {
    }

    /** Room refuses the main thread: run the DAO call on a worker and wait for it. */
    static <T> T dao(Function<DiaryDao, T> call) {
        DiaryDao dao = DiaryDatabase.getInstance(RuntimeEnvironment.getApplication()).diaryDao();
        AtomicReference<T> result = new AtomicReference<>();
        Thread t = new Thread(() -> result.set(call.apply(dao)));
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }

    static int insert(String title, String content, long date) {
        DiaryEntry e = new DiaryEntry();
        e.setTitle(title);
        e.setContent(content);
        e.setDate(date);
        e.setMood("开心");
        e.setWeather("晴");
        return dao(d -> (int) d.insert(e));
    }

    static long at(int year, int month, int day, int hour, int minute, int second, int milli) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, milli);
        return c.getTimeInMillis();
    }

    /** The nth (from 1) grid cell showing this solar day, bound by the app's CalendarAdapter. */
    static View cell(RecyclerView grid, String day, int nth) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            TextView dayText = holder.itemView.findViewById(R.id.calendar_day_text);
            if (dayText.getText().toString().equals(day) && --nth == 0) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no cell " + day);
    }

    /** The diary count badge of a cell, or null when it is hidden. */
    static String badge(View cell) {
        TextView count = cell.findViewById(R.id.diary_count_text);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    /** Sets the month/year picker dialog that the month title opens, and confirms it. */
    static void pickMonth(android.app.Activity activity, int year, int month) {
        activity.findViewById(R.id.month_year_text).performClick();
        android.app.AlertDialog picker = dialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.year_picker)).setValue(year);
        ((android.widget.NumberPicker) picker.findViewById(R.id.month_picker)).setValue(month);
        ok(picker);
    }

    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        return org.robolectric.Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static void click(android.app.Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    static void click(android.app.Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
    }

    static String text(android.app.Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static String read(File file) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** The chooser the activity just started: its file is shared by a content URI and read back through it. */
    static String shared(android.app.Activity activity) throws java.io.IOException {
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        android.net.Uri stream = share.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        org.junit.Assert.assertEquals(android.content.ContentResolver.SCHEME_CONTENT, stream.getScheme());
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(stream)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's positive button; the dialog delivers the press through the looper. */
    static void ok(android.app.AlertDialog dialog) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns the row at this position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of this class under root (views a dialog builds in code have no id). */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static File png(Context context, String name, int w, int h) throws Exception {
        File f = new File(context.getFilesDir(), name);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, 0x3366CC);
            }
        }
        ImageIO.write(img, "png", f);
        return f;
    }
}
