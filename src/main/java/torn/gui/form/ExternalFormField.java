package torn.gui.form;

import java.awt.Component;

/**
 * A field made outside StandardForm, whose component the form's layout places.
 */
public interface ExternalFormField extends FormField {
    Component getComponent();
}
