package torn.netobjects;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class represents an implementation of the Channel interface.
 */
public class ObjectChannel implements Channel, Constants {

    /**
     * The id.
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


    private ObjectOutputStream ooStream;
    private OutputStream oStream;

    private ObjectInputStream oiStream;
    private InputStream iStream;
    private int sendCounter = 0;
    private final int resetCounter;

    /**
     * Creates a new channel with the specified manager, socket and id supplied.
     */
    ObjectChannel(Manager manager, Socket socket, Object id) throws IOException {

        this.manager = manager;
        this.id = id;
        this.socket = socket;

        compressionType = manager.getCompressionType();

        int socketTimeout = manager.getSocketTimeout();
        if( socketTimeout > 0 )
            this.socket.setSoTimeout(socketTimeout);

        resetCounter = manager.getResetCounter();
    }


    final public Object readObject() throws IOException, ClassNotFoundException {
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

    public final void writeObject(Object object) throws IOException {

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


    public boolean isOpen(){
      return !socket.isClosed();
    }


    /**
     * Closes the channel. Errors while closing the socket are ignored,
     * so it is safe to call on an already closed channel.
     */
    public void close() {

        try { socket.close(); } catch(Throwable e) { }

        //
        // This will remove this channel from
        // the current list of opened channels.
        //
        manager.fireChannelClosed(this);

        manager.log("Connection [" + id + "] closed.");
    }

    /**
     * get the id
     */

    public final Object getId() {
        return id;
    }

    /**
     * Performs the actual stream reset.
     *
     * @see #writeObject(Object)
     */
    public void reset() throws IOException
    {
          ooStream.reset();
    }

};
