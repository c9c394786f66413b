/*
 * Works as a four-function calculator. press handles each key: it builds the typed number as text
 * in entry, and on an operator or '=' it folds that number into accumulator with the pending
 * operator, and the result becomes shown. Operators are applied strictly left to right, with no
 * precedence. compute does the arithmetic in BigDecimal and keeps at most maxDecimalDigits
 * decimals for * and /. updateDisplay shows entry, or else shown, with '.' swapped for
 * decimalPointChar; setDisplayedValue and getDisplayedValue put a value in and read it back.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A calculator with digits, a decimal point, + - * /, = and clear. The displayed value is what
 * NumericField takes back.
 */
public class CalculatorPane extends JPanel {

    /**
     * Read row by row into the four-wide grid: 7 8 9 /, 4 5 6 *, 1 2 3 -, 0 . = +, with C added
     * alone on a fifth row.
     */
    private static final String KEYS = "789/456*123-0.=+";

    private final JTextField display = new JTextField(14);

    private int maxDecimalDigits = 12;
    private char decimalPointChar = '.';

    /** The number being typed, or null when none is. */
    private StringBuilder entry;
    /** The value shown while no number is typed: a result, or null. */
    private BigDecimal shown;
    private BigDecimal accumulator;
    /**
     * 0 means no operator is pending.
     */
    private char pendingOperator;

    public CalculatorPane() {
        super(new BorderLayout(0, 4));
        display.setEditable(false);
        display.setHorizontalAlignment(JTextField.RIGHT);
        add(display, BorderLayout.NORTH);
        JPanel keys = new JPanel(new GridLayout(0, 4, 2, 2));
        ActionListener handler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each key's action command is its own text, so its first character identifies the
                // key.
                press(e.getActionCommand().charAt(0));
            }
        };
        for (int i = 0; i < KEYS.length(); i++)
            keys.add(createKey(String.valueOf(KEYS.charAt(i)), handler));
        JButton clear = createKey("C", handler);
        keys.add(clear);
        add(keys, BorderLayout.CENTER);
        clear();
    }

    private static JButton createKey(String text, ActionListener handler) {
        JButton key = new JButton(text);
        key.setActionCommand(text);
        key.setFocusable(false);
        key.addActionListener(handler);
        return key;
    }

    /**
     * A key of the pad: a digit, '.', one of + - * /, '=' or 'C'.
     */
    private void press(char key) {
        if (key >= '0' && key <= '9') {
            if (entry == null)
                entry = new StringBuilder();
            // Once the entry has maxDecimalDigits digits after its point, further digits are
            // dropped; with a limit of 2, "1.23" stays "1.23" when 4 is pressed.
            if (decimals() < maxDecimalDigits)
                entry.append(key);
        } else if (key == '.') {
            // A point pressed with nothing typed starts the entry as "0.".
            if (entry == null)
                entry = new StringBuilder("0");
            if (entry.indexOf(".") == -1 && maxDecimalDigits > 0)
                entry.append('.');
        } else if (key == 'C') {
            clear();
            return;
        } else {
            // The operand is the typed number or, when none is typed, the last result; so "5 + ="
            // makes 5 + 5 = 10.
            BigDecimal operand = getDisplayedValue();
            if (operand != null) {
                // Example "2 + 3 * 4 =": '+' stores 2, '*' computes 2+3=5, and '=' computes
                // 5*4=20. A null accumulator, as after "1 / 0 +", makes compute return null again.
                shown = pendingOperator == 0 ? operand : compute(accumulator, pendingOperator, operand);
                accumulator = shown;
            }
            entry = null;
            // '=' clears the pending operator, so the next operator starts from its operand alone.
            pendingOperator = key == '=' ? 0 : key;
        }
        updateDisplay();
    }

    private int decimals() {
        int point = entry.indexOf(".");
        // For "12.345" the point is at index 2 and the length is 6, giving 3 decimals.
        return point == -1 ? 0 : entry.length() - point - 1;
    }

    /** The result, or null when it has no value, as after a division by zero. */
    private BigDecimal compute(BigDecimal a, char operator, BigDecimal b) {
        if (a == null)
            return null;
        switch (operator) {
            case '+': return a.add(b);
            case '-': return a.subtract(b);
            case '*': return round(a.multiply(b));
            // 1/4 with 12 digits gives 0.250000000000, which is stripped to 0.25; a zero divisor
            // returns null, and the display goes blank.
            default: return b.signum() == 0 ? null : a.divide(b, maxDecimalDigits, RoundingMode.HALF_UP).stripTrailingZeros();
        }
    }

    private BigDecimal round(BigDecimal value) {
        // Rounds only when the scale exceeds the limit; with a limit of 2, 1.2345 becomes 1.23.
        return value.scale() > maxDecimalDigits ? value.setScale(maxDecimalDigits, RoundingMode.HALF_UP) : value;
    }

    private void updateDisplay() {
        // toPlainString keeps a stripped value such as 1E+2 showing as "100".
        String text = entry != null ? entry.toString() : shown != null ? shown.toPlainString() : "";
        display.setText(text.replace('.', decimalPointChar));
    }

    public void clear() {
        entry = null;
        shown = null;
        accumulator = null;
        pendingOperator = 0;
        updateDisplay();
    }

    public void setMaxDecimalDigits(int maxDecimalDigits) {
        // Applies only to later key presses and results; the value on display is not rounded
        // again.
        this.maxDecimalDigits = maxDecimalDigits;
    }

    public void setDecimalPointCharacter(char decimalPointChar) {
        this.decimalPointChar = decimalPointChar;
        updateDisplay();
    }

    public void setDisplayedValue(BigDecimal value) {
        entry = null;
        // Rounded to the limit and stripped, so 2.50 shows as "2.5".
        shown = value == null ? null : round(value).stripTrailingZeros();
        updateDisplay();
    }

    /**
     * The number on the display, or null while nothing is shown.
     */
    public BigDecimal getDisplayedValue() {
        if (entry != null)
            return entry.length() == 0 ? null : new BigDecimal(entry.toString());
        return shown;
    }
}
