/*
 * Gives form fields default behaviour: contents pass through an installed setter or getter, else
 * through overridable Impl methods that throw by default, while description and tooltip throw
 * until overridden and enabling, editing and focusing do nothing. Change listeners are kept lazily
 * and notified by fireStateChanged.
 */
package torn.gui.form;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.util.ListenerList;

public abstract class AbstractFormField implements FormField
{
  private FieldSetMethod setter = null;
  private FieldGetMethod getter = null;
  
  private ListenerList listeners = null;
  
  
  public AbstractFormField()
  {
    
  }
  
  
  public final void   setFieldSetMethod(FieldSetMethod setter)
  {
    this.setter = setter;
  }
  
  public final void   setFieldGetMethod(FieldGetMethod getter)
  {
    this.getter = getter;
  }
  
  // Method to be overriden if no get method is defined
  public Object getContentsImpl()
  {
    throw new RuntimeException("Cannot get contents of field of class " + getClass().getName());
  }
  
  /**
   * An installed getter takes full precedence, so a subclass's getContentsImpl is bypassed;
   * setContents treats setters the same way.
   */
  public final Object getContents()
  {
    if(getter != null)
      return getter.get(this);
    else
      return getContentsImpl();
  }
  
  // Method to be overriden if no set method is defined
  public void setContentsImpl(Object obj)
  {
    throw new RuntimeException("Cannot set contents in fields of class " + getClass().getName());
  }
  
  public final void setContents(Object obj)
  {
    if(setter != null)
      setter.set(this, obj);
    else
      setContentsImpl(obj);
  }
  
  
  // Method to be overriden if there is a description
  public void setDescription(String desc)
  {
    throw new RuntimeException("Cannot set description in fields of class " + getClass().getName());
  }
  
  public String getDescription()
  {
    throw new RuntimeException("Cannot get description in fields of class " + getClass().getName());
  }
  
  
  /**
   * Always throws, naming null separately because null has no class to report.
   */
  protected void illegalContentType(Object obj)
  {
    if(obj == null)
      throw new RuntimeException("Fields of class " + getClass().getName() + " do not handle null values");
    else
      throw new RuntimeException("Fields of class " + getClass().getName() + " do not handle values of type "
                                 + obj.getClass().getName());
  }
    
    
  // Default implementations for general field operations
  public void setToolTipText(String text)
  {
    throw new RuntimeException("Cannot set tool tip text in fields of class " + getClass().getName());
  }
  
  public void focusField() 
  {
    
  }
  
  public void setEnabled(boolean b)
  {
  
  }
  
  public void setEditable(boolean b)
  {
  
  }  
  
  public boolean areContentsValid()
  {
    return true;
  }
  
  /**
   * Clearing means setting null, so it goes through any installed setter; a field whose setter or
   * setContentsImpl rejects null fails here.
   */
  public void clear()
  {
    setContents(null);
  }
  
  
  public void addChangeListener(ChangeListener cl)
  {
    if(listeners == null)
      listeners = new ListenerList(true);
    
    listeners.add(cl);
  }
  
  public void removeChangeListener(ChangeListener cl)
  {
    if(listeners != null)
      listeners.remove(cl);
  }
  
  protected void fireStateChanged()
  {
    // No event object is created until some listener has been added.
    if(listeners != null)
    {
      listeners.dispatchEvent(EventDispatchers.changeEventDispatcher,
                               new ChangeEvent(this));
    }
  }
  
  
  // No generic validator by default
  public FieldValidator createGenericValidator()
  {
    return null;
  }
}
