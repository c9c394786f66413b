package torn.netobjects;

/**
 * </p>
 * Simple logger for logging error messages.
 *
 */
public final class GenericLogger implements Logger {

    /**
     * Logs an error message.
     *
     * @param throwable A throwable, containing the message and stack trace.
     */
    public void log(Throwable throwable) {
        throwable.printStackTrace();
    }


    /**
     * Logs a message.
     *
     * @param message Message to be printed.
     */
    public void log(String message) {
        System.out.println(message);
    }

}
