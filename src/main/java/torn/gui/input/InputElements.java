package torn.gui.input;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Factory of the standard input elements.
 */
public class InputElements {

    /**
     * A text field whose value is its text.
     */
    public static InputElement createStringInput() {
        return new InputElement() {
            private final JTextField field = new JTextField(20);

            public JComponent getComponent() {
                return field;
            }

            public Object getValue() {
                return field.getText();
            }

            public void setValue(Object value) {
                field.setText(value == null ? "" : value.toString());
            }
        };
    }
}
