package torn.gui.form;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * The combo box of choice and prompted string fields.
 */
class FormComboBox extends JComboBox {

    FormComboBox(ComboBoxModel model) {
        super(model);
    }
}
