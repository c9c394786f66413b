package torn.gui;

import javax.swing.event.ChangeListener;

/**
 * A control seen through its value alone, with notification of its changes.
 *
 * @see AbstractControlAdapters
 */
public interface AbstractControl {
    Object getValue();

    void setValue(Object value);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
