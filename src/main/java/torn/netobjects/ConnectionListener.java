package torn.netobjects;

/**
 * Is told when a Manager's connections are opened or closed.
 */
public interface ConnectionListener {
    void connectionEvent(ConnectionEvent event);
}
