package torn.gui;

import java.util.EventListener;

/**
 * Is told of changes of a multiple choice's selection.
 */
public interface MultipleSelectionListener extends EventListener {
    void itemSelected(MultipleSelectionEvent e);

    void itemDeselected(MultipleSelectionEvent e);

    void selectionChanged(MultipleSelectionEvent e);
}
