/*
 * Signals that a form field failed validation; DecimalPrecisionValidator throws it, and
 * CompoundForm.validateContents passes it on.
 */
package torn.gui.form;

import torn.util.ValidationException;

public class FieldValidationException extends ValidationException {    

    public FieldValidationException() {}

    public FieldValidationException(String message) {
	super(message);
    }
}
