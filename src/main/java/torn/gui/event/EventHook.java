package torn.gui.event;

import java.awt.AWTEvent;

/**
 * Sees every event of the HookedEventManager's queue; returning false drops the event.
 */
public interface EventHook {
    boolean eventPosted(AWTEvent event);

    boolean eventDispatched(AWTEvent event);
}
