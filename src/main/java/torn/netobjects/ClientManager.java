package torn.netobjects;

import java.io.IOException;
import java.net.Socket;

/**
 * </p>
 *
 * To shutdown the client, use the shutdown method.
 *
 */
public class ClientManager extends Manager {

    protected String host = "localhost";

    /**
     * Creates a ClientManager without a logger.
     */
    public ClientManager() {
    }


    /**
     * Creates a ClientManager with the specified logger.
     *
     * @param logger An instance of an object implementing the Logger interface.
     * @see torn.netobjects.Logger
     */
    public ClientManager(Logger logger) {
        super(logger);
    }


    /**
     * Creates a new connection to the host and returns it.
     * The host can be set using {@link #setHostAddress}.
     *
     * @see #setHostAddress
     * @see #getHostAddress
     * @throws IOException on creation error.
     */
    public synchronized Connection createConnection() throws IOException {

        Socket socket=null;

        log("Connecting to host " + host + ":" + servicePort);

        switch(secureType) {
            case SECURITY_SSL:
                socket = SSLHelper.createSocket(host, servicePort, passphrase);
                break;
            default:
                socket = new Socket(host, servicePort);
                break;
        }

        Connection connection = createConnection(socket, nextId());

        log("Connected to host " + host + ":" + servicePort);

        return connection;
    }


    /**
     * Creates a new pooled connection to the host and returns it.
     * The host can be set using {@link #setHostAddress}.
     *
     * @see #setHostAddress
     * @see #getHostAddress
     * @throws IOException on creation error.
     */
    public synchronized Connection createPooledConnection() throws IOException {
        return new PooledConnection(this, nextId());
    }


    public synchronized SharedChannelSet createSharedChannelSet() throws IOException {
        return new SharedChannelSet(this, nextId());
    }



    /**
     * Creates a new channel to the host and returns it.
     * The host can be set using {@link #setHostAddress}.
     *
     * @see #setHostAddress
     * @see #getHostAddress
     * @throws Exception on creation error.
     */
    public synchronized ObjectChannel createChannel() throws Exception {

        Socket socket=null;

        log("Creating channel to host " + host + ":" + servicePort);

        switch(secureType) {
            case SECURITY_SSL:
                socket = SSLHelper.createSocket(host, servicePort, passphrase);
                break;
            default:
                socket = new Socket(host, servicePort);
                break;
        }

        ObjectChannel channel = createChannel(socket, nextId());

        log("Channel created to host " + host + ":" + servicePort);

        return channel;
    }


    /**
     * Sets the host for the client to connect to.
     *
     * @param host The host name or IP address.
     * @see #getHostAddress
     */
    public void setHostAddress(String host) {
        this.host = host;
    }


    /**
     * Returns the host address that this client currently points to.
     *
     * @return The current host address this client connects to.
     * @see #setHostAddress
     */
    public String getHostAddress() {
        return host;
    }


    /**
     * Sets the host and port for the connections to use.
     *
     * @param host The host name or IP address.
     * @param port The port where the service is running.
     */
    public void setAddress(String host, int port) {
        this.host = host;
        this.servicePort = port;
    }


    /**
     * Closes all connections created by this manager.
     */
    public void shutdown() {
        super.closeAllConnections();
    }

};
