package torn.util;

import java.util.EventObject;

/**
 * Delivers an event to one listener, calling the listener method that fits the event.
 */
public interface EventDispatcher {
    void dispatchEvent(Object listener, EventObject event);
}
