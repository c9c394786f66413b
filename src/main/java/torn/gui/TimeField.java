/*
 * Edits a time of day as HH:mm text, keeping value as the parsed Date in the zone of a private
 * copy of the given calendar. Typing runs updateValue through a document listener, which fires a
 * change only when the parsed value differs. setValue and the minute-step actions write formatted
 * text under valueUpdateLocked, so the listener does not re-parse it, then always fire.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ListenerList;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Entry of a time of day, as hours and minutes. The value is that time on 1 January 1970 in the
 * field's calendar; getValue(Calendar) writes the time of day into another calendar.
 */
public class TimeField extends JComponent {

    /** Button style: spinner buttons beside the text, which step the time by a minute. */
    public static final int UP_DOWN_BUTTONS = 1;

    /**
     * A clone, used as scratch for stepping and for getValue(Calendar), so the caller's calendar
     * is not changed by this field.
     */
    private final Calendar calendar;
    /**
     * Non-lenient, so text such as 25:00 is rejected instead of rolled over.
     */
    private final DateFormat format = new SimpleDateFormat("HH:mm");
    private final JTextField textField = new JTextField(5);
    private Spinner spinner;

    private Date value;
    private boolean editable = true;
    private final ListenerList changeListeners = new ListenerList();
    private boolean valueUpdateLocked = false;

    private final Action upAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            step(1);
        }
    };

    private final Action downAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            step(-1);
        }
    };

    public TimeField() {
        // Style 0 has no UP_DOWN_BUTTONS bit, so this field gets no spinner.
        this(Calendar.getInstance(), 0);
    }

    public TimeField(Calendar calendar, int buttonStyle) {
        this.calendar = (Calendar) calendar.clone();
        format.setTimeZone(calendar.getTimeZone());
        format.setLenient(false);
        setLayout(new BorderLayout(2, 0));
        add(textField, BorderLayout.CENTER);
        if ((buttonStyle & UP_DOWN_BUTTONS) != 0) {
            if ("Metal".equals(UIManager.getLookAndFeel().getID()))
                spinner = new MetalSpinner(textField, upAction, downAction);
            else
                spinner = new DefaultSpinner(textField, upAction, downAction);
            int h = textField.getPreferredSize().height;
            // The spinner is a square as tall as the text field's preferred height.
            spinner.setPreferredSize(new Dimension(h, h));
            add(spinner, BorderLayout.EAST);
        }
        GUIUtils.addKeyBinding(textField, upAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), WHEN_FOCUSED);
        GUIUtils.addKeyBinding(textField, downAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), WHEN_FOCUSED);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateValue();
            }

            public void removeUpdate(DocumentEvent e) {
                updateValue();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private void step(int minutes) {
        // Key bindings and spinner buttons can still call this, so read-only and disabled fields
        // are checked here.
        if (!editable || !textField.isEnabled())
            return;
        // Adding may cross midnight: 23:59 plus one minute is 00:00 of the next day, and
        // setValue's format-and-parse brings it back to 00:00 on the first day, so the time wraps.
        calendar.setTime(value != null ? value : new Date(0));
        calendar.add(Calendar.MINUTE, minutes);
        setValue(calendar.getTime());
    }

    /** Reads the typed text; text that is no time gives no value. */
    private void updateValue() {
        if (valueUpdateLocked)
            return;
        String text = textField.getText().trim();
        ParsePosition pp = new ParsePosition(0);
        Date parsed = format.parse(text, pp);
        Date old = value;
        // Text counts as a time only if parsing used all of it: 09:15 gives a value, while 09:15pm
        // stops at index 5 of 7 and gives null, as does empty text.
        value = pp.getIndex() == text.length() ? parsed : null;
        // Fires only on a real change, null to a time, a time to null or one time to another;
        // retyping the same time fires nothing.
        if (value == null ? old != null : !value.equals(old))
            fireStateChanged();
    }

    public Date getValue() {
        return value;
    }

    /** False while the field holds text that is no time. */
    public boolean isInputValid() {
        return value != null || textField.getText().trim().length() == 0;
    }

    /**
     * Sets the hour and minute of cal to the field's time, with no seconds. With no value, cal is
     * left as it is.
     */
    public void getValue(Calendar cal) {
        if (value != null) {
            // Hour and minute are read in this field's zone and written into cal, whose date is
            // kept.
            calendar.setTime(value);
            cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
    }

    /**
     * Takes the time of day of the date; null empties the field. Always fires a change.
     */
    public void setValue(Date date) {
        // The lock keeps updateValue from reacting to the document events of setText, such as the
        // intermediate empty text.
        valueUpdateLocked = true;
        if (date == null) {
            value = null;
            textField.setText("");
        } else {
            String text = format.format(date);
            // Parsing the formatted text drops date, seconds and milliseconds, so value is that
            // time on 1 January 1970 in the field's zone.
            value = format.parse(text, new ParsePosition(0));
            textField.setText(text);
        }
        valueUpdateLocked = false;
        fireStateChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        textField.setEditable(editable);
        if (spinner != null)
            spinner.setEnabled(editable);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        if (spinner != null)
            spinner.setEnabled(enabled && editable);
    }

    public void requestFocus() {
        textField.requestFocus();
    }

    public JTextField getTextComponent() {
        return textField;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    protected void fireStateChanged() {
        changeListeners.dispatchEvent(EventDispatchers.changeEventDispatcher, new ChangeEvent(this));
    }
}
