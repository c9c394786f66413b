package torn.gui.modules;

import javax.swing.event.ChangeListener;

/**
 * Selects a set of items and tells its listeners when the set changes.
 */
public interface ItemSetSelector {
    void addSelectionListener(ChangeListener listener);

    void removeSelectionListener(ChangeListener listener);
}
