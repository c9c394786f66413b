package torn.gui;

import javax.swing.ListModel;

/**
 * Splits a list of items into the selected and the unselected ones.
 */
public interface MultipleChoiceModel {
    ListModel getSelectedItems();

    ListModel getUnselectedItems();

    void selectItem(Object item);

    void deselectItem(Object item);

    void selectItems(Object[] items);

    void deselectItems(Object[] items);

    void selectAll();

    void deselectAll();

    void setSelectedItems(Object[] items);

    boolean isItemSelected(Object item);

    void addMultipleSelectionListener(MultipleSelectionListener listener);

    void removeMultipleSelectionListener(MultipleSelectionListener listener);
}
