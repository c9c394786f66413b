package torn.netobjects;

/**
 * Receives the messages and failures of a Manager.
 */
public interface Logger {
    void log(String message);

    void log(Throwable throwable);
}
