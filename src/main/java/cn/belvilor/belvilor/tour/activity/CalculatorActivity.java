/*
 * Four-function calculator that keeps the typed expression as text and evaluates it with
 * BigDecimal when equals is pressed, doing multiplication and division before addition and
 * subtraction. The digit, dot and operator methods edit the shared StringBuilder and refresh the
 * expression line. calculate drops a trailing operator, evaluates the rest, shows the result, and
 * puts the result text back as the new expression. The justEvaluated flag links these steps: after
 * equals, a digit or dot starts a new expression, while an operator continues from the result.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * 计算器：数字、小数点、加减乘除、等号和清除。按等号时整条算式按先乘除后加减计算。
 */
public class CalculatorActivity extends AppCompatActivity {

    /**
     * Minus is the Unicode minus sign, not the ASCII hyphen. A negative result such as -4
     * therefore keeps an ASCII '-' that no method treats as an operator, and BigDecimal parses it
     * as part of the first number.
     */
    private static final String OPERATORS = "+−×÷";

    private TextView expressionTextView;
    private TextView resultTextView;
    // 当前输入的算式，例如 "1+2×3"
    private final StringBuilder expression = new StringBuilder();
    // 刚按过等号：再输入数字时开始新的算式，输入运算符时接着结果算
    private boolean justEvaluated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        initViews();
        setupClickListeners();
        setupBottomNavigation();
    }

    private void initViews() {
        expressionTextView = findViewById(R.id.calculator_expression);
        resultTextView = findViewById(R.id.calculator_result);
        // The expression starts empty while the result line shows 0.
        updateDisplay("0");
    }

    private void setupClickListeners() {
        int[] digitIds = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
                R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
        for (int i = 0; i < digitIds.length; i++) {
            String digit = String.valueOf(i);
            findViewById(digitIds[i]).setOnClickListener(v -> appendDigit(digit));
        }
        findViewById(R.id.btn_dot).setOnClickListener(v -> appendDot());
        findViewById(R.id.btn_add).setOnClickListener(v -> appendOperator('+'));
        findViewById(R.id.btn_subtract).setOnClickListener(v -> appendOperator('−'));
        findViewById(R.id.btn_multiply).setOnClickListener(v -> appendOperator('×'));
        findViewById(R.id.btn_divide).setOnClickListener(v -> appendOperator('÷'));
        findViewById(R.id.btn_equals).setOnClickListener(v -> calculate());
        Button clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(v -> clear());
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                startActivity(new Intent(this, ToolboxActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(this, ActivityListActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                startActivity(new Intent(this, VideoEditActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                return true;
            }
            return false;
        });
    }

    /**
     * Leading zeros are kept in the text. For example, 007 still parses as 7 in evaluate.
     */
    private void appendDigit(String digit) {
        if (justEvaluated) {
            expression.setLength(0);
            justEvaluated = false;
        }
        expression.append(digit);
        updateDisplay(null);
    }

    private void appendDot() {
        if (justEvaluated) {
            expression.setLength(0);
            justEvaluated = false;
        }
        // Each number may hold only one dot. An empty number gets a leading zero, so pressing dot
        // after 3+ gives 3+0.
        String current = currentNumber();
        if (current.contains(".")) {
            return;
        }
        if (current.isEmpty()) {
            expression.append('0');
        }
        expression.append('.');
        updateDisplay(null);
    }

    private void appendOperator(char operator) {
        // Clearing the flag without clearing the text lets the result carry on. For example, a
        // result of 7 followed by × gives 7×.
        justEvaluated = false;
        // An operator is ignored on an empty expression, so the text never starts with one and
        // evaluate never parses an empty first number.
        if (expression.length() == 0) {
            return;
        }
        // 连按两个运算符时以后按的为准
        char last = expression.charAt(expression.length() - 1);
        // For example, 3+ followed by × becomes 3×.
        if (OPERATORS.indexOf(last) >= 0) {
            expression.setCharAt(expression.length() - 1, operator);
        } else {
            expression.append(operator);
        }
        updateDisplay(null);
    }

    private void calculate() {
        if (expression.length() == 0) {
            return;
        }
        // 末尾是运算符时先去掉
        char last = expression.charAt(expression.length() - 1);
        // For example, 3+ is evaluated as 3.
        if (OPERATORS.indexOf(last) >= 0) {
            expression.setLength(expression.length() - 1);
        }
        try {
            // On a divide by zero, the exception leaves the trimmed expression in place and the
            // flag unset, so the user can keep editing it.
            String result = format(evaluate(expression.toString()));
            expressionTextView.setText(expression + "=");
            resultTextView.setText(result);
            expression.setLength(0);
            expression.append(result);
            justEvaluated = true;
        } catch (ArithmeticException e) {
            Toast.makeText(this, "除数不能为0", Toast.LENGTH_SHORT).show();
            resultTextView.setText("错误");
        }
    }

    private void clear() {
        expression.setLength(0);
        justEvaluated = false;
        updateDisplay("0");
    }

    /**
     * 先把算式拆成数字和运算符，乘除当场算进上一个数，最后把剩下的数依次加减。
     * 除数为0时抛出 ArithmeticException。
     */
    private BigDecimal evaluate(String text) {
        // For example, 1+2×3 goes like this. At + it stores 1. At × it stores 2. At the end, × is
        // pending, so 2 is popped and 2×3=6 is stored, leaving numbers [1, 6] and operators [+],
        // which add up to 7.
        List<BigDecimal> numbers = new ArrayList<>();
        List<Character> operators = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || OPERATORS.indexOf(text.charAt(i)) >= 0) {
                BigDecimal number = new BigDecimal(text.substring(start, i));
                // The first number has no operator before it, so a default + means it is just
                // stored.
                char pending = operators.isEmpty() ? '+' : operators.get(operators.size() - 1);
                if (pending == '×' || pending == '÷') {
                    operators.remove(operators.size() - 1);
                    BigDecimal left = numbers.remove(numbers.size() - 1);
                    // Division is rounded to 16 significant digits, so 1÷3 gives
                    // 0.3333333333333333 instead of throwing for a non-terminating result. A zero
                    // divisor still throws ArithmeticException.
                    number = pending == '×' ? left.multiply(number)
                            : left.divide(number, MathContext.DECIMAL64);
                }
                numbers.add(number);
                if (i < text.length()) {
                    operators.add(text.charAt(i));
                }
                start = i + 1;
            }
        }
        // Only + and − are left at this point. Any operator that is not + subtracts, working left
        // to right.
        BigDecimal result = numbers.get(0);
        for (int i = 0; i < operators.size(); i++) {
            result = operators.get(i) == '+' ? result.add(numbers.get(i + 1))
                    : result.subtract(numbers.get(i + 1));
        }
        return result;
    }

    private String format(BigDecimal value) {
        // Any zero, such as 0.0 from 0.5×0, is shown as a plain 0.
        if (value.signum() == 0) {
            return "0";
        }
        // toPlainString avoids exponent notation. For example, 1000 after stripTrailingZeros would
        // print as 1E+3 but shows as 1000, and 2.50 shows as 2.5.
        return value.round(MathContext.DECIMAL64).stripTrailingZeros().toPlainString();
    }

    // 算式中最后一个运算符之后的数字
    private String currentNumber() {
        // The scan goes back to the last operator. For example, 12+3.4 gives 3.4, and an empty
        // string is returned right after an operator.
        int i = expression.length();
        while (i > 0 && OPERATORS.indexOf(expression.charAt(i - 1)) < 0) {
            i--;
        }
        return expression.substring(i);
    }

    private void updateDisplay(String result) {
        expressionTextView.setText(expression.toString());
        // null leaves the result line as it was, so typing does not erase the last result.
        if (result != null) {
            resultTextView.setText(result);
        }
    }
}
