package torn.gui.event;

/**
 * Receives what the dispatch of an event threw.
 */
public interface ExceptionHook {
    void unhandledException(Throwable throwable);
}
