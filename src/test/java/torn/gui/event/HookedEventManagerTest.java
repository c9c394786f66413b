/*
 * Checks that installing HookedEventManager swaps in its own system event queue. A registered
 * EventHook can drop an event when it is posted or when it is dispatched. Runtime exceptions and
 * errors thrown during dispatch go to two separate hooks, and a callback runs after each dispatch.
 * The log list is written by the Marker events, both hooks and the callback, so its final order
 * records exactly what happened. Uninstalling must restore the queue that was there before.
 */
package torn.gui.event;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import torn.gui.Gui;

public class HookedEventManagerTest {

    /**
     * Shared by Marker.dispatch and every hook below; the assertion compares its whole sequence.
     */
    private final List log = new ArrayList();

    /** An event that runs its own dispatch, as invokeLater's do. */
    final class Marker extends AWTEvent implements ActiveEvent {
        final String name;
        final RuntimeException exception;
        final Error error;

        Marker(String name, RuntimeException exception, Error error) {
            // An id one past RESERVED_ID_MAX keeps these events out of the range AWT reserves for
            // its own event types.
            super(HookedEventManagerTest.this, AWTEvent.RESERVED_ID_MAX + 1);
            this.name = name;
            this.exception = exception;
            this.error = error;
        }

        public void dispatch() {
            // The name is logged before anything is thrown, so the log shows the event ran before
            // the failure reached a hook.
            log.add(name);
            if (exception != null)
                throw exception;
            if (error != null)
                throw error;
        }
    }

    @Test
    public void hooksSeeDropAndCatchWhatIsDispatched() {
        // Kept so the queue can be compared by identity after uninstall.
        EventQueue original = Toolkit.getDefaultToolkit().getSystemEventQueue();
        EventHook hook = new EventHook() {
            public boolean eventPosted(AWTEvent e) {
                // Returning false for "unposted" drops it when posted, so it never shows up in the
                // log.
                return !(e instanceof Marker && ((Marker) e).name.equals("unposted"));
            }

            public boolean eventDispatched(AWTEvent e) {
                // "undispatched" gets into the queue, but returning false here stops it from
                // running, so it never logs its name either.
                return !(e instanceof Marker && ((Marker) e).name.equals("undispatched"));
            }
        };
        HookedEventManager.install();
        try {
            assertSame(HookedEventManager.getEventQueue(), Toolkit.getDefaultToolkit().getSystemEventQueue());
            HookedEventManager.registerEventHook(hook);
            HookedEventManager.setUnhandledExceptionHook(new ExceptionHook() {
                public void unhandledException(Throwable t) {
                    log.add("exception:" + t.getMessage());
                }
            });
            HookedEventManager.setErrorHook(new ExceptionHook() {
                public void unhandledException(Throwable t) {
                    log.add("error:" + t.getMessage());
                }
            });
            HookedEventManager.runAfterDispatchingEvent(new Runnable() {
                public void run() {
                    // The guard adds "after" only once some marker has logged and the last entry
                    // is not already "after". Dispatches that log nothing, such as the vetoed
                    // markers, therefore add no extra entries.
                    if (!log.isEmpty() && !"after".equals(log.get(log.size() - 1)))
                        log.add("after");
                }
            });
            EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            queue.postEvent(new Marker("unposted", null, null));
            queue.postEvent(new Marker("undispatched", null, null));
            queue.postEvent(new Marker("plain", null, null));
            queue.postEvent(new Marker("throws", new IllegalStateException("bad state"), null));
            queue.postEvent(new Marker("fails", null, new AssertionError("broken")));
            // Gui.idle is relied on here to let the five posted events be handled before the log
            // is checked.
            Gui.idle();
            // Traced: the two vetoed markers leave nothing. "plain" gives its name then "after".
            // "throws" gives its name, the exception hook's message, then "after". "fails" (an
            // AssertionError) goes to the error hook instead. So the after-callback still runs
            // when dispatch throws.
            assertEquals(List.of("plain", "after", "throws", "exception:bad state", "after",
                    "fails", "error:broken", "after"), log);
        } finally {
            // The manager is used through static calls, so the hook, callback and installation are
            // undone even if an assertion failed.
            HookedEventManager.removeEventHook(hook);
            HookedEventManager.runAfterDispatchingEvent(null);
            HookedEventManager.uninstall();
        }
        assertFalse(HookedEventManager.isInstalled());
        assertSame(original, Toolkit.getDefaultToolkit().getSystemEventQueue());
    }
}
