package torn.gui.form;

/**
 * Checks a field's contents before the form is accepted.
 */
public interface FieldValidator {
    void validate(FormField field) throws FieldValidationException;
}
