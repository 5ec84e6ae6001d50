/*
 * Checks how the clipboard screen keeps a history. It records each new clipboard text when its
 * window regains focus and lists entries newest first, each with a timestamp. An unchanged
 * clipboard is skipped and single entries can be deleted. The history survives into a new instance
 * of the screen, where a re-copied text moves back to the top.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.ClipboardActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest extends Screens {
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void copyAndFocus(ActivityController<ClipboardActivity> c, String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("t", text));
        // Losing and then regaining focus is what prompts the screen to read the clipboard; idling
        // the main looper runs any work posted in response.
        c.windowFocusChanged(false).windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] texts(ClipboardActivity a) {
        RecyclerView list = a.findViewById(R.id.clipboard_recycler_view);
        // Laying the list out binds its rows, so getChildAt can reach each one.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String[] out = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((TextView) list.getChildAt(i).findViewById(R.id.clipboard_text)).getText().toString();
            String time = ((TextView) list.getChildAt(i).findViewById(R.id.clipboard_time)).getText().toString();
            // Every row's time must be in yyyy-MM-dd HH:mm:ss form.
            assertEquals("time " + time, true, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        return out;
    }

    @Test
    public void recordsTextsNewestFirstAndDeletesOne() {
        ActivityController<ClipboardActivity> c = open(R.id.tool_clipboard, ClipboardActivity.class);
        ClipboardActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        copyAndFocus(c, "第一段");
        copyAndFocus(c, "第二段");
        copyAndFocus(c, "第二段"); // unchanged clipboard: not recorded twice
        assertEquals("[第二段, 第一段]", java.util.Arrays.toString(texts(a)));

        RecyclerView list = a.findViewById(R.id.clipboard_recycler_view);
        // Row 0 is the newest entry, so this removes the second text.
        list.getChildAt(0).findViewById(R.id.clipboard_delete).performClick();
        assertEquals("[第一段]", java.util.Arrays.toString(texts(a)));

        // the history outlives the screen; an older text copied again moves to the top
        c.pause().stop().destroy();
        // A fresh instance must still hold the remaining text. Copying it again places it above
        // the text copied in between, with only two entries in all.
        ActivityController<ClipboardActivity> again = Robolectric.buildActivity(ClipboardActivity.class).setup();
        copyAndFocus(again, "第三段");
        copyAndFocus(again, "第一段");
        assertEquals("[第一段, 第三段]", java.util.Arrays.toString(texts(again.get())));
    }
}
