/*
 * Enters tracking numbers in the delivery query screen and checks the lookup. The buttons show a
 * busy label while working and restore it afterwards. Results fill a list with the oldest event
 * last. The detect button names the courier from the number and then queries. A number that
 * matches no courier ends on the empty view, and blank input only raises a field error.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.*;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.DeliveryQueryActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeliveryQueryTest extends Screens {
    private DeliveryQueryActivity a;
    private RecyclerView list;

    @Before
    public void setUp() {
        a = open(R.id.tool_delivery_query, DeliveryQueryActivity.class).get();
        list = a.findViewById(R.id.delivery_info_recycler_view);
    }

    private void type(String number) {
        ((EditText) a.findViewById(R.id.tracking_number_input)).setText(number);
    }

    private String row(int i) {
        // Laying out a tall list binds enough rows for getChildAt to reach index i.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        View v = list.getChildAt(i);
        return ((TextView) v.findViewById(R.id.time_text)).getText() + " " + ((TextView) v.findViewById(R.id.context_text)).getText();
    }

    @Test
    public void queryShowsTheHistoryNewestFirst() {
        type("SF1234567890");
        a.findViewById(R.id.query_button).performClick();
        assertEquals("查询中...", text(a, R.id.query_button));
        // Results come after the busy label, so the list turning visible marks the end of the
        // query.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        int n = list.getAdapter().getItemCount();
        assertTrue(n >= 3);
        // The last and oldest row is the pickup event, naming the courier and the number's last
        // four digits.
        assertTrue(row(n - 1), row(n - 1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 【.*】顺丰速运快递员已揽收，单号尾号7890"));
        // Every row starts with a timestamp in the same format, so the first row comparing greater
        // than the last shows the list is newest first.
        assertTrue(row(0).compareTo(row(n - 1)) > 0);
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals("查询", text(a, R.id.query_button));
    }

    @Test
    public void detectCompanyThenQueries() {
        type("JD0012345678");
        a.findViewById(R.id.detect_company_button).performClick();
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("识别到快递公司: 京东物流", ShadowToast.getTextOfLatestToast());
        assertTrue(row(list.getAdapter().getItemCount() - 1).contains("京东物流快递员已揽收"));
        assertEquals("自动识别", text(a, R.id.detect_company_button));

        // a number no courier matches: the detection message, then the query's empty view
        type("12-34");
        a.findViewById(R.id.detect_company_button).performClick();
        TextView empty = a.findViewById(R.id.empty_view);
        // Waits until the empty view is both visible and filled in before its message is read.
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE && empty.getText().length() > 0);
        assertEquals("未查询到物流信息，请检查单号", empty.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyNumberIsRefused() {
        // Whitespace-only input counts as empty: both buttons leave only an error on the field,
        // stay enabled, query nothing and show no toast.
        type("   ");
        a.findViewById(R.id.query_button).performClick();
        a.findViewById(R.id.detect_company_button).performClick();
        EditText input = a.findViewById(R.id.tracking_number_input);
        assertEquals("请输入快递单号", input.getError().toString());
        assertTrue(a.findViewById(R.id.query_button).isEnabled());
        assertTrue(a.findViewById(R.id.detect_company_button).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
