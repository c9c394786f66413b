package torn.gui.form;

import javax.swing.text.JTextComponent;

/**
 * Sets up the text controls that a StandardForm creates, given the field's flags.
 */
public interface ControlStyle {
    void setupComponent(JTextComponent component, int flags);
}
