package torn.gui;

import java.util.EventObject;

/**
 * A change of the selection in a multiple choice. Its id is 1000 when an item was selected, 1001
 * when one was deselected and 1002 when the whole selection changed.
 */
public class MultipleSelectionEvent extends EventObject {

    private final int id;
    private final Object item;

    public MultipleSelectionEvent(Object source, int id, Object item) {
        super(source);
        this.id = id;
        this.item = item;
    }

    public int getId() {
        return id;
    }

    /** The item selected or deselected; null when the whole selection changed. */
    public Object getItem() {
        return item;
    }
}
