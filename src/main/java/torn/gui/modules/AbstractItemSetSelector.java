/*
 * Base for item-set selectors that holds selection ChangeListeners and lets subclasses notify them
 * through fireSelectionChanged.
 */
package torn.gui.modules;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.util.ListenerList;

public abstract class AbstractItemSetSelector implements ItemSetSelector 
{
    /**
     * Listeners are stored under ChangeListener.class and kept protected so subclasses can reach
     * the list directly.
     */
    protected final ListenerList listenerList = new ListenerList();
    
    
    
    public void addSelectionListener(ChangeListener listener)
    {
        listenerList.add(listener, ChangeListener.class);
    }
    
    
    public void removeSelectionListener(ChangeListener listener)
    {
        listenerList.remove(listener, ChangeListener.class);
    }
    
    
    
    
    
    protected void fireSelectionChanged()
    {
        // Each notification carries a new ChangeEvent whose source is this selector.
        listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher, new ChangeEvent(this));
    }
}
