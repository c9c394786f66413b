package torn.util;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

/**
 * Listeners, each registered under a class. Dispatching works on a copy, so a listener may add or
 * remove listeners while it is told of an event.
 */
public class ListenerList {

    private final boolean unique;
    private final ArrayList listeners = new ArrayList();
    private final ArrayList classes = new ArrayList();

    public ListenerList() {
        this(false);
    }

    /**
     * @param unique when true, a listener already registered under a class is not added again.
     */
    public ListenerList(boolean unique) {
        this.unique = unique;
    }

    public synchronized void add(Object listener) {
        add(listener, Object.class);
    }

    public synchronized void add(Object listener, Class listenerClass) {
        if (unique && find(listener, listenerClass) != -1)
            return;
        listeners.add(listener);
        classes.add(listenerClass);
    }

    public synchronized void remove(Object listener) {
        remove(listener, Object.class);
    }

    /**
     * Removes the listener most recently added under that class.
     */
    public synchronized void remove(Object listener, Class listenerClass) {
        int i = find(listener, listenerClass);
        if (i != -1) {
            listeners.remove(i);
            classes.remove(i);
        }
    }

    private int find(Object listener, Class listenerClass) {
        for (int i = listeners.size() - 1; i >= 0; i--)
            if (listeners.get(i) == listener && classes.get(i) == listenerClass)
                return i;
        return -1;
    }

    private synchronized Object[] snapshot(Class listenerClass) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < listeners.size(); i++)
            if (listenerClass == null || classes.get(i) == listenerClass)
                result.add(listeners.get(i));
        return result.toArray();
    }

    /**
     * Tells every listener, whatever its class, in the order they were added.
     */
    public void dispatchEvent(EventDispatcher dispatcher, EventObject event) {
        Object[] l = snapshot(null);
        for (int i = 0; i < l.length; i++)
            dispatcher.dispatchEvent(l[i], event);
    }

    /**
     * Tells the listeners registered under listenerClass.
     */
    public void dispatchEvent(EventDispatcher dispatcher, Class listenerClass, EventObject event) {
        Object[] l = snapshot(listenerClass);
        for (int i = 0; i < l.length; i++)
            dispatcher.dispatchEvent(l[i], event);
    }

    public Iterator iterator(Class listenerClass) {
        return java.util.Arrays.asList(snapshot(listenerClass)).iterator();
    }
}
