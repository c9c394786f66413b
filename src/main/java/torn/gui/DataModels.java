package torn.gui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Factory of Swing data models.
 */
public class DataModels {

    public static ComboBoxModel createComboBoxModel(Object[] items) {
        return new DefaultComboBoxModel(items);
    }

    /** A tree of the root alone. */
    public static TreeModel emptyTreeModel(Object root) {
        return new DefaultTreeModel(new DefaultMutableTreeNode(root));
    }
}
