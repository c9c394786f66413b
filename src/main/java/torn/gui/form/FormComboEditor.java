/*
 * Adapts a plain JTextField as a combo box editor, passing action listeners and selectAll straight
 * to it.
 */
package torn.gui.form;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;

/**
 * Edits a combo box's item in the given text field.
 */
class FormComboEditor implements ComboBoxEditor {

    private final JTextField field;

    FormComboEditor(JTextField field) {
        this.field = field;
    }

    public Component getEditorComponent() {
        return field;
    }

    public void setItem(Object item) {
        String text = item == null ? "" : item.toString();
        // Text is set only when it differs, so showing the same item again sends no document
        // events to the field's listeners.
        if (!text.equals(field.getText()))
            field.setText(text);
    }

    public Object getItem() {
        // Returns the text, never the original item object, so a combo reading the editor gets a
        // String.
        return field.getText();
    }

    public String getText() {
        return field.getText();
    }

    public void selectAll() {
        field.selectAll();
    }

    public void addActionListener(ActionListener listener) {
        field.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        field.removeActionListener(listener);
    }
}
