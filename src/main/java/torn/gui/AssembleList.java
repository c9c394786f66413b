/*
 * Keeps the assembled items in a DefaultListModel shown by a JList, with "+" and "-" stacked at
 * the top of the east side. "+" hands the list to its popup, which calls addItem with the item
 * picked; "-" removes the selected values; setItems and removeAll replace or empty the model. Each
 * change to the model made here is followed by fireStateChanged, which sends one ChangeEvent to
 * every registered listener. setEditable only enables or disables the two buttons.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ListenerList;

/**
 * A list that the user assembles: "+" offers items through its AssembleListPopup, "-" takes the
 * selected ones away.
 */
public class AssembleList extends JComponent {

    private final DefaultListModel items = new DefaultListModel();
    private final JList list = new JList(items);
    private final JButton addButton = new JButton("+");
    private final JButton removeButton = new JButton("-");
    /**
     * Null until setPopup is called; "+" does nothing while it is null.
     */
    private AssembleListPopup popup;
    private boolean editable = true;
    private final ListenerList changeListeners = new ListenerList();

    public AssembleList(int visibleRows) {
        list.setVisibleRowCount(visibleRows);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (popup != null)
                    popup.show(AssembleList.this, addButton);
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selection is copied to an array first, so the loop does not walk the
                // selection while the model shrinks.
                Object[] selected = list.getSelectedValues();
                for (int i = 0; i < selected.length; i++)
                    items.removeElement(selected[i]);
                // No event is sent when nothing was selected.
                if (selected.length > 0)
                    fireStateChanged();
            }
        });
        // A single column of equally sized buttons 2 pixels apart; placing it at NORTH keeps the
        // buttons at their preferred height instead of stretching down the east side.
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 2));
        buttons.add(addButton);
        buttons.add(removeButton);
        JPanel north = new JPanel(new BorderLayout());
        north.add(buttons, BorderLayout.NORTH);
        setLayout(new BorderLayout(2, 0));
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(north, BorderLayout.EAST);
    }

    public void setPopup(AssembleListPopup popup) {
        this.popup = popup;
    }

    /**
     * Package-private, so the popup can add an item and the change event still fires.
     */
    void addItem(Object item) {
        items.addElement(item);
        fireStateChanged();
    }

    /** The items in the list, in their order. */
    public Collection getItems() {
        // Returns a copy wrapped as unmodifiable, so callers cannot change the model and later
        // edits do not show through.
        return Collections.unmodifiableList(new ArrayList(Arrays.asList(items.toArray())));
    }

    public void setItems(Object[] newItems) {
        // A replacement sends one event for the whole batch, not one per item.
        items.clear();
        for (int i = 0; i < newItems.length; i++)
            items.addElement(newItems[i]);
        fireStateChanged();
    }

    public void setItems(Collection newItems) {
        setItems(newItems.toArray());
    }

    /** Empties the list of items; the list's own parts stay. */
    public void removeAll() {
        items.clear();
        fireStateChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        addButton.setEnabled(editable);
        removeButton.setEnabled(editable);
    }

    public boolean isEditable() {
        return editable;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    protected void fireStateChanged() {
        // The event's source is this list, whatever the listener is.
        changeListeners.dispatchEvent(EventDispatchers.changeEventDispatcher, new ChangeEvent(this));
    }
}
