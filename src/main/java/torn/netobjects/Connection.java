package torn.netobjects;

import java.io.IOException;

/**
 * A connection between a client and a server that carries serializable objects.
 * Connections are created by a Manager.
 */
public interface Connection {

    /**
     * Sends the object. A request/response connection returns the reply; an immediate
     * connection returns null and hands replies to its ReceiveHandler.
     */
    Object sendObject(Object object) throws IOException;

    /**
     * Closes the connection.
     */
    void close();

    void setReceiveHandler(ReceiveHandler handler);
}
