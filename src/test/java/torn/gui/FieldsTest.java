/*
 * Drives the numeric, date, timestamp, time and color fields through real mouse and keyboard
 * input, then checks the values, text and change events they report. Each field is built on the
 * event dispatch thread and shown alone in a frame with Gui. It is then clicked or typed into,
 * while the shared counter listener tallies change events in the changes field. Tests that switch
 * the look and feel or open dialogs rely on tearDown to dispose every window and restore Metal
 * before the next test.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Test;

import torn.util.NumberRange;

public class FieldsTest {

    /**
     * Number of change events seen by counter; tests either check it is above zero or reset it to
     * zero before counting exact events.
     */
    private int changes;

    private final ChangeListener counter = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            changes++;
        }
    };

    /**
     * The spinner test switches the global look and feel to Nimbus, so Metal is set back here to
     * keep later tests on the MetalSpinner path.
     */
    @After
    public void tearDown() throws Exception {
        Gui.disposeAll();
        UIManager.setLookAndFeel(new MetalLookAndFeel());
    }

    /**
     * Builds the field on the event dispatch thread; type is the number class the field parses
     * into, and flags is an OR of NumericField options.
     */
    private static NumericField numeric(final Class type, final int flags) {
        return Gui.edt(new Callable<NumericField>() {
            public NumericField call() {
                return new NumericField(type, flags);
            }
        });
    }

    @Test
    public void numericFieldFiltersTypingAndRefusesOutOfRange() {
        final NumericField f = numeric(Integer.class,
                NumericField.ALLOW_EDIT | NumericField.UP_DOWN_BUTTONS | NumericField.STRICT_RANGE_CHECKING);
        f.setRange(new NumberRange(Integer.valueOf(-50), Integer.valueOf(100)));
        // Starting empty makes the typed characters the whole text.
        f.setValue(null);
        f.addChangeListener(counter);
        Gui.show(f);
        Gui.click(f.getTextComponent());
        // Traced: 1 is kept, a is dropped and 2 gives 12. The dot is dropped for an integer type.
        // Then 3 would make 123, above the maximum of 100, so strict range checking refuses it and
        // the text stays 12.
        Gui.type("1a2.3");
        assertEquals("12", f.getTypedText());
        assertEquals(Integer.valueOf(12), f.getValue());
        assertTrue(changes > 0);

        // Home moves the caret before 12 so the minus sign becomes a prefix, and -12 lies inside
        // -50 to 100.
        Gui.key(KeyEvent.VK_HOME);
        Gui.type("-");
        assertEquals("-12", f.getTypedText());
        // Clearing through setValue empties the text, so the next minus is the only character.
        Gui.edt(new Runnable() {
            public void run() {
                f.setValue(null);
            }
        });
        // A lone minus is not a number, so the field reports invalid content and a null value.
        Gui.type("-");
        assertFalse(f.isContentValid());
        assertNull(f.getValue());
    }

    @Test
    public void numericFieldAcceptsEachNumberClass() {
        // Each row holds the number class, the text typed and the value that class should parse it
        // into; the Long and BigInteger rows use numbers beyond int and long range respectively.
        Object[][] cases = {
                {Integer.class, "42", Integer.valueOf(42)},
                {Long.class, "-9876543210", Long.valueOf(-9876543210L)},
                {Double.class, "2.5", Double.valueOf(2.5)},
                {BigDecimal.class, "3.25", new BigDecimal("3.25")},
                {BigInteger.class, "123456789012345678901", new BigInteger("123456789012345678901")}};
        for (Object[] c : cases) {
            NumericField f = numeric((Class) c[0], NumericField.ALLOW_EDIT);
            f.setValue(null);
            Gui.show(f);
            Gui.click(f.getTextComponent());
            Gui.type((String) c[1]);
            assertEquals(c[2], f.getValue());
        }
        NumericField d = numeric(Double.class, NumericField.ALLOW_EDIT);
        d.setMaxDecimalDigits(2);
        // With at most two decimal digits, a whole value is shown without a fractional part, so
        // 12345678.0 displays as 12345678.
        d.setValue(Double.valueOf(12345678.0));
        assertEquals(Double.valueOf(12345678.0), d.getValue());
        assertEquals("12345678", d.getTypedText());
        // Edits go straight into the document, bypassing the keyboard, so they exercise the
        // field's filtering directly; the checked BadLocationException is rethrown unchecked to
        // fail the test through Gui.edt.
        Gui.edt(() -> {
            try {
                d.getTextComponent().getDocument().insertString(1, ".", null);
                // setValue replaces the text with 1.23, so the following insertion at offset 2
                // would give 1.423. That has three decimal digits, which the limit of two refuses,
                // leaving 1.23.
                d.setValue(Double.valueOf(1.23));
                d.getTextComponent().getDocument().insertString(2, "4", null);
            } catch (javax.swing.text.BadLocationException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("1.23", d.getTypedText());
        assertEquals(Double.valueOf(1.23), d.getValue());
    }

    @Test
    public void keysAndSpinnerButtonsStepUnderMetalAndAnotherLookAndFeel() throws Exception {
        final NumericField f = numeric(Integer.class, NumericField.ALLOW_EDIT | NumericField.UP_DOWN_BUTTONS);
        final javax.swing.JFrame frame = Gui.show(f);
        Gui.click(f.getTextComponent());
        // The field starts without a set value, and the test expects two steps up and one down to
        // leave 1.
        Gui.key(KeyEvent.VK_UP);
        Gui.key(KeyEvent.VK_UP);
        Gui.key(KeyEvent.VK_DOWN);
        assertEquals(Integer.valueOf(1), f.getValue());

        // Under Metal the field uses a MetalSpinner whose first child steps up, raising 1 to 2.
        Spinner spinner = Gui.find(f, MetalSpinner.class);
        Gui.click(spinner.getComponent(0));
        assertEquals(Integer.valueOf(2), f.getValue());

        // Setting the look and feel by class name and refreshing the frame on the event dispatch
        // thread makes the field replace its spinner; the test expects a DefaultSpinner in its
        // place.
        UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        Gui.edt(new Runnable() {
            public void run() {
                SwingUtilities.updateComponentTreeUI(frame);
            }
        });
        Gui.idle();
        assertNull(Gui.find(f, MetalSpinner.class));
        DefaultSpinner other = Gui.find(f, DefaultSpinner.class);
        // Here the second child steps down, taking 2 back to 1.
        Gui.click(other.getComponent(1));
        assertEquals(Integer.valueOf(1), f.getValue());
        // Held down, the button repeats its action.
        Gui.press(other.getComponent(0));
        // Holding the up button for 900 ms must repeat at least four steps, taking 1 above 4; the
        // current value serves as the failure message.
        Thread.sleep(900);
        Gui.release();
        assertTrue(String.valueOf(f.getValue()), f.getValue().intValue() > 4);
    }

    @Test
    public void calculatorDialogHandsItsResultBack() {
        final NumericField f = numeric(BigDecimal.class, NumericField.ALLOW_EDIT | NumericField.CALCULATOR);
        Gui.show(f);
        // The auxiliary button opens the calculator dialog.
        Gui.click(Gui.find(f, AuxiliaryButton.class));
        JDialog dialog = Gui.dialog();
        // Traced: C clears, 7 * 6 = gives 42, and / 4 = gives 10.5, which OK hands back to the
        // field.
        for (String key : new String[]{"C", "7", "*", "6", "=", "/", "4", "="})
            Gui.click(Gui.button(dialog, key));
        Gui.click(Gui.button(dialog, "OK"));
        assertFalse(dialog.isShowing());
        // compareTo ignores BigDecimal scale, so 10.5 and 10.50 both match where equals would not.
        assertEquals(0, new BigDecimal("10.5").compareTo((BigDecimal) f.getValue()));
        // A field that cannot be edited disables its calculator button.
        Gui.edt(() -> f.setEditable(false));
        assertFalse(Gui.find(f, AuxiliaryButton.class).isEnabled());
    }

    @Test
    public void dateFieldParsesTypingAndTheCalendarDialogPicksADate() throws Exception {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        final DateField f = Gui.edt(new Callable<DateField>() {
            public DateField call() {
                return new DateField(format);
            }
        });
        f.addChangeListener(counter);
        Gui.show(f);
        Gui.click(f.getTextComponent());
        Gui.type("2024-03-15");
        assertEquals(format.parse("2024-03-15"), f.getValue());
        assertTrue(changes > 0);
        // Appending x gives 2024-03-15x, which the field treats as invalid input with a null
        // value.
        Gui.type("x");
        assertFalse(f.isInputValid());
        assertNull(f.getValue());
        // Restoring a valid date lets the calendar dialog open on March 2024, where day buttons
        // are found by their number text.
        f.setValue(format.parse("2024-03-15"));

        Gui.click(Gui.find(f, AuxiliaryButton.class));
        JDialog dialog = Gui.dialog();
        Gui.click(Gui.button(dialog, "20"));
        Gui.click(Gui.button(dialog, "OK"));
        assertEquals(format.parse("2024-03-20"), f.getValue());

        Gui.click(Gui.find(f, AuxiliaryButton.class));
        dialog = Gui.dialog();
        Gui.click(Gui.button(dialog, "21"));
        // Cancel discards the pick of day 21, so the value stays the 20th.
        Gui.click(Gui.button(dialog, "Cancel"));
        assertEquals(format.parse("2024-03-20"), f.getValue());
        // Disabling and re-enabling after making the field non-editable must not re-enable the
        // calendar button.
        Gui.edt(() -> {
            f.setEditable(false);
            f.setEnabled(false);
            f.setEnabled(true);
        });
        assertFalse(Gui.find(f, AuxiliaryButton.class).isEnabled());
    }

    @Test
    public void timestampTimeAndColorFieldsGiveAndTakeValues() throws Exception {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final TimestampField ts = Gui.edt(new Callable<TimestampField>() {
            public TimestampField call() {
                // The date format covers only the date; the time of day is edited in the nested
                // TimeField found below.
                return new TimestampField(new SimpleDateFormat("yyyy-MM-dd"), Calendar.getInstance());
            }
        });
        ts.addChangeListener(counter);
        // Set before showing, the value keeps its hours and minutes, 10:30, through getValue.
        ts.setValue(format.parse("2024-03-15 10:30"));
        assertEquals(format.parse("2024-03-15 10:30"), ts.getValue());
        Gui.show(ts);
        TimeField time = Gui.find(ts, TimeField.class);
        Gui.click(time.getTextComponent());
        Gui.edt(new Runnable() {
            public void run() {
                ts.setValue(null);
            }
        });
        // Counting starts after the clear, so only the events from typing the time are seen.
        changes = 0;
        Gui.type("09:45");
        assertTrue(changes > 0);
        // Up steps the minute: 09:45 becomes 09:46 with the hour unchanged.
        Gui.key(KeyEvent.VK_UP);
        Calendar c = Calendar.getInstance();
        // getValue fills the given calendar with the field's hour and minute.
        time.getValue(c);
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(46, c.get(Calendar.MINUTE));

        ColorField color = Gui.edt(new Callable<ColorField>() {
            public ColorField call() {
                return new ColorField(true);
            }
        });
        color.addChangeListener(counter);
        changes = 0;
        // Each setValue here fires exactly one change event.
        color.setValue(Color.RED);
        assertEquals(Color.RED, color.getValue());
        assertEquals(1, changes);
        Gui.show(color);
        // The button with this text clears the color to null and fires a second event.
        Gui.click(Gui.button(color, "\u00d7"));
        assertNull(color.getValue());
        assertEquals(2, changes);
        // Once the field is disabled it ignores the clear button, so red remains.
        Gui.edt(() -> {
            color.setValue(Color.RED);
            color.setEnabled(false);
        });
        Gui.click(Gui.button(color, "\u00d7"));
        assertEquals(Color.RED, color.getValue());
        // A field built with false has no clear button, so the search returns null.
        assertNull(Gui.button(new ColorField(false), "\u00d7"));
    }
}
