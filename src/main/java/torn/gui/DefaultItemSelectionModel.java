/*
 * Holds one selected item and tells ChangeListeners when it is replaced by a different object. The
 * listener field starts null, holds the first ChangeListener directly, and becomes an
 * EventListenerList once a second listener is added.
 */
package torn.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

//===========================================================================

public class DefaultItemSelectionModel implements ItemSelectionModel {

	/**
	 * Null means nothing is selected; setSelectedItem compares this field by identity.
	 */
	protected Object item;
	
	// either a single ChangeListener or an EventListenerList
	private Object listener;
	
	//-----------------------------------------------------------------------
	
	public Object getSelectedItem() {
		return item;
	}
	
	//-----------------------------------------------------------------------
	
	public void setSelectedItem(Object item) {
		
		// Compares by identity, so an equal but distinct object still fires, while setting the
		// same instance again fires nothing.
		if (this.item != item) {
			this.item = item;
			fireStateChanged();
		}
	}
	
	//-----------------------------------------------------------------------
	
	public void addChangeListener(ChangeListener listener) {
		
		// The first listener is stored bare; a second one moves both into a new EventListenerList,
		// which stays in use even after later removals.
		if (this.listener == null)
			this.listener = listener;
		
		else if (this.listener instanceof EventListenerList)
			( (EventListenerList) this.listener).add(ChangeListener.class,
				listener);
		
		else {
			
			EventListenerList eventListeners = new EventListenerList();
			
			eventListeners.add(ChangeListener.class, 
				(ChangeListener) this.listener);
			
			eventListeners.add(ChangeListener.class, listener);
			
			this.listener = eventListeners;
		}
	}
	
	//-----------------------------------------------------------------------
	
	public void removeChangeListener(ChangeListener listener) {
		// A bare listener is dropped only if it is the very instance passed; otherwise the removal
		// goes to the list, if there is one.
		if (this.listener == listener)
			this.listener = null;
		
		else if (this.listener instanceof EventListenerList)
			( (EventListenerList) this.listener).remove(ChangeListener.class,
				listener);
	}
	
	//-----------------------------------------------------------------------
	
	protected void fireStateChanged() {
		
		if (listener == null)
			return;
		
		if (listener instanceof EventListenerList) {
			
			ChangeEvent changeEvent = new ChangeEvent(this);
			
			Object[] listeners = ( (EventListenerList) listener).
				getListenerList();
			
			// Notifies the most recently added listener first and shares one event among all
			// listeners.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ChangeListener.class)
					( (ChangeListener) listeners[i + 1]).stateChanged(
						changeEvent);
			}
		}
		
		else {
			
			ChangeEvent changeEvent = new ChangeEvent(this);
			
			( (ChangeListener) listener).stateChanged(changeEvent);
		}
	}
}

//===========================================================================
