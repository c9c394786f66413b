package torn.gui.form;

import javax.swing.event.ChangeListener;

/**
 * One field of a form: its contents, description and state.
 */
public interface FormField {

    Object getContents();

    void setContents(Object contents);

    void setFieldSetMethod(FieldSetMethod setter);

    void setFieldGetMethod(FieldGetMethod getter);

    String getDescription();

    void setDescription(String description);

    void clear();

    void focusField();

    void setToolTipText(String text);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setEditable(boolean editable);

    boolean isEditable();

    boolean areContentsValid();

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    /** The validator that every field of this kind gets, or null. */
    FieldValidator createGenericValidator();
}
