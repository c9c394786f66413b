/*
 * Shows the selected item of an ItemSelectionModel in a read-only text field, with an arrow button
 * that opens a popup holding the given tree. Releasing the mouse over a tree node closes the popup
 * and writes that node to the model. The component listens to the model, so each model change,
 * from here or elsewhere, refreshes the text and fires an ActionEvent with command "selected" to
 * the action listeners.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.tree.TreePath;

import torn.util.ListenerList;

/**
 * A combo box whose popup is a tree. A click on a node selects it; the selection lives in an
 * ItemSelectionModel, and each change of it is told to the action listeners.
 */
public class JTreeComboBox extends JComponent implements ChangeListener {

    private final ItemSelectionModel selectionModel;
    private final JTextField display = new JTextField();
    private final JButton arrow = new BasicArrowButton(SwingConstants.SOUTH);
    private final JPopupMenu popup = new JPopupMenu();
    private final ListenerList actionListeners = new ListenerList();

    public JTreeComboBox(ItemSelectionModel selectionModel, final JTree tree) {
        this.selectionModel = selectionModel;
        display.setEditable(false);
        setLayout(new BorderLayout());
        add(display, BorderLayout.CENTER);
        add(arrow, BorderLayout.EAST);
        popup.setLayout(new BorderLayout());
        popup.add(new JScrollPane(tree), BorderLayout.CENTER);
        arrow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The popup is at least 150 pixels wide and 200 high and opens just below this
                // component: a 90-pixel combo gets a 150 by 200 popup, a 300-pixel one gets 300 by
                // 200.
                popup.setPreferredSize(new java.awt.Dimension(Math.max(getWidth(), 150), 200));
                popup.show(JTreeComboBox.this, 0, getHeight());
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // A release over empty tree space gives a null path, so the popup stays open and
                // nothing is selected.
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    popup.setVisible(false);
                    // The node goes to the model, not to the text field; the display changes in
                    // stateChanged once the model notifies its listeners.
                    setSelectedItem(path.getLastPathComponent());
                }
            }
        });
        selectionModel.addChangeListener(this);
        // Called once by hand so the text shows the model's current item; the ActionEvent it fires
        // reaches nobody, as no action listener can be added before the constructor returns.
        stateChanged(null);
    }

    public Object getSelectedItem() {
        return selectionModel.getSelectedItem();
    }

    public void setSelectedItem(Object item) {
        selectionModel.setSelectedItem(item);
    }

    public void stateChanged(ChangeEvent e) {
        Object item = selectionModel.getSelectedItem();
        display.setText(item == null ? "" : item.toString());
        actionListeners.dispatchEvent(EventDispatchers.actionEventDispatcher,
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selected"));
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        display.setEnabled(enabled);
        arrow.setEnabled(enabled);
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }
}
