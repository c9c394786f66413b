package torn.gui.input;

import javax.swing.JComponent;

/**
 * The editor that an InputDialog shows, with its value.
 */
public interface InputElement {
    JComponent getComponent();

    Object getValue();

    void setValue(Object value);
}
