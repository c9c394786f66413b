package torn.gui.form;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Is told when a field of a StandardForm gains or loses the focus.
 */
public interface FocusHandler {
    void focusGained(StandardForm form, Object id, JComponent control, Component optional);

    void focusLost(StandardForm form, Object id, JComponent control, Component optional);
}
