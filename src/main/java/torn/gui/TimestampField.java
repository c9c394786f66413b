package torn.gui;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a DateField and a TimeField side by side and reports changes in either one as a change of
 * this component.
 */
public class TimestampField extends JComponent
{
  public static final int UP_DOWN_BUTTONS  = 0x01; // 1
  
  private final DateField    dateField;
  private final TimeField    timeField;
  private final Calendar      calendar;
  
                         
  /**
   * Forwards child changes to this field's own listeners. Nothing is forwarded while setValue
   * holds eventsLocked.
   */
  private ChangeListener changeDelegate = new ChangeListener()
  {
    public void stateChanged(ChangeEvent event)
    {
      fireStateChanged();
    }
  };
  
  private boolean editable    = true;
  private boolean eventsLocked = false;
  
  
  /**
   * Creates a field to enter dates. It uses the default date format
   * of this user's locale as returned by {@link DateFormat#getInstance()}.
   * The time and date in the field are initially set to represent the
   * current system date, and the time is also set to the current time.
   */  
  public TimestampField()
  {
    this(DateFormat.getInstance(), Calendar.getInstance(), UP_DOWN_BUTTONS);
  }
  
  /**
   * Creates a field to enter dates.
   * @param dateFormat the format to display the dates
   * @param baseCalendar the initial date and time set up in this field
   */  
  public TimestampField(DateFormat dateFormat, Calendar baseCalendar)
  {
    this(dateFormat, baseCalendar, UP_DOWN_BUTTONS);
  }
  
  /**
   * Creates a field to enter dates.
   * @param dateFormat the format to display the dates
   * @param baseCalendar the initial date and time set up in this field
   * @param buttonStyle the style of buttons to display
   */  
  public TimestampField(DateFormat dateFormat, Calendar baseCalendar,
                     int buttonStyle)
  {
    // Each part gets its own clone, so the caller's calendar and the two child fields never share
    // one Calendar. This field's copy is used only to build the value in getValue.
    calendar  = (Calendar)baseCalendar.clone();
    dateField = new DateField(dateFormat, (Calendar)baseCalendar.clone());
    timeField = new TimeField((Calendar)baseCalendar.clone(), buttonStyle);
    
    dateField.addChangeListener(changeDelegate);
    timeField.addChangeListener(changeDelegate);
    
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(dateField);
    add(Box.createHorizontalStrut(2));
    add(timeField);
  }
  
  
  /**
   * Sets the time and date in the field.
   */
  public void setValue(Date date)
  {
    // Any events the children fire during the two updates are dropped. Listeners then get one
    // event after both parts are set.
    eventsLocked = true;
    dateField.setValue(date);
    timeField.setValue(date);
    eventsLocked = false;
    
    fireStateChanged();
  }
  
  /**
   * Gets the date and time in the field, or <tt>null</tt> if no date is set.
   */
  public Date getValue()
  {
    // A missing date gives null even when a time is entered.
    if(dateField.getValue() == null)
      return null;
    else
    {
      // The date part is written into the shared calendar first, then the time part.
      dateField.getValue(calendar);
      timeField.getValue(calendar);
      return calendar.getTime();
    }
  }
  
  /**
   * Determines whether the date entered as input in this date field is
   * valid. Only the date part is checked.
   */
  public boolean isInputValid()
  {
    // The time part is not checked.
    return dateField.isInputValid();
  }
  
  public boolean isEditable()
  {
    return editable;
  }
  
  public void setEditable(boolean editable)
  {
    if(this.editable != editable)
    {
      this.editable = editable;
      timeField.setEditable(editable);
      dateField.setEditable(editable);
    }
  }
  
  public void addChangeListener(ChangeListener listener)
  {
    listenerList.add(ChangeListener.class, listener);
  }
  
  public void removeChangeListener(ChangeListener listener)
  {
    listenerList.remove(ChangeListener.class, listener);
  }
  
  protected void fireStateChanged()
  {
    if(eventsLocked)
      return;
    
    Object[] events;
    ChangeEvent event = null;
        
    events = listenerList.getListenerList();
    // The listener list stores (class, listener) pairs, so the loop steps by 2 and reads the
    // listener at i + 1. It walks backwards, so the most recently added listener is notified
    // first. One event object is created lazily and shared by all listeners.
    for(int i = events.length - 2; i >= 0; i -= 2)
    {
      if(events[i] == ChangeListener.class)
      {
        if(event == null)
          event = new ChangeEvent(this);
          
        ((ChangeListener)events[i + 1]).stateChanged(event);
      }
    }
  }
}
