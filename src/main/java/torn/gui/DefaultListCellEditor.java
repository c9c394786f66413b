package torn.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JList;
import javax.swing.JTextField;

/**
 * Edits a list cell as text, from a double click; Enter stops the edit.
 */
public class DefaultListCellEditor extends DefaultCellEditor implements ListCellEditor {

    public DefaultListCellEditor() {
        super(new JTextField());
    }

    public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {
        delegate.setValue(value);
        return editorComponent;
    }
}
