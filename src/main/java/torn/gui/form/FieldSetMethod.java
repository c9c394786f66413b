package torn.gui.form;

/**
 * Sets a field's contents in place of the field's own way.
 */
public interface FieldSetMethod {
    void set(FormField field, Object contents);
}
