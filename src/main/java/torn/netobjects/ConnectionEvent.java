package torn.netobjects;

/**
 * An event fired when a connection is opened or closed.
 */
public final class ConnectionEvent {

    /**
     * The predefined identifier for connection opened event.
     */
    public static final int CONNECTION_OPENED_EVENT = 1;

    /**
     * The predefined identifier for connection closed event.
     */
    public static final int CONNECTION_CLOSED_EVENT = 2;


    private final Connection source;
    private final int event;


    ConnectionEvent(Connection source, int event) {
        this.source = source;
        this.event = event;
    }


    /**
     * Returns the source of the event.
     *
     * @return A valid instance of Connection.
     */
    public Connection getSource() {
        return source;
    }


    /**
     * Returns the event type.
     *
     * @return An integer representing the event caught.
     */
    public int getEvent() {
        return event;
    }
}
