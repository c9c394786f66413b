/*
 * Declares, without implementing, a form whose fields are addressed by an id object: reading,
 * writing and clearing field contents, per-field state such as enabled, editable, description and
 * tooltip, validators, change listeners and replacement get and set methods. Whole-form operations
 * cover enabling, editing, clearing, validating, moving data to and from a DataSource or
 * DataTarget, and keeping accepted contents. Subclasses supply all of it.
 */
package torn.gui.form;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import torn.plug.DataSource;
import torn.plug.DataTarget;

/**
 * A set of fields, each known by an id, shown on one pane.
 */
public abstract class Form {

    /** The ids of the fields, in the order they were added. */
    public abstract Collection getFields();

    /** The field with the id, or null. */
    public abstract FormField getFormField(Object fieldId);

    /** The component that shows the whole form. */
    public abstract JComponent getPane();

    /**
     * Form listeners receive FormEvents, whose dispatcher sends id 3 to fieldAdded and any other
     * id to dataChanged.
     */
    public abstract void addFormListener(FormListener listener);

    /**
     * Throws the same FieldValidationException that a FieldValidator throws, so a failing
     * validator's exception can pass straight out.
     */
    public abstract void validateContents() throws FieldValidationException;

    public abstract void addFieldValidator(Object fieldId, FieldValidator validator);

    public abstract void removeFieldValidator(Object fieldId, FieldValidator validator);

    public abstract void setField(Object fieldId, Object value);

    public abstract void setFieldAsUser(Object fieldId, Object value);

    public abstract void setFieldDescription(Object fieldId, String description);

    public abstract String getFieldDescription(Object fieldId);

    public abstract Object getField(Object fieldId);

    public abstract void clearField(Object fieldId);

    public abstract void setFieldToolTipText(Object fieldId, String text);

    public abstract void setFieldEnabled(Object fieldId, boolean enabled);

    public abstract void setFieldEditable(Object fieldId, boolean editable);

    public abstract boolean isFieldEnabled(Object fieldId);

    public abstract boolean isFieldEditable(Object fieldId);

    public abstract void addChangeListener(Object fieldId, ChangeListener listener);

    public abstract void removeChangeListener(Object fieldId, ChangeListener listener);

    /**
     * Replacement methods receive the FormField itself, so they can reach the field's own state.
     */
    public abstract void setFieldSetMethod(Object fieldId, FieldSetMethod method);

    public abstract void setFieldGetMethod(Object fieldId, FieldGetMethod method);

    public abstract void setEnabled(boolean enabled);

    public abstract void setEditable(boolean editable);

    public abstract void clear();

    public abstract void importData(DataSource source);

    public abstract void exportData(DataTarget target);

    public abstract void acceptContents();

    public abstract void resetToAcceptedContents();

    public abstract void focusField(Object fieldId);

    public abstract void acceptFieldContents(Object fieldId);

    public abstract Object getFieldAcceptedContents(Object fieldId);
}
