package torn.gui.form;

/**
 * Reads a field's contents in place of the field's own way.
 */
public interface FieldGetMethod {
    Object get(FormField field);
}
