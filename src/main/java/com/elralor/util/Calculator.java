/*
 * Runs a key-driven calculator on an Android TextView: onKey maps each key label to digit entry, a
 * binary operator, equals, percent, square root, clear, delete, sign change or memory. The text on
 * the display is the operand being typed; parseDisplay strips group separators to read it, and
 * showValue and showFormatted write numbers back with a comma every three digits. Operators apply
 * strictly left to right: an operator key pressed during entry runs computeResult on the
 * accumulator, the pending operator and the displayed operand, then stores and shows the rounded
 * result. Results are rounded to the precision preference and refused past maxDigits integer
 * digits. Failures thrown while handling a key are caught in onKey, which mostly shows an error
 * message or 0 and resets the pending operation and accumulator.
 */
package com.elralor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Encapsulates a relatively simple accumulator type calculator engine.
 * The calculator works by building a series of alternating operands and
 * operations within the class; each operation key (and "=") completes the
 * outstanding operation. The result and subsequent requests are echoed back
 * to the caller through the TextView display widget that was supplied in the
 * constructor.
 */

public final class Calculator {

    /** Calculation states */

    private enum Operator {
        PLUS,
        MINUS,
        DIV,
        MUL,
        POW,
        /**
         * NOP means nothing is pending, so computeResult returns the displayed operand as it is;
         * this is how the first number of a calculation enters the accumulator.
         */
        NOP
    }

    /**
     * GET_NUMBER means keys are building an operand in the display. GET_OPERATION means the
     * display holds a result or error, so the next digit or point key starts a fresh operand, and
     * operator keys only replace pendingOp.
     */
    private enum InputState {
        GET_NUMBER,
        GET_OPERATION
    }

    /**
     * Checked exception for a value with more than maxDigits integer digits; onKey answers it by
     * showing errTooLong.
     */
    private static class OverflowException extends Exception {

    }

    /**
     * Being an ArithmeticException, it lands in onKey's general ArithmeticException handler, which
     * shows errDivideByZero.
     */
    private static class DivideByZeroException extends ArithmeticException {

    }

    /**
     * Also an ArithmeticException, so onKey catches it ahead of the general handler to show
     * errNegativeRoot instead.
     */
    private static class NegativeRootException extends ArithmeticException { }

    /**
     * Inserted by showFormatted and removed again before any text is counted or parsed in
     * countDigits, appendChar and parseDisplay.
     */
    private static String  groupSeparator = ",";

    private TextView display;

    /**
     * Register for M, M+ and M-; C and AC leave it as it is.
     */
    private BigDecimal memory;

    /**
     * parseDisplay matches the display against these texts so that a shown error reads as zero.
     */
    final private CharSequence errNegativeRoot = "根號不可負數";
    final private CharSequence errTooLong = "資料過長";
    final private CharSequence errDivideByZero = "除數不可為0";

    /**
     * Limit on integer digits, not counting sign, separators or fraction; it bounds typing in
     * appendChar and results in computeResult, showFormatted and power.
     */
    private int maxDigits = 8;

    /**
     * Only feeds the POW guard in computeResult, whose threshold is its square root, 10000 for the
     * value given here.
     */
    private static BigDecimal maxValue = new BigDecimal("100000000");

    /**
     * Left operand of the pending operation and the last completed result.
     */
    private BigDecimal accumulator;
    
    private InputState state;

    /**
     * Operation waiting for its right operand; operator keys set it and computeResult applies it.
     */
    private Operator pendingOp;
    
    /**
     * Fraction digits kept when quotients, percents, roots and computed results are rounded.
     */
    private int precision;

    private Activity activity;

    public Calculator(TextView displayView, Activity owner) {

        if (maxValue == null) {
            String numStr = "";
            for (int i = 0; i < maxDigits; i++) numStr += "9";
            maxValue = new BigDecimal(numStr);
        }

        activity = owner;
        display     = displayView;
        accumulator = new BigDecimal(BigInteger.ZERO);
        memory      = new BigDecimal(BigInteger.ZERO);
        state       = InputState.GET_NUMBER;
        pendingOp   = Operator.NOP;
        
        // Precision is read from the owning activity's private preferences under the key
        // "precision", defaulting to 2 fraction digits.
        SharedPreferences prefs = owner.getPreferences(Context.MODE_PRIVATE);
        precision = prefs.getInt("precision",2);
    }

    /**
     * Counts integer digits of display-style text: separators are removed, characters before the
     * point are counted and a leading minus is not, so "-1,234.5" gives 4 and an empty string
     * gives 0.
     */
    private static int countDigits(String s) {
        String stripped = s.replace(groupSeparator, "");
        int decimal = stripped.indexOf(".");
        int integerDigits = (decimal > 0) ? decimal : stripped.length();
        if (integerDigits == 0) return 0;
        int sign = (s.charAt(0) == '-') ? 1 : 0;
        return integerDigits - sign;
    }

    private static int digitCount(BigDecimal n) {
        return countDigits(n.toString());
    }

    /**
     * Rounds to a whole number and compares by value, so 2.00 counts as an integer and 2.5 does
     * not; compareTo ignores scale, which equals would not.
     */
    private static boolean isInteger(BigDecimal n) {
        BigDecimal n1 = n.setScale(0, RoundingMode.HALF_UP);
        return (n1.compareTo(n) == 0);
    }

    /**
     * Empty text counts as zero digits and parses as zero, so the next digit begins a new operand.
     */
    private void clearDisplay() {
        display.setText(null);
    }

    /**
     * Combines accumulator and the displayed operand under pendingOp, rounds to precision and
     * rejects results over maxDigits integer digits; callers store the returned value back into
     * accumulator.
     */
    private BigDecimal computeResult() throws OverflowException {

        BigDecimal operand = getDisplayValue();
        BigDecimal result;

        switch (pendingOp) {

            case POW:

                // With maxValue 100000000 the threshold is 10000, so 10001^3 overflows at once,
                // while 10001^2 passes here and is refused inside power because 100020001 has 9
                // digits.
                if (accumulator.compareTo(roundToPrecision(BigDecimal.valueOf(Math.pow(maxValue.doubleValue(),0.5)))) > 0 && operand.compareTo(BigDecimal.valueOf(2)) > 0) {
                    throw new OverflowException();
                }

                // Whole exponents use exact BigDecimal multiplication; others use double Math.pow,
                // where a negative base gives NaN, BigDecimal.valueOf throws NumberFormatException
                // and onKey shows 0.
                if (isInteger(operand)) {
                    
                    result = power(accumulator, operand.intValue());
                
                } else {
                    
                    result = BigDecimal.valueOf(Math.pow(accumulator.doubleValue(),operand.doubleValue()));

                }
                break;

            case DIV:

                // compareTo treats any scale of zero, such as 0.00, as zero.
                if (operand.compareTo(BigDecimal.ZERO) == 0) {
                    
                    throw new DivideByZeroException();
                
                } else {
                    
                    // The quotient keeps precision fraction digits with half-up rounding: 2 / 3
                    // with precision 2 gives 0.67, and 10 / 4 gives 2.5 once trailing zeros go.
                    result = accumulator.divide(operand, precision, RoundingMode.HALF_UP).stripTrailingZeros();
                
                }
                break;

            case MUL:

                result = accumulator.multiply(operand);
                break;

            case MINUS:

                result = accumulator.subtract(operand);
                break;

            case PLUS:

                result = accumulator.add(operand);
                break;

            default:

                result = operand;
                break;

        }

        // Rounding comes before the digit check, so 99999999.996 with precision 2 becomes
        // 100000000 and overflows.
        result = roundToPrecision(result);

        if (digitCount(result) > maxDigits) {
            
            throw new OverflowException();
        
        }

        return result;

    }

    private void showZero() {

        display.setText("0");

    }

    private static int displayDigitCount(TextView t) {

        return countDigits(t.getText().toString());

    }

    /**
     * Adds one typed character to the operand text. Once a point is present, characters are
     * appended unformatted, and only while fewer than two digits follow the point. Without a
     * point, a digit is accepted only if the integer part stays within maxDigits, and the whole
     * number is regrouped, so "1,234" plus 5 shows "12,345".
     */
    private void appendChar(char c) throws OverflowException {

        String  preExisting = display.getText().toString();
        String fraction;

        int decimal = preExisting.indexOf(".");
        

        if (decimal > 0) {

            // at most two fraction digits may be entered
            fraction = preExisting.substring(decimal);
            if (fraction != null && 2 < fraction.length()) {
                
                return;

            } else {

                display.setText(display.getText().toString() + (c));
    
            }

        } else {

            if (c == '.') {
                
                display.setText(display.getText().toString() + (c));
            
            } else {

                if (displayDigitCount(display) + 1 <= maxDigits) {


                    // Separators are stripped first so the new digit is regrouped with the others.
                    showFormatted(display.getText().toString().replace(groupSeparator, "") +(c));

                }

            }

        }

    }

    /**
     * Strips leading zeros from the integer part and trailing zeros from the fraction, dropping
     * the point when no fraction digit remains: "12.50" gives "12.5", "3.00" gives "3", "0.40"
     * gives "0.4". An integer part that starts with a minus sign is left as it is.
     */
    private String normalizeNumber(String s) {

        if (s.compareTo("0") == 0) return s;

        if (s.contains(".")) {

            String[] tokens = s.split("\\.");

            if (tokens[0].compareTo("0") != 0) {

                for (int i = 0; i < tokens[0].length(); i++) {

                    if (tokens[0].charAt(i) != '0') {

                        tokens[0] = tokens[0].substring(i, tokens[0].length());
                        break;

                    }

                }

            }

            for (int i = tokens[1].length()-1; i>=0; i--) {

                if (tokens[1].charAt(i) != '0') {
                    tokens[1] = tokens[1].substring(0,i+1);
                    return tokens[0]+"."+tokens[1];

                }

            }

            return tokens[0];
            
        }

        // Without a point only leading zeros go: "007" gives "7".
        for (int i = 0; i < s.length(); i++) {

            if (s.charAt(i) != '0') {

                s = s.substring(i, s.length());
                break;

            }

        }

        return s;

    }

    /**
     * Rounds half-up to precision fraction digits, then normalizes the text: with precision 2,
     * 1.005 gives 1.01 and 2.50 gives 2.5.
     */
    private BigDecimal roundToPrecision(BigDecimal result) {

        return new BigDecimal(normalizeNumber(result.setScale(precision, RoundingMode.HALF_UP).toString()));
    
    }

    /**
     * Writes a plain number string to the display, grouping digits by three outward from the point
     * in both directions. Text that is not a number throws NumberFormatException from the
     * BigDecimal constructor, and more than maxDigits integer digits throws OverflowException
     * before anything is shown.
     */
    private void showFormatted(String s) throws OverflowException {

        BigDecimal n = new BigDecimal(s);

        // Only the exact text "0" takes this branch.
        if (s.compareTo("0") == 0) {

            showZero();

        } else {

            if (countDigits(s) > maxDigits) {
                
                throw new OverflowException();
            
            }

            // Digits are grouped without the sign, which goes back in front: "-195", not "-,195".
            String sign = n.signum() < 0 ? "-" : "";
            String value = n.abs().toString();
            // Only a value with no point takes this branch, so "12.0" keeps its fraction text.
            if (value.indexOf('.') < 0) {

                if (value.length() > 3) {

                    // temp starts with the last three digits, the loop prepends full groups
                    // leftward and the final if adds the one to three leading digits: "1234567"
                    // gives "567", then "234" at i = 1, then "1" at i = -2, ending as "1,234,567";
                    // for "123456", i = 0 skips the loop.
                    String temp = value.substring(value.length()-3, value.length());
                    int i = value.length();
                    i = i - 6;
                    while (i > 0) {
                        temp = value.substring(i, i+3) + groupSeparator + temp;
                        i = i - 3;
                    }
                    if (i > -3) {
                        temp = value.substring(0, i+3) + groupSeparator + temp;
                    }

                    display.setText(sign + temp);
                } else {
                    display.setText(sign + value);
                }
            } else {

                String integerPart = value.split("\\.")[0];
                if (integerPart.length() > 3) {

                    String temp = integerPart.substring(integerPart.length()-3, integerPart.length());
                    int i = integerPart.length();
                    i = i - 6;
                    while (i > 0) {
                        temp = integerPart.substring(i, i+3) + groupSeparator + temp;
                        i = i - 3;
                    }
                    if (i > -3) {
                        temp = integerPart.substring(0, i+3) + groupSeparator + temp;
                    }

                    integerPart = temp;
                }

                String decimalPart = value.split("\\.")[1];
                // Fraction digits group from the point rightward: "12345" becomes "123,45" and
                // "1234567" becomes "123,456,7".
                if (decimalPart.length() > 3) {
                    String temp = decimalPart.substring(0,3);
                    int i = 6;
                    while (i < decimalPart.length()) {
                        temp = temp + groupSeparator + decimalPart.substring(i-3,i);
                        i = i + 3;
                    }

                    if (i < decimalPart.length()+3) {
                        temp = temp + groupSeparator + decimalPart.substring(i-3,decimalPart.length());
                    }

                    decimalPart = temp;
                }

                display.setText(sign + integerPart+"."+decimalPart);
            }

        }
    }

    private void showValue(BigDecimal n) throws OverflowException {

        // Plain form, since stripTrailingZeros can leave 1E+1 where 10 is meant.
        String s = n.toPlainString();

        showFormatted(s);

    }

    /**
     * Error text, or a display with no integer digits, reads as zero.
     */
    public BigDecimal getDisplayValue() {

        return parseDisplay(display.getText().toString());

    }

    /**
     * The emptiness test counts digits on the display widget rather than in s; any other text that
     * is not a number throws NumberFormatException from the BigDecimal constructor.
     */
    public BigDecimal parseDisplay(String s) {

        if (!(s.compareTo(errTooLong.toString()) == 0 || s.compareTo(errDivideByZero.toString()) == 0 || s.compareTo(errNegativeRoot.toString()) == 0 || displayDigitCount(display) == 0)) {
            // Remove formatting
            s = s.replace(groupSeparator, "");
            return new BigDecimal(s);

        }

        return BigDecimal.ZERO;

    }

    /**
     * Copies the current text onto the new TextView so an operand or result survives the swap;
     * state, pendingOp and accumulator stay as they were.
     */
    public void setDisplay(TextView display){

        CharSequence text = this.display.getText();
        this.display = display;
        this.display.setText(text);
    
    }
    /**
     * Full-width and alternative symbols map to the same actions as their ASCII forms. Every
     * handled exception except NullPointerException leaves a message or 0 on screen, clears
     * pendingOp and accumulator, and sets GET_OPERATION so the next digit replaces the message.
     */
    public void onKey(String key) {

        try {

            switch (key) {

                // "00" on a lone 0 is ignored so leading zeros cannot build up; each zero still
                // passes appendChar's limits, so the second can be refused.
                case "00":

                    if (state != InputState.GET_NUMBER) {

                        state = InputState.GET_NUMBER;
                        clearDisplay();

                    }

                    if (display.getText().toString().compareTo("0") != 0) {

                        appendChar('0');
                        appendChar('0');

                    }

                    break;

                case "0":

                    if (state != InputState.GET_NUMBER) {

                        state = InputState.GET_NUMBER;
                        clearDisplay();

                    }

                    if (display.getText().toString().compareTo("0") != 0) {

                        appendChar('0');

                    }

                    break;

                // number buttons
                case "9":
                case "8":
                case "7":
                case "6":
                case "5":
                case "4":
                case "3":
                case "2":
                case "1":

                    // A digit after a result starts a new operand instead of extending the result.
                    if (state != InputState.GET_NUMBER) {

                        state = InputState.GET_NUMBER;
                        clearDisplay();

                    }

                    // A lone 0 is replaced, so 0 then 5 shows 5.
                    if (display.getText().toString().compareTo("0") == 0) {

                        clearDisplay();

                    }

                    appendChar(key.charAt(0));

                    break;

                case ".":

                    // After a result, a point starts a new operand as "0.".
                    if (state != InputState.GET_NUMBER) {

                        state = InputState.GET_NUMBER;
                        showZero();

                    }

                    if (!display.getText().toString().contains(Character.toString('.'))) {
                        
                        appendChar('.');

                    }

                    break;

                case "＋":
                case "+":

                    // This gives left-to-right evaluation: 2 + 3 × 4 = shows 5 at × and then 20.
                    // An operator pressed right after another only replaces pendingOp.
                    if (state == InputState.GET_NUMBER) {

                        // complete outstanding operation first
                        accumulator = computeResult();
                        showValue(accumulator);
                        state       = InputState.GET_OPERATION;

                    }

                    pendingOp   = Operator.PLUS;
                    break;

                case "＝":
                case "=":

                    // Equals after a result or operator just drops the pending operation, so 5 + =
                    // leaves 5, and a second equals does not repeat the last operation.
                    if (state == InputState.GET_OPERATION) {

                        state = InputState.GET_OPERATION;
                        pendingOp = Operator.NOP;

                        break;

                    }

                    accumulator = computeResult();
                    showValue(accumulator);
                    state = InputState.GET_OPERATION;
                    pendingOp = Operator.NOP;
                    break;

                case "-":
                case "—":

                    if (state == InputState.GET_NUMBER) {

                        // complete outstanding operation first
                        accumulator = computeResult();
                        showValue(accumulator);
                        state       = InputState.GET_OPERATION;

                    }

                    pendingOp   = Operator.MINUS;
                    break;

                case "*":
                case "X":
                case "x":

                    if (state == InputState.GET_NUMBER) {

                        // complete outstanding operation first
                        accumulator = computeResult();
                        showValue(accumulator);
                        state       = InputState.GET_OPERATION;

                    }

                    pendingOp   = Operator.MUL;
                    break;

                case "/":
                case "／":

                    if (state == InputState.GET_NUMBER) {

                        // complete outstanding operation first
                        accumulator = computeResult();
                        showValue(accumulator);
                        state       = InputState.GET_OPERATION;

                    }

                    pendingOp   = Operator.DIV;
                    break;

                case "^":

                    // For ^ the accumulator is the base and the next operand the exponent.
                    if (state == InputState.GET_NUMBER) {

                        // complete outstanding operation first
                        accumulator = computeResult();
                        showValue(accumulator);
                        state = InputState.GET_OPERATION;

                    }

                    pendingOp = Operator.POW;
                    break;

                case "%":
                case "％":

                    // Percent rewrites only the operand being typed, dividing it by 100 at
                    // precision: 5 becomes 0.05, while 0.4 with precision 2 rounds to zero and
                    // shows 0. Accumulator, pendingOp and state stay as they are; after a result
                    // or on zero nothing happens.
                    if (state == InputState.GET_NUMBER) {

                        BigDecimal op2 = getDisplayValue();

                        if (op2.compareTo(BigDecimal.ZERO) != 0) {

                            op2 = op2.divide(new BigDecimal(100), precision, RoundingMode.HALF_UP).stripTrailingZeros();
                            if (op2.compareTo(BigDecimal.ZERO) != 0) {
                                
                                showValue(op2);

                            } else {
                                
                                showFormatted("0");

                            }

                        }

                    }
                    break;

                case "SQ":
                case "V":

                    // The root replaces the accumulator and drops any pending operation, so 9 + 16
                    // √ = shows 4.
                    accumulator = getDisplayValue();

                    if (accumulator.compareTo(BigDecimal.ZERO) < 0) throw new NegativeRootException();

                    // Math.sqrt works in double, so the root is rounded before display: 2 gives
                    // 1.41 with precision 2.
                    accumulator = BigDecimal.valueOf(Math.sqrt(accumulator.doubleValue()));
                    accumulator = roundToPrecision(accumulator);
                    state       = InputState.GET_OPERATION;
                    pendingOp   = Operator.NOP;
                    showValue(accumulator);
                    break;

                case "C":
                case "AC":

                    state       = InputState.GET_NUMBER;
                    pendingOp   = Operator.NOP;
                    accumulator = BigDecimal.ZERO;
                    showZero();
                    break;

                case "DEL":
                case "<":
                case "<-":

                    // Deleting returns to entry mode and reformats the shortened text: "1,234"
                    // becomes "123", "1.5" becomes "1" and "-5" becomes 0. A shortened error
                    // message no longer matches parseDisplay's list, fails to parse, and the
                    // NumberFormatException handler shows 0.
                    if (display.getText().length() > 1) {

                        state = InputState.GET_NUMBER;

                        display.setText(display.getText().toString().substring(0, display.length() - 1));
                        // The edited text is the operand; the accumulator keeps the earlier one.
                        showValue(getDisplayValue());

                    } else if (display.getText().length() == 1) {
                        showZero();
                    }

                    break;
                    
                case "+-":

                    // Zero is never given a sign.
                    if (getDisplayValue().compareTo(BigDecimal.ZERO) != 0) {

                        display.setText((display.getText().charAt(0) == '-') ? display.getText().subSequence(1,display.getText().length()) : "-"+display.getText());
                        // A shown result is the accumulator, so it takes the new sign too.
                        if (state == InputState.GET_OPERATION) accumulator = getDisplayValue();
                    }
                    break;

                case "M":

                    // In entry mode the recalled value becomes the operand; after a result the
                    // state stays GET_OPERATION, so the next digit replaces it.
                    showValue(memory);
                    break;

                case "M+":

                    // Memory arithmetic uses the displayed value, reading an error message as
                    // zero.
                    memory = memory.add(getDisplayValue());
                    break;

                case "M-":

                    memory = memory.subtract(getDisplayValue());
                    break;

                default:

                    // ignore all other keys

                    break;

            }
        } catch(NegativeRootException ex) {

            // This handler must precede the ArithmeticException one, since Java rejects a subclass
            // catch placed after its superclass.
            display.setText(errNegativeRoot);
            state = InputState.GET_OPERATION;
            pendingOp = Operator.NOP;
            accumulator = BigDecimal.ZERO;
        
        } catch(ArithmeticException ex) {

            // Covers DivideByZeroException and any other ArithmeticException.
            display.setText(errDivideByZero);
            state = InputState.GET_OPERATION;
            pendingOp = Operator.NOP;
            accumulator = BigDecimal.ZERO;

        } catch(OverflowException ex) {

            display.setText(errTooLong);
            state = InputState.GET_OPERATION;
            pendingOp = Operator.NOP;
            accumulator = BigDecimal.ZERO;

        } catch(NumberFormatException ex) {

            // Unparsable text, including NaN from Math.pow, shows 0 rather than an error message.
            display.setText("0");
            state = InputState.GET_OPERATION;
            pendingOp = Operator.NOP;
            accumulator = BigDecimal.ZERO;

        } catch(NullPointerException ex) {

            // State, pendingOp and accumulator are kept as they were.
            ex.printStackTrace();
            return;

        }

    }

    /**
     * Raises op1 to a whole exponent by repeated multiplication, rounding intermediate values once
     * their text passes maxDigits characters, and throws OverflowException on too many integer
     * digits.
     */
    private BigDecimal power(BigDecimal op1, int op2) throws OverflowException {
        BigDecimal one = BigDecimal.valueOf(1);
        BigDecimal result = new BigDecimal(one.toString());
        BigDecimal zero = BigDecimal.valueOf(0);

        // A zero base gives 0 for every exponent, 0 and negatives included, and a base of 1 gives
        // 1; both checks run before the exponent cases.
        if (op1.compareTo(zero) == 0) {
            return new BigDecimal(zero.toString());
        }
        else if(op1.compareTo(one) == 0) {
            return new BigDecimal(one.toString());
        }
        else if (op2 == 0) {
            return one;
        }
        else if (op2 == 1) {
            return op1;
        }
        else if (op2 < 0) {
            // The quotient is rounded to precision: 2^-2 gives 0.25 and 3^-1 gives 0.33.
            result = one.divide(power(op1,-op2), precision, RoundingMode.HALF_UP);
        }
        else {
            result = new BigDecimal(1);
            for (int i = 0; i < op2; i++) {
                result = result.multiply(op1).stripTrailingZeros();
                // Length here also counts the sign, point and fraction digits. An over-long value
                // is first rounded to precision, and the rounded value feeds later steps: 1.05^4 =
                // 1.21550625 (10 characters) becomes 1.22. Only a rounded value with more than 8
                // integer digits overflows.
                if (result.toString().length() > maxDigits) {
                    result = roundToPrecision(result);
                    if (digitCount(result) > maxDigits) {
                        throw new OverflowException();
                    }
                }
            }
        }
        return result;
    }

}
