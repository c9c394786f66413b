/*
 * Base for item selectors that keeps two kinds of listeners in one ListenerList, separated by
 * listener type: vetoable ones, consulted through fireVetoableItemChanged, and plain
 * ChangeListeners, notified through fireItemChanged. Subclasses call these protected methods, and
 * each call sends a fresh ChangeEvent whose source is the selector.
 */
package torn.gui.modules;

import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.gui.VetoableChangeListener;
import torn.util.ListenerList;
import torn.util.VetoException;

public abstract class AbstractItemSelector implements ItemSelector
{
    /**
     * Entries are registered under their listener class, so the add and remove methods must use
     * the same class that the matching fire method reads.
     */
    protected final ListenerList listenerList = new ListenerList();
    
    
    public void addVetoableItemListener(VetoableChangeListener listener)
    {
        listenerList.add(listener, VetoableChangeListener.class);
    }
    
    
    public void removeVetoableItemListener(VetoableChangeListener listener)
    {
        listenerList.remove(listener, VetoableChangeListener.class);
    }
    
    
    public void addItemListener(ChangeListener listener)
    {
        listenerList.add(listener, ChangeListener.class);
    }
    
    
    public void removeItemListener(ChangeListener listener)
    {
        listenerList.remove(listener, ChangeListener.class);
    }
    
    
    
    
    protected void fireItemChanged()
    {
        listenerList.dispatchEvent(
            EventDispatchers.changeEventDispatcher, ChangeListener.class, new ChangeEvent(this)
        );
    }

    
    /**
     * Calls the vetoable listeners in iteration order; nothing is caught, so a VetoException from
     * any listener propagates to the caller and the listeners after it are not called.
     */
    protected void fireVetoableItemChanged() throws VetoException
    {
        ChangeEvent event = new ChangeEvent(this);
        Iterator    iter  = listenerList.iterator(VetoableChangeListener.class);
        
        while(iter.hasNext())
        {
            VetoableChangeListener listener = (VetoableChangeListener) iter.next();
            listener.stateChanged(event);                
        }
    }
}
