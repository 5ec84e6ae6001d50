/*
 * Presses the calculator's buttons from a key string and checks the result display. It covers
 * operator precedence, chaining from a previous result, decimal output, replacing an operator,
 * division by zero and clearing.
 */
package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.assertEquals;
import android.widget.TextView;
import cn.belvilor.belvilor.tour.*;
import cn.belvilor.belvilor.tour.activity.CalculatorActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest extends Screens {
    private CalculatorActivity calc;

    @Before
    public void setUp() {
        calc = open(R.id.tool_calculator, CalculatorActivity.class).get();
    }

    /** Presses keys: digits, '.', + - * /, '=' and 'C'. */
    private String press(String keys) {
        for (char k : keys.toCharArray()) {
            int id;
            switch (k) {
                case '+': id = R.id.btn_add; break;
                case '-': id = R.id.btn_subtract; break;
                case '*': id = R.id.btn_multiply; break;
                case '/': id = R.id.btn_divide; break;
                case '=': id = R.id.btn_equals; break;
                case '.': id = R.id.btn_dot; break;
                case 'C': id = R.id.btn_clear; break;
                // Any other character is read as a digit and indexes this table by its distance
                // from '0', so '7' picks btn_7. Only digits are valid here.
                default: id = new int[] {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
                        R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9}[k - '0'];
            }
            calc.findViewById(id).performClick();
        }
        return text(calc, R.id.calculator_result);
    }

    @Test
    public void computesAnExpression() {
        // Multiplication binds first: 2*3 = 6, then 1+6 = 7. The expression line shows × where '*'
        // was pressed.
        assertEquals("7", press("1+2*3="));
        assertEquals("1+2×3=", text(calc, R.id.calculator_expression));
        assertEquals("0", press("C"));
    }

    @Test
    public void precedenceAndChaining() {
        // Equal operators go left to right: 8/2 = 4, 4/2 = 2, 2+1 = 3. Next, 1-(2*3) = -5, and
        // '+2=' then adds to that -5, giving -3.
        assertEquals("3", press("8/2/2+1="));
        assertEquals("-5", press("C1-2*3="));
        assertEquals("-3", press("+2=")); // continues from the result
        // The sum is shown as 0.3, not as the raw double 0.30000000000000004, so the result is
        // formatted before display.
        assertEquals("0.3", press("C0.1+0.2="));
        assertEquals("7", press("C4*+3=")); // a second operator replaces the first
        assertEquals("5", press("C5=")); // a new digit after '=' starts over
        assertEquals("9", press("9="));
    }

    @Test
    public void divisionByZeroShowsAMessage() {
        assertEquals("错误", press("5/0="));
        assertEquals("除数不能为0", ShadowToast.getTextOfLatestToast());
        assertEquals("2", press("C4/2="));
    }
}
