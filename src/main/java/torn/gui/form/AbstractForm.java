/*
 * Builds form behaviour on a subclass's field collection: per-field calls look the field up by id
 * and fail fast on unknown ids, validators run in registration order, accepted values can be
 * snapshotted and restored, and data moves in and out through sources and targets. Bulk changes
 * set a lock flag so fireDataChanged stays silent while fields change, then restore the earlier
 * flag and fire one event; saving the old flag lets such operations nest.
 */
package torn.gui.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.ChangeListener;

import torn.plug.DataSource;
import torn.plug.DataTarget;
import torn.util.ListenerList;

public abstract class AbstractForm extends Form
{
  /**
   * Created on the first registration; while null the fire methods do nothing.
   */
  private ListenerList  listeners = null;
  private boolean       dataChangeEventsLocked = false;
  
  /**
   * Each entry keeps field id, the field resolved at registration and the validator; one field may
   * carry several validators and the same pair may be added twice.
   */
  private ArrayList validatorsList  = null;
  
  private HashMap   acceptedValues = null;
  private Object    defaultField    = null;
  
  
  protected abstract Collection getFormFields();
  
  
  public AbstractForm()
  {
    
  }
  
  
  public void addFormListener(FormListener fl)
  {
    if(listeners == null)
      listeners = new ListenerList(true);
    
    listeners.add(fl);
  }
  
  public void removeFormListener(FormListener fl)
  {
    if(listeners != null)
      listeners.remove(fl);
  }
  
  /**
   * Silent while the lock is set; byUser is passed into the event, and every call in this class
   * passes false.
   */
  protected void fireDataChanged(boolean byUser)
  {
    if(!dataChangeEventsLocked && listeners != null)
    {
      listeners.dispatchEvent(FormEvent.dispatcher, 
                               new FormEvent(this, 4, byUser));
    }
  }
  
  protected void fireDataChanged(boolean byUser, Object fieldId)
  {
    if(!dataChangeEventsLocked && listeners != null)
    {
      listeners.dispatchEvent(FormEvent.dispatcher, 
                               new FormEvent(this, 4, byUser,
                                              fieldId));
    }
  }
  
  protected void fireFieldAdded(Object fieldId)
  {
    if(listeners != null)
      listeners.dispatchEvent(FormEvent.dispatcher,
                               new FormEvent(this, 3, false, fieldId));
  }
  
  
  public void addFieldValidator(Object fieldId, FieldValidator fv)
  {
    if(validatorsList == null)
      validatorsList = new ArrayList(11);
    
    // Resolving now makes an unknown id throw IllegalArgumentException at registration rather than
    // during validation.
    FormField ff = getFormFieldImpl(fieldId);
    validatorsList.add(new ValidationEntry(fieldId, ff, fv));
  }
  
  public void removeFieldValidator(Object fieldId, FieldValidator fv)
  {
    if(validatorsList != null)
    {
      Iterator it = validatorsList.iterator();
      while(it.hasNext())
      {
        // Iterator.remove lets entries be dropped mid-loop without
        // ConcurrentModificationException.
        ValidationEntry entry = (ValidationEntry)it.next();
        
        // Removes all occurrences of the given validator from this field.
        if(entry.validator.equals(fv) && entry.fieldId.equals(fieldId))
          it.remove();
      }
    }
  }
          
  /**
   * Stops at the first failing validator: its field gets focus and the same exception propagates,
   * so later validators do not run; with no validators it returns normally.
   */
  public void validateContents()
    throws FieldValidationException
  {
    if(validatorsList != null)
    {
      Iterator it = validatorsList.iterator();
      while(it.hasNext())
      {
        ValidationEntry entry = (ValidationEntry)it.next();
        FormField  ff = entry.field;
        FieldValidator fv = entry.validator;
        
        try
        {
          fv.validate(ff);
        }
        catch(FieldValidationException fvex)
        {
          focusField(entry.fieldId);
          throw fvex;
        }
      }
    }
  }

  private final static class ValidationEntry
  {
    final Object         fieldId;
    final FormField       field;
    final FieldValidator validator;
    
    public ValidationEntry(Object id, FormField fld, FieldValidator val)
    {
      fieldId   = id;
      field     = fld;
      validator = val;
    }
  }
          
          
  /**
   * Unlike getFormField, which can return null, this throws for an unknown id, so every public
   * per-field method below rejects bad ids.
   */
  private FormField getFormFieldImpl(Object fieldId)
  {
    FormField fld = getFormField(fieldId);
    if(fld == null)
      throw new IllegalArgumentException("No field exists in this form with id " + fieldId);
    
    return fld;
  }
  
  
  public void setFieldSetMethod(Object fieldId, FieldSetMethod setter)
  {
    getFormFieldImpl(fieldId).setFieldSetMethod(setter);
  }
  
  public void setFieldGetMethod(Object fieldId, FieldGetMethod getter)
  {
    getFormFieldImpl(fieldId).setFieldGetMethod(getter);
  }
  
  public void setFieldDescription(Object fieldId, String description)
  {
    getFormFieldImpl(fieldId).setDescription(description);
  }
  
  public String getFieldDescription(Object fieldId)
  {
    return getFormFieldImpl(fieldId).getDescription();
  }
  
  public Object getField(Object fieldId)
  {
    return getFormFieldImpl(fieldId).getContents();
  }
  
  public void setField(Object fieldId, Object val)
  {
    // Keeping the earlier lock lets this run inside another locked operation, such as importData,
    // without unlocking it early; one event follows, carrying the field id and byUser false.
    boolean oldLock = dataChangeEventsLocked;
    dataChangeEventsLocked = true;
    getFormFieldImpl(fieldId).setContents(val);
    dataChangeEventsLocked = oldLock;
    fireDataChanged(false, fieldId);
  }
  
  /**
   * Unlike setField, it leaves the lock alone and fires no event itself.
   */
  public void setFieldAsUser(Object fieldId, Object val)
  {
    getFormFieldImpl(fieldId).setContents(val);
  }
  
  
  public void clearField(Object fieldId)
  {
    boolean oldLock = dataChangeEventsLocked;
    dataChangeEventsLocked = true;
    getFormFieldImpl(fieldId).clear();
    dataChangeEventsLocked = oldLock;
    fireDataChanged(false, fieldId);
  }
  
  public void focusField(Object fieldId)
  {
    getFormFieldImpl(fieldId).focusField();
  }
  
  public void setFieldToolTipText(Object fieldId, String text)
  {
    getFormFieldImpl(fieldId).setToolTipText(text);
  }
  
  public void setFieldEnabled(Object fieldId, boolean enabled)
  {
    getFormFieldImpl(fieldId).setEnabled(enabled);
  }
  
  public void setFieldEditable(Object fieldId, boolean editable)
  {
    getFormFieldImpl(fieldId).setEditable(editable);
  }
  
  public boolean isFieldEnabled(Object fieldId)
  {
    return getFormFieldImpl(fieldId).isEnabled();
  }
  
  public boolean isFieldEditable(Object fieldId)
  {
    return getFormFieldImpl(fieldId).isEditable();
  }
  
  public void addChangeListener(Object fieldId, ChangeListener cl)
  {
    getFormFieldImpl(fieldId).addChangeListener(cl);
  }
  
  public void removeChangeListener(Object fieldId, ChangeListener cl)
  {
    getFormFieldImpl(fieldId).removeChangeListener(cl);
  }
  
  /**
   * Applies to every field from getFormFields and fires no form event.
   */
  public void setEnabled(boolean enabled)
  {
    Iterator it = getFormFields().iterator();
    while(it.hasNext())
      ((FormField)it.next()).setEnabled(enabled);
  }
  
  public void setEditable(boolean editable)
  {
    Iterator it = getFormFields().iterator();
    while(it.hasNext())
      ((FormField)it.next()).setEditable(editable);
  }
  
  public void clear()
  {
    boolean oldLock = dataChangeEventsLocked;
    dataChangeEventsLocked = true;
    
    Iterator it = getFormFields().iterator();
    while(it.hasNext())
      ((FormField)it.next()).clear();
    
    dataChangeEventsLocked = oldLock;
    fireDataChanged(false);
  }
  
  
  /**
   * Imports data from the given data source.
   * Change events are suppressed while the fields are filled; afterwards
   * a single contents-changed <tt>FormEvent</tt> is fired with the
   * user-initiated flag set to <tt>false</tt>.
   */
  public void importData(DataSource ds)
  {
    boolean oldLock = dataChangeEventsLocked;
    dataChangeEventsLocked = true;
    
    // Ids unknown to the form are skipped. Form fields absent from the source keep their contents.
    // A value that a field refuses still releases the lock.
    try
    {
      Iterator it = ds.getFields().iterator();
      while(it.hasNext())
      {
        Object id = it.next();
        FormField fld = getFormField(id);
        if(fld != null)
          fld.setContents(ds.getField(id));
      }
    }
    finally
    {
      dataChangeEventsLocked = oldLock;
    }
    fireDataChanged(false);
  }
  
  
  /**
   * Exports data via the given target.
   * Only fields known to both the target and this form are written.
   */
  public void exportData(DataTarget dt)
  {
    Iterator it = dt.getFields().iterator();
    while(it.hasNext())
    {
      Object id = it.next();
      FormField fld = getFormField(id);
      if(fld != null)
        dt.setField(id, fld.getContents());
    }
  }
  
  
  /**
   * Overwrites earlier snapshot entries for the same ids; the map is sized at twice the field
   * count plus three, e.g. 5 fields give 13, leaving room under HashMap's default load factor.
   */
  public void acceptContents()
  {
    if(acceptedValues == null)
      acceptedValues = new HashMap(2*getFields().size() + 3);
    
    Iterator it = getFields().iterator();
    while(it.hasNext())
    {
      Object id = it.next();
      acceptedValues.put(id, getFormField(id).getContents());
    }
  }
  
  /**
   * Without a prior accept call nothing happens and no event fires; an id never accepted is set to
   * null, since acceptedValues.get returns null for it.
   */
  public void resetToAcceptedContents()
  {
    if(acceptedValues == null)
      return;
    
    boolean oldLock = dataChangeEventsLocked;
    dataChangeEventsLocked = true;
    
    Iterator it = getFields().iterator();
    while(it.hasNext())
    {
      Object id = it.next();
      getFormFieldImpl(id).setContents(acceptedValues.get(id));
    }
    
    dataChangeEventsLocked = oldLock;
    fireDataChanged(false);
  }
  
  /**
   * Builds a partial snapshot if used alone, so a later resetToAcceptedContents sets the
   * unaccepted fields to null.
   */
  public void acceptFieldContents(Object id)
  {
    if(acceptedValues == null)
      acceptedValues = new HashMap(2*getFields().size() + 3);
    
    acceptedValues.put(id, getFormFieldImpl(id).getContents());
  }
  
  /**
   * Returns null both when nothing was accepted and when the accepted value was itself null.
   */
  public Object getFieldAcceptedContents(Object id)
  {
    return acceptedValues == null ? null :
            acceptedValues.get(id);
  }
  
  
  public void setDefaultField(Object fieldId)
  {
    defaultField = fieldId;
  }
  
  public Object getDefaultField()
  {
    return defaultField;
  }
  
  /**
   * Does nothing until setDefaultField gives a non-null id; an id with no field throws
   * IllegalArgumentException through focusField.
   */
  public void focusDefaultField()
  {
    if(defaultField != null)
      focusField(defaultField);
  }
}
