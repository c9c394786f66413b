/*
 * Stateless shared adapters, one per Swing listener type. Each implements dispatchEvent(handler,
 * event) by casting both arguments to one listener/event pair and calling that listener's method.
 * A handler or event of the wrong type fails with ClassCastException at the cast.
 */
package torn.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import torn.util.EventDispatcher;

public class EventDispatchers {
    /**
     * Delivers ChangeEvents to ChangeListener.stateChanged.
     */
    public static final EventDispatcher changeEventDispatcher
            = new EventDispatcher() {
        public void dispatchEvent(Object handler, EventObject event) {
            ((ChangeListener) handler).stateChanged((ChangeEvent) event);
        }
    };

    public static final EventDispatcher actionEventDispatcher
            = new EventDispatcher() {
        public void dispatchEvent(Object handler, EventObject event) {
            ((ActionListener) handler).actionPerformed((ActionEvent) event);
        }
    };

    /**
     * ListDataListener has three methods, so this dispatcher picks one from the event type.
     */
    public static final EventDispatcher listDataEventDispatcher
            = new EventDispatcher() {
        public void dispatchEvent(Object handler, EventObject e) {
            ListDataListener listener = (ListDataListener) handler;
            ListDataEvent event = (ListDataEvent) e;
            // A type other than the three ListDataEvent constants matches no case, and no listener
            // method is called.
            switch (event.getType()) {
                case ListDataEvent.CONTENTS_CHANGED:
                    listener.contentsChanged(event);
                    break;
                case ListDataEvent.INTERVAL_ADDED:
                    listener.intervalAdded(event);
                    break;
                case ListDataEvent.INTERVAL_REMOVED:
                    listener.intervalRemoved(event);
                    break;
            }
        }
    };

    /**
     * List and tree selection use separate dispatchers because the two valueChanged methods take
     * different event types.
     */
    public static final EventDispatcher listSelectionEventDispatcher
            = new EventDispatcher() {
        public void dispatchEvent(Object handler, EventObject event) {
            ((ListSelectionListener) handler).valueChanged((ListSelectionEvent) event);
        }
    };

    public static final EventDispatcher treeSelectionEventDispatcher
            = new EventDispatcher() {
        public void dispatchEvent(Object handler, EventObject event) {
            ((TreeSelectionListener) handler).valueChanged((TreeSelectionEvent) event);
        }
    };

    /**
     * Delivers TableModelEvents to TableModelListener.tableChanged, whatever the event's type.
     */
    public static final EventDispatcher tableModelEventDispatcher
            = new EventDispatcher() {
        public void dispatchEvent(Object handler, EventObject event) {
            ((TableModelListener) handler).tableChanged((TableModelEvent) event);
        }
    };
}
