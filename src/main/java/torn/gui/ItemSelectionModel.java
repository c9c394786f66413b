package torn.gui;

import javax.swing.event.ChangeListener;

/**
 * Holds one selected item and tells its listeners when it changes.
 */
public interface ItemSelectionModel {
    Object getSelectedItem();

    void setSelectedItem(Object item);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
