package torn.gui.modules;

import javax.swing.event.ChangeListener;

import torn.gui.VetoableChangeListener;

/**
 * Selects one item; vetoable listeners may stop a change before the item listeners hear of it.
 */
public interface ItemSelector {
    void addItemListener(ChangeListener listener);

    void removeItemListener(ChangeListener listener);

    void addVetoableItemListener(VetoableChangeListener listener);

    void removeVetoableItemListener(VetoableChangeListener listener);
}
