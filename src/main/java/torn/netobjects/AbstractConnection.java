package torn.netobjects;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class serves as a parent for all connection types supported by
 * this library.
 * </p>
 * It provides common functionality such as sending, receiving and closing connections.
 *
 */
abstract class AbstractConnection implements Connection, Constants {

    /**
     * The connection's id.
     */
    protected final Object id;

    /**
     * The socket this connection is associated with.
     */
    protected final Socket socket;

    /**
     * The manager this connection belongs to.
     */
    protected final Manager manager;


    private final int compressionType;
    private int sendCounter = 0;
    private final int resetCounter;

    private ObjectOutputStream ooStream;
    private OutputStream oStream;

    private ObjectInputStream oiStream;
    private InputStream iStream;

    /**
     * Creates a new connection with the specified manager, socket and Id supplied.
     */
    AbstractConnection(Manager manager, Socket socket, Object id) throws IOException {

        this.manager = manager;
        this.id = id;
        this.socket = socket;

        compressionType = manager.getCompressionType();

        int socketTimeout = manager.getSocketTimeout();
        if( socketTimeout > 0 )
            this.socket.setSoTimeout(socketTimeout);

        resetCounter = manager.getResetCounter();
    }


    protected final Object readObject() throws IOException, ClassNotFoundException {
        if( iStream == null ) {
            iStream = new BufferedInputStream(socket.getInputStream());
        }

        if( oiStream == null ) {
            switch( compressionType ) {
                case COMPRESSION_NONE:
                    oiStream = new ObjectInputStream(iStream);
                    break;

                case COMPRESSION_GZIP:
                    oiStream = new ObjectInputStream(new GZIPInputStream(iStream));
                    break;
            }
        }

        return oiStream.readObject();
    }

    protected final void writeObject(Object object) throws IOException {

        if( oStream == null ) {
            oStream = new BufferedOutputStream(socket.getOutputStream());
        }

        if( ooStream == null ) {
            switch( compressionType ) {
                case COMPRESSION_NONE:
                    ooStream = new ObjectOutputStream(oStream);
                    break;

                case COMPRESSION_GZIP:
                    // Sync-flushed with the object stream, so each object reaches the peer whole.
                    ooStream = new ObjectOutputStream(new GZIPOutputStream(oStream, true));
                    break;
            }
        }


        manager.logWhenVerbose(
                "Sending: " + ( object instanceof String
                        ? "[" + object + "]"
                        : object.getClass().getName() + " object")
        );

        ooStream.writeObject(object);

        ooStream.flush();

        if( sendCounter++ > resetCounter ) {
            ooStream.reset();
            sendCounter = 0;
        }
    }


    /**
     * Closes the connection. Errors while closing the socket are ignored,
     * so it is safe to call on an already closed connection.
     */
    public final void close() {

        try { socket.close(); } catch(Throwable e) { }

        //
        // This will remove this connection from
        // the current list of opened connections.
        //
        manager.invokeConnectionListeners(this, ConnectionEvent.CONNECTION_CLOSED_EVENT);

        manager.log("Connection [" + id + "] closed.");
    }

    public final Object getId() {
        return id;
    }


    /**
     * Sends the specified object.
     *
     * @param object The object to be sent.
     *
     * @throws IOException if an IO error occurs during data sending.
     */
    public abstract Object sendObject(Object object) throws IOException;

    /**
     * Sets the receive handler used to obtain objects from the server.
     */
    public abstract void setReceiveHandler(ReceiveHandler handler);


    /**
     * Returns the receive handler used to obtain objects from the server.
     *
     * @see #setReceiveHandler(ReceiveHandler)
     */
    public abstract ReceiveHandler getReceiveHandler();


    /**
     * This method is called from the createConnection() method hence allowing
     * each connection to perform initialization before it is passed to user.
     */
    abstract void initialize();

};
