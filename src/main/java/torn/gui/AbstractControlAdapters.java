/*
 * Wraps several Swing and torn.gui input components as AbstractControl objects, so callers read,
 * write and watch a value through one interface. Each asAbstractControl overload returns an
 * anonymous adapter holding the component. Components that take ChangeListeners are passed them
 * directly. Text fields and combo boxes report through document or action listeners instead, so
 * they get an EventForwarder that turns those events into ChangeEvents whose source is the
 * component. Removal finds the forwarder wrapping a given ChangeListener by identity.
 */
package torn.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.EventListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import torn.util.CollectionUtils;

public class AbstractControlAdapters {

    /**
     * Returns the first forwarder wrapping exactly ccl, compared with ==, and skips listeners of
     * other types; it returns null when none matches.
     */
    private static EventForwarder findEventForwarderMasqueradingAs (EventListener[] listeners, ChangeListener ccl) {
        for (int i = 0; i < listeners.length; i++) {
            EventListener listener = listeners [i];
            if (listener instanceof EventForwarder) {
                if (((EventForwarder) listener).listener == ccl) {
                    return (EventForwarder) listener;
                }
            }
        }
        return null;
    }

    public static AbstractControl asAbstractControl (final NumericField field) {
        return new AbstractControl() {
            public Object getValue() {
                return field.getValue(true);
            }
            public void setValue (Object value) {
                field.setValue((Number) value);
            }
            public void addChangeListener (ChangeListener ccl) {
                field.addChangeListener (ccl);
            }
            public void removeChangeListener (ChangeListener ccl) {
                field.removeChangeListener (ccl);
            }
        };
    }

    public static AbstractControl asAbstractControl (final JTextField field) {
        return new AbstractControl() {
            public Object getValue() {
                return field.getText();
            }
            public void setValue (Object value) {
                // Null clears the field; any other value must be a String.
                field.setText(value == null ? "" : (String) value);
            }
            // One forwarder for each added listener.
            final java.util.List forwarders = new java.util.ArrayList();
            public void addChangeListener (ChangeListener ccl) {
                EventForwarder forwarder = new EventForwarder(ccl, field);
                forwarders.add(forwarder);
                // Attached to the document present at this moment; each insertion or removal of
                // text then notifies the listener.
                field.getDocument().addDocumentListener(forwarder);
            }
            public void removeChangeListener (ChangeListener ccl) {
                // Searches only this adapter's own forwarders, not other document listeners.
                EventForwarder forwarder = findEventForwarderMasqueradingAs(
                        (EventListener[]) forwarders.toArray(new EventListener[0]), ccl);
                if (forwarder != null) {
                    field.getDocument().removeDocumentListener(forwarder);
                    forwarders.remove(forwarder);
                }
            }
        };
    }

    public static AbstractControl asAbstractControl (final DateField field) {
        return new AbstractControl() {
            public Object getValue() {
                return field.getValue();
            }
            public void setValue (Object value) {
                field.setValue((Date) value);
            }
            public void addChangeListener (ChangeListener ccl) {
                field.addChangeListener(ccl);
            }
            public void removeChangeListener (ChangeListener ccl) {
                field.removeChangeListener(ccl);
            }
        };
    }

    public static AbstractControl asAbstractControl (final TimeField field) {
        return new AbstractControl() {
            public Object getValue() {
                return field.getValue();
            }
            public void setValue (Object value) {
                field.setValue((Date) value);
            }
            public void addChangeListener (ChangeListener ccl) {
                field.addChangeListener(ccl);
            }
            public void removeChangeListener (ChangeListener ccl) {
                field.removeChangeListener(ccl);
            }
        };
    }

    public static AbstractControl asAbstractControl (final JCheckBox field) {
        return new AbstractControl() {
            public Object getValue() {
                return Boolean.valueOf(field.isSelected());
            }
            public void setValue (Object value) {
                // Only Boolean.TRUE selects the box; null, FALSE or any other object clears it.
                field.setSelected(Boolean.TRUE.equals(value));
            }
            public void addChangeListener (ChangeListener ccl) {
                field.addChangeListener(ccl);
            }
            public void removeChangeListener (ChangeListener ccl) {
                field.removeChangeListener(ccl);
            }
        };
    }

    public static AbstractControl asAbstractControl (final ColorField field) {
        return new AbstractControl() {
            public Object getValue() {
                return field.getValue();
            }
            public void setValue (Object value) {
                field.setValue((Color) value);
            }
            public void addChangeListener (ChangeListener ccl) {
                field.addChangeListener(ccl);
            }
            public void removeChangeListener (ChangeListener ccl) {
                field.removeChangeListener(ccl);
            }
        };
    }

    public static AbstractControl asAbstractControl (final JComboBox field) {
        // Delegates with no values array, so the selected item itself is the value.
        return asAbstractControl (field, null);
    }

    /**
     * With a values array, the adapter swaps values[i] for combo index i in place of the item;
     * with values {"low", "high"}, selecting index 1 reads as "high".
     */
    public static AbstractControl asAbstractControl (final JComboBox field, final Object[] values) {
        return new AbstractControl() {
            public Object getValue() {
                if (values == null) {
                    return field.getSelectedItem();
                } else return values [field.getSelectedIndex()];
            }
            public void setValue (Object value) {
                if (values == null) {
                    field.setSelectedItem(value);
                } else {
                    // A value not in the array selects index 0: with values {A, B}, setValue(C)
                    // selects the first entry.
                    int idx = CollectionUtils.indexOf (values, value);
                    if (idx != -1) {
                        field.setSelectedIndex(idx);
                    } else {
                        field.setSelectedIndex(0);
                    }
                }
            }
            public void addChangeListener (ChangeListener ccl) {
                // Each call adds a new forwarder, so the listener runs on every action event the
                // combo fires.
                field.addActionListener (new EventForwarder(ccl, field));
            }
            public void removeChangeListener (ChangeListener ccl) {
                // The combo's own action listener list is searched, so any forwarder for the same
                // ccl is found, and one is removed per call.
                EventForwarder ef = findEventForwarderMasqueradingAs (
                    field.getListeners (ActionListener.class), ccl
                );
                if (ef != null) {
                    field.removeActionListener (ef);
                }
            }
        };
    }

    public static AbstractControl asAbstractControl (final JRadioGroup field) {
        return asAbstractControl (field, null);
    }

    /**
     * Same two modes as the combo box adapter, but the radio group takes ChangeListeners directly.
     */
    public static AbstractControl asAbstractControl (final JRadioGroup field, final Object[] values) {
        return new AbstractControl() {
            public Object getValue() {
                if (values == null) {
                    return field.getSelectedItem();
                } else return values [field.getSelectedIndex()];
            }
            public void setValue (Object value) {
                if (values == null) {
                    field.setSelectedItem(value);
                } else {
                    int idx = CollectionUtils.indexOf (values, value);
                    if (idx != -1) {
                        field.setSelectedIndex(idx);
                    } else {
                        field.setSelectedIndex(0);
                    }
                }
            }
            public void addChangeListener (ChangeListener ccl) {
                field.addChangeListener(ccl);
            }
            public void removeChangeListener (ChangeListener ccl) {
                field.removeChangeListener(ccl);
            }
        };
    }

/*  Support classes */

    static final class EventForwarder implements ActionListener, DocumentListener {

        /**
         * Wrapped listener, compared by identity during removal.
         */
        final ChangeListener listener;
        /**
         * Reported as the source of every ChangeEvent sent.
         */
        final Object      field;

        EventForwarder (ChangeListener listener, Object field) {
            this.listener = listener;
            this.field = field;
        }

        /**
         * Each action event becomes a new ChangeEvent.
         */
        public void actionPerformed (ActionEvent e) {
            listener.stateChanged (new ChangeEvent (field));
        }

        /**
         * Attribute changes do not reach the listener; only text insertions and removals do.
         */
        public void changedUpdate (DocumentEvent e) {}

        public void insertUpdate (DocumentEvent e) {
            listener.stateChanged (new ChangeEvent (field));
        }

        public void removeUpdate (DocumentEvent e) {
            listener.stateChanged (new ChangeEvent (field));
        }

    }

}
