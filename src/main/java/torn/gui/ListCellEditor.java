/*
 * Declares a CellEditor that supplies the component used to edit one list cell.
 */
package torn.gui;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JList;

/**
 * An editor of JEditableList's cells.
 */
public interface ListCellEditor extends CellEditor {
    Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index);
}
