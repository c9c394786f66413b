package torn.netobjects;

/**
 * Is handed the objects that arrive on an immediate connection.
 */
public interface ReceiveHandler {
    void objectReceived(Connection connection, Object object);
}
