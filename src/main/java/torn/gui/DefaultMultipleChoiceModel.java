/*
 * Splits the items of a source ListModel into a selected view and an unselected view, each a
 * Sublist list model that stores source indices, not items. Select and deselect calls look up an
 * item's index in the source, move that index between the two Sublists and report to
 * MultipleSelectionListeners. Each update moves an index from one list to the other, so between
 * them the two lists cover every source index. A listener on the source keeps both lists aligned
 * as items are inserted, removed or changed, and each Sublist fires its own ListDataEvents for its
 * viewers.
 */
package torn.gui;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.util.CollectionUtils;
import torn.util.IntList;

//===========================================================================

public class DefaultMultipleChoiceModel implements MultipleChoiceModel {

	//-----------------------------------------------------------------------

	private ListModel selectableItems;

	/**
	 * Selected indices are appended as they are selected, so this view follows selection order
	 * rather than source order until addAllItems rebuilds it.
	 */
	private final Sublist selectedItems = new Sublist();
	
	/**
	 * Starts with every source index in order; deselected indices are appended at its end.
	 */
	private final Sublist unselectedItems = new Sublist();

	/**
	 * Registered on the source in the constructor; it turns the source's list events into index
	 * updates in both Sublists.
	 */
	private ListDataListener selectableItemsHandler = new ListDataListener() {
		public void intervalAdded(ListDataEvent e) {
			selectableItemsInserted(e.getIndex0(), e.getIndex1());
		}

		public void intervalRemoved(ListDataEvent e) {
			selectableItemsRemoved(e.getIndex0(), e.getIndex1());
		}

		public void contentsChanged(ListDataEvent e) {

			int i0 = e.getIndex0(), i1 = e.getIndex1();

			// A range ending at Integer.MAX_VALUE, the same range Sublist.fireContentsChanged
			// uses, counts as a whole-list change and resets the selection; any other range is
			// handled index by index.
			if (i1 == Integer.MAX_VALUE)
				selectableItemsChanged();

			else selectableItemsChanged(i0, i1);
		}
	};

	//-----------------------------------------------------------------------

	protected EventListenerList listenerList = new EventListenerList();

	//-----------------------------------------------------------------------

	public DefaultMultipleChoiceModel(ListModel selectableItems) {

		this.selectableItems = selectableItems;
		// Every source item starts unselected, and the lists are filled before the listener is
		// attached.
		unselectedItems.addAllItems();
		selectableItems.addListDataListener(selectableItemsHandler);
	}

	//-----------------------------------------------------------------------

	public ListModel getSelectedItems() {
		return selectedItems;
	}

	//-----------------------------------------------------------------------

	public ListModel getUnselectedItems() {
		return unselectedItems;
	}

	//-----------------------------------------------------------------------

	public void selectItem(Object item) {

		// An item not found in selectableItems, or already selected, is ignored and fires no
		// event.
		int index = GUIUtils.indexOf(selectableItems, item);

		if (index != -1 && unselectedItems.contains(index)) {
			unselectedItems.remove(index);
			selectedItems.add(index);
		}
		else return;

		fireItemSelected(item);
	}

	//-----------------------------------------------------------------------

	public void deselectItem(Object item) {

		// Same as selectItem in reverse: only an item found in the source and currently selected
		// moves, and only then does itemDeselected fire.
		int index = GUIUtils.indexOf(selectableItems, item);

		if (index != -1 && selectedItems.contains(index)) {
			unselectedItems.add(index);
			selectedItems.remove(index);
		}
		else return;

		fireItemDeselected(item);
	}

	//-----------------------------------------------------------------------

	public void selectItems(Object[] items) {

		int count = items.length;

		// An empty array does nothing. A single item fires itemSelected only if it actually moved.
		// Two or more items move without item events, followed by one selectionChanged, which
		// fires even when none of them moved.
		if (count == 0) return;
		else if (count == 1) { 

			Object item = items[0];

			int index = GUIUtils.indexOf(selectableItems, item);

			if (index != -1 && unselectedItems.contains(index)) {
				selectedItems.add(index);
				unselectedItems.remove(index);
				fireItemSelected(item);
			}
		}
		else {

			// Each item is looked up on its own; items missing from the source or already selected
			// are skipped, and a repeated item moves only once.
			for (int i = 0; i < count; i++) {

				Object item = items[i];
				int index = GUIUtils.indexOf(selectableItems, item);

				if (index != -1 && unselectedItems.contains(index)) {
					selectedItems.add(index);
					unselectedItems.remove(index);
				}
			}

			fireSelectionChanged();
		}
	}

	//-----------------------------------------------------------------------

	public void deselectItems(Object[] items) {

		int count = items.length;

		// Same three cases as selectItems, in the deselect direction.
		if (count == 0) return;
		else if (count == 1) {

			Object item = items[0];

			int index = GUIUtils.indexOf(selectableItems, item);

			if (index != -1 && selectedItems.contains(index)) {
				unselectedItems.add(index);
				selectedItems.remove(index);
				fireItemDeselected(item);
			}
		}
		else {

			for (int i = 0; i < count; i++) {

				Object item = items[i];
				int index = GUIUtils.indexOf(selectableItems, item);

				if (index != -1 && selectedItems.contains(index)) {
					unselectedItems.add(index);
					selectedItems.remove(index);
				}
			}

			fireSelectionChanged();
		}
	}

	//-----------------------------------------------------------------------

	public void selectAll() {
		
		// Does nothing when everything is already selected; otherwise the selected view is rebuilt
		// in source order.
		if (unselectedItems.getSize() > 0) {
			selectedItems.addAllItems();
			unselectedItems.clear();
			fireSelectionChanged();
		}
	}

	//-----------------------------------------------------------------------

	public void deselectAll() {

		if (selectedItems.getSize() > 0) {
			unselectedItems.addAllItems();
			selectedItems.clear();
			fireSelectionChanged();
		}
	}

	//-----------------------------------------------------------------------

	public void setSelectedItems(Object[] items) {

		// Rebuilds both lists in source order without per-row events, then fires one contents
		// change per list and one selectionChanged, even when the selection did not change. Items
		// in the array that are absent from the source are ignored.
		unselectedItems._clear();
		selectedItems._clear();

		for (int i = 0, n = selectableItems.getSize(); i < n; i++) {

			if (CollectionUtils.contains(items, selectableItems.getElementAt(i)
					)) selectedItems._add(i);

			else unselectedItems._add(i);
		}

		unselectedItems.fireContentsChanged();
		selectedItems.fireContentsChanged();
		fireSelectionChanged();
	}
	
	//-----------------------------------------------------------------------
	
	public boolean isItemSelected(Object item) {
		int index = GUIUtils.indexOf(selectableItems, item);
		// An item absent from the source counts as not selected.
		return index == -1 ? false : selectedItems.contains(index);
	}

	//-----------------------------------------------------------------------

    public void addMultipleSelectionListener(MultipleSelectionListener listener) {
        listenerList.add(MultipleSelectionListener.class, listener);
    }

	//-----------------------------------------------------------------------

    public void removeMultipleSelectionListener(MultipleSelectionListener listener) {
        listenerList.remove(MultipleSelectionListener.class, listener);
    }	
    
    //-----------------------------------------------------------------------    

    protected void fireItemSelected(Object item) {

        MultipleSelectionEvent se = 
        	new MultipleSelectionEvent(this, 1000, item);
        
        Object[] listeners = listenerList.getListenerList();
        
        // Listeners are called from the most recently added to the first, all with the same event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
        	if (listeners[i] == MultipleSelectionListener.class)
        		((MultipleSelectionListener)listeners[i+1]).itemSelected(se);
        }
    }

    //-----------------------------------------------------------------------    

    protected void fireItemDeselected(Object item) {

        MultipleSelectionEvent se = 
        	new MultipleSelectionEvent(this, 1001, item);
        
        Object[] listeners = listenerList.getListenerList();
        
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
        	if (listeners[i] == MultipleSelectionListener.class)
        		((MultipleSelectionListener)listeners[i+1]).itemDeselected(se);
        }
    }
    
    //-----------------------------------------------------------------------    

    protected void fireSelectionChanged() {
        
        MultipleSelectionEvent se = 
        	new MultipleSelectionEvent(this, 1002, null);
        
        Object[] listeners = listenerList.getListenerList();
        
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
        	if (listeners[i] == MultipleSelectionListener.class)
        		((MultipleSelectionListener)listeners[i+1]).selectionChanged(se);
        }
    }
    
    //-----------------------------------------------------------------------    

    private void selectableItemsRemoved(int i0, int i1) {
    	
    	// Drops the removed indices from both lists and shifts later indices down, then announces
    	// full contents changes and a selection change.
    	selectedItems.handleIntervalRemoved(i0, i1); 
    	unselectedItems.handleIntervalRemoved(i0, i1); 
    	selectedItems.fireContentsChanged();
    	unselectedItems.fireContentsChanged();
    	fireSelectionChanged();
    }    

    //-----------------------------------------------------------------------

    private void selectableItemsInserted(int i0, int i1) {
        
    	// Shifts existing indices at or after the insertion point up by the inserted count, then
    	// adds the new items as unselected. Example: selected [1,4] with 2..3 inserted becomes
    	// [1,6], and unselected gains 2 and 3. Only the unselected view fires an event.
    	selectedItems.handleIntervalAdded(i0, i1);
    	unselectedItems.handleIntervalAdded(i0, i1);
    	
    	for (int index = i0; index <= i1; index++)
    		unselectedItems._add(index);
    		
    	unselectedItems.fireContentsChanged();
    }
    
    //-----------------------------------------------------------------------    

    private void selectableItemsChanged() {
    	
    	// A whole-list change resets the model, leaving every item unselected.
    	selectedItems.clear();
    	unselectedItems.addAllItems();
    	
    	fireSelectionChanged();
    }

    //-----------------------------------------------------------------------    

    private void selectableItemsChanged(int i0, int i1) {
        
        // Items whose contents changed are removed from the selection and become unselected.
        for (int index = i0; index <= i1; index++) {
        	if (selectedItems.contains(index)) {
        		selectedItems._remove(index);
        		unselectedItems._add(index);
        	}
        }
    	
        selectedItems.fireContentsChanged();
        unselectedItems.fireContentsChanged();
    	fireSelectionChanged();
    }

    //=======================================================================

    final class Sublist extends AbstractListModel {

    	/**
    	 * Source positions; getElementAt resolves each one through selectableItems, so a row shows
    	 * whatever item the source holds at that index now.
    	 */
    	IntList refList = new IntList();

    	//-------------------------------------------------------------------

    	public int getSize() {
    		return refList.size();
    	}

    	//-------------------------------------------------------------------

    	public Object getElementAt(int index) {
    		return selectableItems.getElementAt(refList.get(index));
    	}

    	//-------------------------------------------------------------------

    	public void add(int index) {
    		
    	 // Appends the index and reports one new row at the end of this list.
    	 refList.add(index);
    	 
    	 int ind = refList.size() - 1;
    	 
    	 fireIntervalAdded(this, ind, ind);
    	}

    	//-------------------------------------------------------------------

    	public boolean remove(int index) {

    		// refList.remove takes a source index; its result is used as the row that index held,
    		// and -1 means it was absent, in which case nothing fires.
    		int ind = refList.remove(index);

    		if (ind != -1) {
    			fireIntervalRemoved(this, ind, ind);
    			return true;
    		}
    		else return false;
    	}

    	//-------------------------------------------------------------------

    	public void clear() {
    		
    		// Fires only when something was actually removed.
    		if (refList.size() > 0) {
    			refList.clear();
    			fireContentsChanged();
    		}
    	}

        //-------------------------------------------------------------------

    	public void addAllItems() {

    		// Replaces the contents with every source index in order, 0 to n-1.
    		refList.clear();

    		for (int i = 0, n = selectableItems.getSize(); i < n; i++) {
    			refList.add(i);
    		}

    		fireContentsChanged();
    	}

        //-------------------------------------------------------------------

    	public void _clear() {
    		// The underscore methods change the index list without firing; callers batch several
    		// of them and then call fireContentsChanged once.
    		refList.clear();
    	}

        //-------------------------------------------------------------------

    	public void _add(int index) {
    		refList.add(index);
    	}

        //-------------------------------------------------------------------

    	public void _remove(int index) {
    		refList.remove(index);
    	}
    	
        //-------------------------------------------------------------------

    	public void fireContentsChanged() {
    		// Reports the whole list as changed with the range 0 to Integer.MAX_VALUE.
    		fireContentsChanged(this, 0, Integer.MAX_VALUE);
    	}
    	
        //-------------------------------------------------------------------
    	
    	public boolean contains(int index) {
    		return refList.contains(index);
    	}
        
        //-------------------------------------------------------------------

    	public void handleIntervalAdded(int i0, int i1) {
    		
    		// Stored indices at or after i0 move up by the inserted count. Example: [1,4] with
    		// 2..3 inserted gives width 2 and becomes [1,6].
    		int width = i1 - i0 + 1;
    		
    		for (int i = 0, n = refList.size(); i < n; i++) {
    			int ind = refList.get(i);
    			if (ind >= i0) refList.set(i, ind + width);
    		}
    	}

    	//-------------------------------------------------------------------

    	public void handleIntervalRemoved(int i0, int i1) {
    		
    		// Indices after the removed range move down by its width, and those inside it are
    		// deleted, stepping i and n back so the next entry is not skipped. Example: [1,4,6]
    		// with 3..4 removed: 1 stays, 4 is deleted, 6 becomes 4, giving [1,4].
    		int width = i1 - i0 + 1;
    		
    		for (int i = 0, n = refList.size(); i < n; i++) {

    			int ind = refList.get(i);

    			if (ind > i1) {
    				refList.set(i, ind - width);
    			}
    			else if (ind >= i0) {
    				refList.removeAt(i);
    				i--;
    				n--;
    			}
    		}
    	}
    }
}

//===========================================================================
