package torn.gui;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

import torn.util.VetoException;

/**
 * Is told of a change before it happens, and may stop it by throwing VetoException.
 */
public interface VetoableChangeListener extends EventListener {
    void stateChanged(ChangeEvent e) throws VetoException;
}
