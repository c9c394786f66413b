package torn.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;

/**
 * Offers the items that the user may add to an AssembleList: those of its model that the list
 * does not hold yet.
 */
public class AssembleListPopup extends JPopupMenu {

    private final ListModel offered;

    public AssembleListPopup(ListModel offered) {
        this.offered = offered;
    }

    /** Shows the offer below the invoker; the item picked is added to the list. */
    void show(final AssembleList list, Component invoker) {
        removeAll();
        for (int i = 0; i < offered.getSize(); i++) {
            final Object item = offered.getElementAt(i);
            if (list.getItems().contains(item))
                continue;
            JMenuItem menuItem = new JMenuItem(String.valueOf(item));
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    list.addItem(item);
                }
            });
            add(menuItem);
        }
        show(invoker, 0, invoker.getHeight());
    }
}
