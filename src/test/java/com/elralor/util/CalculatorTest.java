/*
 * Tests Calculator, which takes keypad key names one at a time through onKey and writes its result
 * to a TextView. setUp presses C so every test starts cleared. Each keys call continues from what
 * the previous call left, so sequences within one test build on each other unless they begin with
 * C.
 */
package com.elralor.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private TextView display;
    private Calculator calculator;

    @Before
    public void setUp() {
        // The activity is only created, not started, because the calculator and the TextView need
        // nothing more than a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        display = new TextView(activity);
        calculator = new Calculator(display, activity);
        calculator.onKey("C");
    }

    /** Presses the keys, as the Pay01 keypad sends them, and gives what the display shows. */
    private String keys(String... keys) {
        for (String key : keys) {
            calculator.onKey(key);
        }
        return display.getText().toString();
    }

    @Test
    public void digitsAreGroupedAndLimitedToEight() {
        assertEquals("1,234", keys("1", "2", "3", "4"));
        // The ninth digit is dropped, so at most eight integer digits are kept.
        assertEquals("12,345,678", keys("5", "6", "7", "8", "9"));
        assertEquals(new BigDecimal("12345678"), calculator.getDisplayValue());
        assertEquals("0", keys("C", "0", "00"));
        // After 0, pressing 1 replaces the zero and 00 appends two zeros, giving 100.
        assertEquals("100", keys("1", "00"));
        assertEquals("-195", keys("C", "5", "-", "2", "0", "0", "="));
        // A leading minus acts on 0, giving 0 − 123.5.
        assertEquals("-123.5", keys("C", "-", "1", "2", "3", ".", "5", "="));
    }

    @Test
    public void fractionTakesTwoDigits() {
        // A second point is ignored, and so is a third fraction digit.
        assertEquals("1.23", keys("1", ".", "2", "3", "4", "."));
        assertEquals("0.5", keys("=", ".", "5"));
        // Deleting from 12.05 leaves 12.0 with its trailing zero, and 3 then fills the second
        // place.
        assertEquals("12.0", keys("C", "1", "2", ".", "0", "5", "DEL"));
        assertEquals("12.03", keys("3"));
    }

    @Test
    public void operatorsRunLeftToRight() {
        // There is no precedence: (2 + 3) × 4 = 20, and 2 / 3 rounds to two places.
        assertEquals("20", keys("2", "+", "3", "X", "4", "="));
        assertEquals("0.67", keys("2", "/", "3", "="));
        assertEquals("5", keys("9", "-", "4", "="));
        // Consecutive operator keys replace one another, so only the last + applies, giving 3 + 4.
        assertEquals("7", keys("3", "+", "-", "X", "+", "4", "="));
        // +- negates the shown 5, and then −5 + 3 = −2.
        assertEquals("-2", keys("5", "=", "+-", "+", "3", "="));
    }

    @Test
    public void percentRescalesTheOperand() {
        assertEquals("0.05", keys("5", "%"));
        // 400 becomes 4, then 0.04, then 0.0004, which rounds to 0 at two places.
        assertEquals("0", keys("C", "4", "0", "0", "%", "%", "%"));
        assertEquals("10", keys("C", "1", "0", "0", "0", "%"));
        // Percent rescales only the operand: this is 200 + 0.1, not ten percent of 200.
        assertEquals("200.1", keys("C", "2", "0", "0", "+", "1", "0", "%", "="));
    }

    @Test
    public void errorsShowTheirTextAndStartOver() {
        // An error shows its text, and the next digit starts a new number.
        assertEquals("除數不可為0", keys("8", "/", "0", "="));
        assertEquals("3", keys("3"));
        // 99,999,999 × 10 has nine integer digits, one over the limit, and leaves a value of zero.
        assertEquals("資料過長", keys("C", "9", "9", "9", "9", "9", "9", "9", "9", "X", "1", "0", "="));
        assertEquals(BigDecimal.ZERO, calculator.getDisplayValue());
    }

    @Test
    public void powerRoundsAndCountsIntegerDigitsOnly() {
        // 3 to the power −1 is 0.333…, rounded to 0.33.
        assertEquals("0.33", keys("3", "^", "1", "+-", "="));
        // 1000.5² = 1,001,000.25 fits because only its seven integer digits count, while 9999³ =
        // 999,700,029,999 has twelve and overflows.
        assertEquals("1,001,000.25", keys("C", "1", "0", "0", "0", ".", "5", "^", "2", "="));
        assertEquals("資料過長", keys("C", "9", "9", "9", "9", "^", "3", "="));
    }

    @Test
    public void delAndClear() {
        assertEquals("123", keys("1", "2", "3", "4", "DEL"));
        assertEquals("0", keys("DEL", "DEL", "DEL"));
        // C also drops the pending 7 +, so 5 = shows 5. In the next case DEL turns 12 into 1
        // before 5 + 1 = 6.
        assertEquals("5", keys("7", "+", "C", "5", "="));
        assertEquals("6", keys("C", "5", "+", "1", "2", "DEL", "="));
    }
}
