/*
 * Combines several registered subforms into one Form. Per-field calls go to the first subform, in
 * registration order, that reports the field, through getSubformWithField. Whole-form calls loop
 * over all subforms in that order. An id-to-field map is rebuilt lazily whenever needsUpdate is
 * set, which registerSubform and subform fieldAdded events do. One delegate listener is registered
 * with every subform and re-fires their events to this form's own listeners; importData suppresses
 * the per-field data-change events and fires a single one at the end.
 */
package torn.gui.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.ChangeListener;

import torn.plug.DataSource;
import torn.plug.DataTarget;
import torn.util.ListenerList;

public abstract class CompoundForm extends Form {

    /**
     * Holds the registered subforms; the list index is the index used by getSubform and
     * focusSubform.
     */
    private final ArrayList subforms = new ArrayList(2);
    private final HashMap fieldsMap = new HashMap();

    /**
     * Read-only live views of the map, so callers see the contents refilled by updateFields
     * without needing new collections.
     */
    private final Collection fields = Collections.unmodifiableCollection(fieldsMap.keySet());
    private final Collection formFields = Collections.unmodifiableCollection(fieldsMap.values());

    /**
     * Starts true so the first field query builds the map.
     */
    private boolean needsUpdate = true;

    /**
     * Rebuilds the id-to-field map from all subforms. If an id appears in more than one subform,
     * the earlier subform's field is kept, the one that the per-field methods act on.
     */
    private void updateFields() {
	fieldsMap.clear();
	int n = this.getSubformCount();
	for (int i = 0; i < n; i++) {
	    Form subform = this.getSubform(i);
	    Iterator j = subform.getFields().iterator(); 
	    while (j.hasNext()) {
		Object fieldId = j.next();
		if (!fieldsMap.containsKey(fieldId))
		    fieldsMap.put(fieldId, subform.getFormField(fieldId));
	    }
	}
        needsUpdate = false;
    }

    public FormField getFormField(Object fieldId) {
	if (needsUpdate)
	    updateFields();
	return (FormField)fieldsMap.get(fieldId);
    }

    public Collection getFields() {
	if (needsUpdate)
	    updateFields();
        return fields;
    }

    protected Collection getFormFields() {
	if (needsUpdate)
	    updateFields();
	return formFields;
    }

    /**
     * Shared by all subforms. fieldAdded marks the map stale before re-firing, so listeners that
     * query fields see the new one; dataChanged keeps the user-action flag and field id.
     */
    private final FormListener delegate = new FormListener() {
	public void fieldAdded(FormEvent e) {
            needsUpdate = true;
	    fireFieldAdded(e.getFieldId());
	}
        public void dataChanged(FormEvent e) {
            fireDataChanged(e.isUserAction(), e.getFieldId());
        }
    };

    /**
     * Subclasses call this once per subform; the order of calls sets lookup priority and
     * validation order.
     */
    protected void registerSubform(Form subform) {
	subform.addFormListener(this.delegate);
	this.subforms.add(subform);
	needsUpdate = true;
    }

    /**
     * Validates subforms in order and stops at the first failure: that subform is focused through
     * focusSubform, and the exception is rethrown, so later subforms are not checked. The index
     * advances only after a subform passes.
     */
    public void validateContents() throws FieldValidationException {
	int i = 0;
	int n = this.getSubformCount();
	while (i < n) {
	    Form subform = this.getSubform(i);
	    try {
		subform.validateContents();
		++i;
	    } catch (FieldValidationException e) {
		this.focusSubform(i);
		throw e;
	    }
	}
    }

    /**
     * Asks each subform directly instead of the cached map, so it gives the right answer even when
     * the map is stale. An unknown id throws IllegalArgumentException, and so does every per-field
     * method that delegates through here.
     */
    public Form getSubformWithField(Object id) {
	int n = this.getSubformCount();
	for (int i = 0; i < n; ++i) {
	    Form subform = this.getSubform(i);
	    if (subform.getFormField(id) != null)
		return subform;
	}
	throw new IllegalArgumentException("No field with id \"" + id + "\" found");
    }

    public void addFieldValidator(Object id, FieldValidator validator) {
	this.getSubformWithField(id).addFieldValidator(id, validator);
    }

    public void removeFieldValidator(Object id, FieldValidator validator) {
	this.getSubformWithField(id).removeFieldValidator(id, validator);
    }

    public void setField(Object id, Object value) {
	this.getSubformWithField(id).setField(id, value);
    }

    public void setFieldAsUser(Object id, Object value) {
	this.getSubformWithField(id).setFieldAsUser(id, value);
    }

    public void setFieldDescription(Object id, String description) {
        this.getSubformWithField(id).setFieldDescription(id, description);
    }

    public String getFieldDescription(Object id) {
        return this.getSubformWithField(id).getFieldDescription(id);
    }
	
    public Object getField(Object id) {
	return this.getSubformWithField(id).getField(id);
    }

    public void clearField(Object fieldName) {
	this.getSubformWithField(fieldName).clearField(fieldName);
    }

    public void setFieldToolTipText(Object fieldName, String text) {
        this.getSubformWithField(fieldName).setFieldToolTipText(fieldName, text);
    }

    public void setFieldEnabled(Object id, boolean enabled) {
        this.getSubformWithField(id).setFieldEnabled(id, enabled);
    }

    public void setFieldEditable(Object id, boolean editable) {
        this.getSubformWithField(id).setFieldEditable(id, editable);
    }

    public boolean isFieldEnabled(Object id) {
        return this.getSubformWithField(id).isFieldEnabled(id);
    }

    public boolean isFieldEditable(Object id) {
        return this.getSubformWithField(id).isFieldEditable(id);
    }

    public void addChangeListener(Object fieldId, ChangeListener listener) {
        this.getSubformWithField(fieldId).addChangeListener(fieldId, listener);
    }

    public void removeChangeListener(Object fieldId, ChangeListener listener) {
        this.getSubformWithField(fieldId).removeChangeListener(fieldId, listener);
    }

    public void setFieldSetMethod(Object fieldId, FieldSetMethod method) {
	this.getSubformWithField(fieldId).setFieldSetMethod(fieldId, method);
    }

    public void setFieldGetMethod(Object fieldId, FieldGetMethod method) {
	this.getSubformWithField(fieldId).setFieldGetMethod(fieldId, method);
    }

    /**
     * This and the following whole-form methods apply the call to every subform in registration
     * order.
     */
    public void setEnabled(boolean enabled) {
	int n = this.getSubformCount();
	for (int i = 0; i < n; ++i)
	    this.getSubform(i).setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
	int n = this.getSubformCount();
	for (int i = 0; i < n; ++i)
	    this.getSubform(i).setEditable(editable);
    }

    public void clear() {
	int n = this.getSubformCount();
	for (int i = 0; i < n; ++i)
	    this.getSubform(i).clear();
    }

    public int getSubformCount() {
	return subforms.size();
    }

    public Form getSubform(int index) {
	return (Form)subforms.get(index);
    }

    /**
     * Empty hook called by validateContents on failure; subclasses that show subforms separately
     * can override it to bring the failing one forward.
     */
    public void focusSubform(int index) {}

    /**
     * The previous lock state is saved and restored, so an outer lock survives a nested import.
     * While locked, data-change events forwarded from subforms are dropped, and afterward exactly
     * one non-user event is fired for the whole import.
     */
    public void importData(DataSource source) {
	boolean locked = this.dataChangeEventsLocked;
        this.dataChangeEventsLocked = true;
	int n = this.getSubformCount();
	for (int i = 0; i < n; ++i)
	    this.getSubform(i).importData(source);
        this.dataChangeEventsLocked = locked;
        fireDataChanged(false);
    }

    public void exportData(DataTarget target) {
	int n = this.getSubformCount();
	for (int i = 0; i < n; ++i)
	    this.getSubform(i).exportData(target);
    }

    public void acceptContents() {
	int n = this.getSubformCount();
	for (int i = 0; i < n; ++i)
	    this.getSubform(i).acceptContents();
    }

    public void resetToAcceptedContents() {
	int n = this.getSubformCount();
	for (int i = 0; i < n; ++i)
	    this.getSubform(i).resetToAcceptedContents();
    }

    public void focusField(Object name) {
	this.getSubformWithField(name).focusField(name);
    }

    public void acceptFieldContents(Object name) {
	this.getSubformWithField(name).acceptFieldContents(name);
    }

    public Object getFieldAcceptedContents(Object name) {
	return this.getSubformWithField(name).getFieldAcceptedContents(name);
    }

    /**
     * When true, both fireDataChanged overloads send nothing; fireFieldAdded is not affected.
     */
    private boolean dataChangeEventsLocked = false;

    /**
     * Fires a form-wide data-change event with no field id, using the same type code as the
     * per-field overload.
     */
    protected void fireDataChanged(boolean isUserAction) {
        if (!dataChangeEventsLocked) {
            if (listeners != null)
                listeners.dispatchEvent(FormEvent.dispatcher, new FormEvent(this, 4, isUserAction));
        }
    }

    protected void fireDataChanged(boolean isUserAction, Object fieldId) {
        if (!dataChangeEventsLocked) {
            if (listeners != null)
                listeners.dispatchEvent(FormEvent.dispatcher, new FormEvent(this, 4, isUserAction, fieldId));
        }
    }

    /**
     * Field-added events are sent even while data-change events are locked.
     */
    protected void fireFieldAdded(Object fieldId) {
	if (listeners != null)
	    listeners.dispatchEvent(FormEvent.dispatcher, new FormEvent(this, 3, false, fieldId));
    }

    /**
     * Created on the first addFormListener; until then every fire method does nothing.
     */
    private ListenerList listeners = null;

    public void addFormListener(FormListener listener) {
	if (this.listeners == null)
	    this.listeners = new ListenerList(true);
	this.listeners.add(listener);
    }

    public void removeFormListener(FormListener listener) {
	if (this.listeners != null)
	    this.listeners.remove(listener);
    }

    private Object defaultField = null;

    public void setDefaultField(Object defaultField) {
        this.defaultField = defaultField;
    }

    public Object getDefaultField() {
        return defaultField;
    }

    /**
     * Does nothing without a default field; an id that no subform has makes focusField throw
     * IllegalArgumentException.
     */
    public void focusDefaultField() {
        if (defaultField != null) {
            this.focusField(defaultField);
        }
    }

}
