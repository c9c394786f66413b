/*
 * Shows a JList whose selection mirrors a DefaultMultipleChoiceModel built on the list model. The
 * JList's selection model is replaced so clicks never select directly: a one-cell request toggles
 * that item in the choice model. Events from the choice model come back through the three listener
 * methods into forward, which rebuilds the JList selection from the model and re-sends each event,
 * with this component as source, to this component's own listeners.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * A list of items in which a click selects or deselects one item, leaving the others as they are.
 * The selection is kept by a DefaultMultipleChoiceModel.
 */
public class MultipleChoiceList extends JComponent implements MultipleSelectionListener {

    private final JList list = new JList();
    private final boolean checkBoxes;
    private DefaultMultipleChoiceModel choiceModel;
    private boolean editable = true;
    private boolean updating = false;

    /**
     * @param checkBoxes whether each item shows a check box telling whether it is selected.
     */
    public MultipleChoiceList(ListModel model, int visibleRows, boolean checkBoxes) {
        // While updating is set, requests reach the real selection; otherwise a one-cell request
        // becomes a toggle, and a range, or any request while not editable, is ignored.
        list.setSelectionModel(new DefaultListSelectionModel() {
            public void setSelectionInterval(int index0, int index1) {
                if (updating)
                    super.setSelectionInterval(index0, index1);
                else if (editable && index0 == index1)
                    toggle(index0);
            }

            // Outside an update an added interval is routed through setSelectionInterval, so it
            // toggles too.
            public void addSelectionInterval(int index0, int index1) {
                if (updating)
                    super.addSelectionInterval(index0, index1);
                else
                    setSelectionInterval(index0, index1);
            }
        });
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(visibleRows);
        this.checkBoxes = checkBoxes;
        if (checkBoxes)
            setRenderer(list.getCellRenderer());
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
        setListModel(model);
    }

    private void toggle(int index) {
        Object item = list.getModel().getElementAt(index);
        // The item, not the row, is toggled, as the choice model is asked about items; in
        // showSelection, equal items in two rows therefore show the same state.
        if (choiceModel.isItemSelected(item))
            choiceModel.deselectItem(item);
        else
            choiceModel.selectItem(item);
    }

    /** Shows the choice model's selection in the list. */
    private void showSelection() {
        // The flag lets the overridden selection methods pass the clear and adds straight through;
        // finally resets it even if the list model throws, so later clicks are not taken as
        // updates.
        updating = true;
        try {
            list.clearSelection();
            ListModel model = list.getModel();
            for (int i = 0; i < model.getSize(); i++)
                if (choiceModel.isItemSelected(model.getElementAt(i)))
                    list.getSelectionModel().addSelectionInterval(i, i);
        } finally {
            updating = false;
        }
    }

    public void setListModel(ListModel model) {
        // The old choice model is unhooked first so its events stop reaching this list; the new
        // one is built on the new list model, and the JList selection is redrawn from it.
        if (choiceModel != null)
            choiceModel.removeMultipleSelectionListener(this);
        list.setModel(model);
        choiceModel = new DefaultMultipleChoiceModel(model);
        choiceModel.addMultipleSelectionListener(this);
        showSelection();
    }

    /**
     * Draws the items with the renderer; when the list shows check boxes, each item is drawn
     * after its box.
     */
    public void setRenderer(ListCellRenderer renderer) {
        list.setCellRenderer(checkBoxes ? new CheckBoxRenderer(renderer) : renderer);
    }

    private static final class CheckBoxRenderer extends JComponent implements ListCellRenderer {
        final JCheckBox box = new JCheckBox();
        final ListCellRenderer items;

        CheckBoxRenderer(ListCellRenderer items) {
            this.items = items;
            setLayout(new BorderLayout());
            box.setOpaque(false);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            // One renderer component serves every cell, so its children are cleared and re-added
            // each call; the inner renderer is always told false, so selection shows only in the
            // check box.
            removeAll();
            box.setSelected(isSelected);
            add(box, BorderLayout.WEST);
            add(items.getListCellRendererComponent(list, value, index, false, cellHasFocus), BorderLayout.CENTER);
            return this;
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        list.setEnabled(enabled);
    }

    /** The selected items, in the order of the list. */
    public Collection getSelectedItems() {
        ListModel model = list.getModel();
        ArrayList items = new ArrayList();
        // Walks the list model, so the result follows row order, and selected items missing from
        // the list model never appear.
        for (int i = 0; i < model.getSize(); i++)
            if (choiceModel.isItemSelected(model.getElementAt(i)))
                items.add(model.getElementAt(i));
        return items;
    }

    public void setSelectedItems(Object[] items) {
        choiceModel.setSelectedItems(items);
    }

    public void setSelectedItems(Collection items) {
        setSelectedItems(items.toArray());
    }

    public void deselectAll() {
        choiceModel.deselectAll();
    }

    public void addMultipleSelectionListener(MultipleSelectionListener listener) {
        listenerList.add(MultipleSelectionListener.class, listener);
    }

    /** Hands the choice model's events on to this list's listeners, as from this list. */
    private void forward(MultipleSelectionEvent e) {
        showSelection();
        MultipleSelectionEvent event = new MultipleSelectionEvent(this, e.getId(), e.getItem());
        Object[] listeners = listenerList.getListenerList();
        // Entries come in class-then-listener pairs and are walked from the end, so the last
        // listener added is told first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MultipleSelectionListener.class) {
                MultipleSelectionListener l = (MultipleSelectionListener) listeners[i + 1];
                // 1000 means selected and 1001 deselected; any other id is treated as a
                // whole-selection change.
                if (e.getId() == 1000)
                    l.itemSelected(event);
                else if (e.getId() == 1001)
                    l.itemDeselected(event);
                else
                    l.selectionChanged(event);
            }
        }
    }

    public void itemSelected(MultipleSelectionEvent e) {
        forward(e);
    }

    public void itemDeselected(MultipleSelectionEvent e) {
        forward(e);
    }

    public void selectionChanged(MultipleSelectionEvent e) {
        forward(e);
    }
}
