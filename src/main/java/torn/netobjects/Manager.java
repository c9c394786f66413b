package torn.netobjects;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class serves as a base class for all manager implementations. 
 * The manager exits in order to create connections, and to control them.
 * Each manager has its own set of connections.
 * <p>
 * By default, the resource 'NetObjects.properties' is searched at the root
 * of the class path. It controls the default settings for the connections.
 *
 */
public abstract class Manager implements Constants {

    protected static final Properties properties = new Properties(); 
    protected Logger logger = null;
    protected boolean verbose = false;

    protected int connectionType = CONNECTION_TYPE_REQUEST_RESPONSE;
    protected int compressionType = COMPRESSION_NONE;
    protected int secureType = SECURITY_NONE;
    protected int servicePort = 5454;
    protected int socketTimeout = 0;
    protected int resetCounter = 2000;
    @SuppressWarnings("unused")
	private int checkerInterval = 36000;
    protected char[] passphrase = new char[0];
    private int nextId = 0;
    // Copied on write, so a listener added or removed while events go out disturbs no iteration.
    private final List connectionListeners = new CopyOnWriteArrayList();
    private final List connections = new LinkedList();
    private final List channelListeners = new CopyOnWriteArrayList();
    private final List channels = new LinkedList();

    static {
		SSLHelper.setProperties( properties );

		InputStream in = Manager.class.getResourceAsStream("/NetObjects.properties");
		if( in != null ) {
			try {
        properties.load(in);
      }
      catch(IOException e) {
        e.printStackTrace();
      }
      finally {
        try {
          in.close();
        }
        catch(IOException e) {
        }
      }
		}
    }

    /**
     * Creates a Manager without a logger.
     */
    public Manager() {
        this(null);
    }


    /**
     * Creates a Manager with the specified logger.
     *
     * @param logger An instance of an object implementing the Logger interface.
     * @see torn.netobjects.Logger
     */
    public Manager(Logger logger) {
        this.logger = logger;
        initProperties();
    }


    /**
     * Gets the manager configuration settings from the properties.
     * This method is called from the constructor, and applies the settings
     * from the properties file. There is no reason to call it again saved for
     * reseting the managers settings.
     */
    public void initProperties() {
        //
        // Read settings from the properties.
        //
        if( !properties.isEmpty() ) {

            String prop = getProperty("ConnectionType");
            if( prop != null ) {
                if( prop.equals("CONNECTION_TYPE_REQUEST_RESPONSE") )
                    setConnectionType(CONNECTION_TYPE_REQUEST_RESPONSE);
                else if( prop.equals("CONNECTION_TYPE_IMMEDIATE") )
                    setConnectionType(CONNECTION_TYPE_IMMEDIATE);
            }

            prop = getProperty("CompressionType");
            if( prop != null ) {
                if( prop.equals("COMPRESSION_NONE") )
                    setCompressionType(COMPRESSION_NONE);
                else if( prop.equals("COMPRESSION_GZIP") )
                    setCompressionType(COMPRESSION_GZIP);
            }


            prop = getProperty("SecureType");
            if( prop != null ) {
              if( prop.equals("SECURITY_NONE") ) {
                setSecureType(SECURITY_NONE);
              }
              else if( prop.equals("SECURITY_SSL") ){
                setSecureType(SECURITY_SSL);
              }
            }

            prop = getProperty("DefaultServicePort");
            if( prop != null )
              setServicePort( Integer.parseInt(prop) );

            prop = getProperty("Verbose");
            if( prop != null && prop.toLowerCase().equals("true") )
                setVerbose(true);

           prop = getProperty("SocketTimeout");
            if( prop != null )
              setSocketTimeout( Integer.parseInt(prop) );


            prop = getProperty("ResetCounter");
            if( prop != null )
               setResetCounter( Integer.parseInt(prop) );


            prop = getProperty("CheckerInterval");
            if( prop != null )
               checkerInterval = Integer.parseInt(prop);
        }
    }

    /**
     * Performs all initializations of this type of manager
     * before connections can be created.
     *
     * @throws IOException If an I/O error occurs during initialization.
     *
     */
    public void initialize() throws IOException {
    }

    /**
     * Returns the specified value, identified by the key.
     *
     * @param key - The key identifying the property.
     * @return The requested data, null if not found.
     */
    public static String getProperty(String key) {
        return properties.getProperty(key);
    }


    /**
     * Closes all connections created by this manager and
     * this manager itself; no new connections can be created afterwards.
     */
    public abstract void shutdown();


    protected Object nextId() {
        return new Integer(nextId++);
    }


    /**
     * Creates a new Connection. Do not over-ride this class.
     *
     * @param socket The socket used to establish the connection.
     * @param id The connection's id.
     */
    protected Connection createConnection(Socket socket, Object id) throws IOException {

        AbstractConnection connection;

        switch(connectionType) {
            case CONNECTION_TYPE_IMMEDIATE:
                connection = new ImmediateConnection(this, socket, id);
                break;

            default:
                connection = new RequestResponseConnection(this, socket, id);
                break;
        }

        invokeConnectionListeners(connection, ConnectionEvent.CONNECTION_OPENED_EVENT);

        connection.initialize();

        return connection;
    }


    /**
     * Creates a new ObjectChannel. Do not over-ride this class.
     *
     * @param socket The socket used to establish the connection.
     * @param id The connection's id.
     */
    protected ObjectChannel createChannel(Socket socket, Object id) throws Exception {

        ObjectChannel channel = new ObjectChannel(this, socket, id);

        fireChannelCreated(channel);

        return channel;
    }

    /**
     * Sets the passphrase needed for SSL connections.
     *
     * @param passphrase the passphrase in a char array.  
     */
	 public void setSSLKeyStorePassphrase(char[] passphrase) {
		  this.passphrase = passphrase;
	  }

    /**
     * Sets the connection type used when creating connections. The connection
     * type can be either CONNECTION_TYPE_REQUEST_RESPONSE or
     * CONNECTION_TYPE_IMMEDIATE.
     *
     * @param type Connection type.
     * @see #getConnectionType
     */
    public void setConnectionType(int type) {

        if( type != CONNECTION_TYPE_REQUEST_RESPONSE
         && type != CONNECTION_TYPE_IMMEDIATE )
            throw new IllegalArgumentException("type: " + Integer.toString(type));

        connectionType = type;
    }


    /**
     * Gets the connection type set for this manager.
     *
     * @see #setConnectionType(int)
     */
    public int getConnectionType() {
        return connectionType;
    }


    /**
     * Sets the compression type for all connections. The compression type can be
     * either COMPRESSION_NONE or COMPRESSION_GZIP.
     *
     * @param type Compression method.
     * @see #getCompressionType
     */
    public void setCompressionType(int type) {

        if( type != COMPRESSION_NONE
         && type != COMPRESSION_GZIP )
            throw new IllegalArgumentException("type");

        compressionType = type;
    }


    /**
     * Returns the compression method type.
     *
     * @see #setCompressionType(int)
     */
    public int getCompressionType() {
        return compressionType;
    }

    /**
     * Sets the secure type for all connections. The secure type can be
     * either SECURITY_NONE or SECURITY_SSL.
     *
     * @param type Secure type.
     * @see #getSecureType
     */
    public void setSecureType(int type) {

        if( type != SECURITY_NONE
         && type != SECURITY_SSL )
            throw new IllegalArgumentException("type");

        secureType = type;
    }

    /**
     * Returns the secure method type.
     *
     * @see #setSecureType(int)
     */
    public int getSecureType() {
        return secureType;
    }


    /**
     * Closes all connections created by this manager.
     */
    protected void closeAllConnections() {

         synchronized(connections) {
            // Closing removes the connection from the list, so iterate over a copy
            Iterator iter = new LinkedList(connections).iterator();

            while( iter.hasNext() ) {
                ((Connection)iter.next()).close();
            }
            connections.clear();
         }

         synchronized(channels) {
            // Closing removes the channel from the list, so iterate over a copy
            Iterator iter = new LinkedList(channels).iterator();

            while( iter.hasNext() ) {
                ((ObjectChannel)iter.next()).close();
            }
            channels.clear();
         }
    }


    /**
     * Sets the port where the connection's service is running.
     *
     * @param port The port of the service.
     * @see #getServicePort
     */
    public void setServicePort(int port) {
        servicePort = port;
    }


    /**
     * Returns the port where this manager's connections are tied to.
     *
     * @return Service port in use.
     * @see #setServicePort
     */
    public int getServicePort() {
        return servicePort;
    }


    /**
     * Sets a timeout in milliseconds. The timeout value passed as parameter
     * determines the amount of time the connections will wait-for/block-on input.
     * A value of 0 will result in the input call to block indefinetly.
     */
    public void setSocketTimeout(int millis) {

        if( millis < 0 )
            throw new IllegalArgumentException("value");
        socketTimeout = millis;
     }


    /**
     * Returns the socket timeout.
     *
     * @return Value in milliseconds.
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }


    /**
     * Sets the number of objects connections of this manager write through the same
     * ObjectOutputStream before the stream is reset.
     */
    public void setResetCounter(int counter) {
        resetCounter = counter;
    }


    /**
     * Returns the counter value for stream reset. See setResetCounter for more info.
     */
    public int getResetCounter() {
        return resetCounter;
    }


    /**
     * Sets the logger for this connection.
     *
     * @param logger The logger.
     * @see torn.netobjects.Logger
     * @see #getLogger
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }


    /**
     * Returns the current logger for this manager.
     *
     * @return Current logger set.
     * @see #setLogger
     */
    public Logger getLogger() {
        return logger;
    }


    /**
     * Sets the manager in verbose mode.
     * When verbose, the logger will display every object sent through the connections
     * created by this manager.
     */
    public void setVerbose(boolean flag) {
        verbose = flag;
    }

    /**
     * Returns true if this manager is set verbose.
     *
     * @see #setVerbose
     */
    public boolean isVerbose() {
        return verbose;
    }


    /**
     * Used to configure a SSL context.
     */
    public void setSSLContextProtocol(String value) {
        properties.put("SSL.Context.Protocol", value);
    }

    /**
     * Used to configure a SSL context.
     */
    public String getSSLContextProtocol() {
        return properties.getProperty("SSL.Context.Protocol");
    }


    /**
     * Used to configure a SSL Key Store Manager algorithm.
     */
    public void setSSLKeyManagerFactoryAlgorithm(String value) {
        properties.put("SSL.KeyManagerFactory.Algorithm", value);
    }

    /**
     * Used to configure a SSL Key Store Manager algorithm.
     */
    public String getSSLKeyManagerFactoryAlgorithm() {
        return properties.getProperty("SSL.KeyManagerFactory.Algorithm");
    }

    /**
     * Used to configure SSL Key Store Type.
     */
    public void setSSLKeyStoreType(String value) {
        properties.put("SSL.KeyStore.Type", value);
    }

    /**
     * Used to configure SSL Key Store Type.
     */
    public String getSSLKeyStoreType() {
        return properties.getProperty("SSL.KeyStore.Type");
    }


    /**
     * Used to configure SSL Key Store file name.
     */
    public void setSSLKeyStoreFileName(String value) {
        properties.put("SSL.KeyStore.FileName", value);
    }

    /**
     * Used to configure SSL Key Store file name.
     */
    public String getSSLKeyStoreFileName() {
        return properties.getProperty("SSL.KeyStore.FileName");
    }



    /**
     * Used for internal purposes. Sends a specified event to all
     * the registered connection listeners.
     *
     * @param connection The connection responsible for the event firing.
     * @param eventType The event type.
     */
    protected void invokeConnectionListeners(Connection connection, int eventType) {

        if( eventType == ConnectionEvent.CONNECTION_OPENED_EVENT ) {
            synchronized(connections) {
                connections.add(connection);
            }
        }
        else if( eventType == ConnectionEvent.CONNECTION_CLOSED_EVENT ) {
            synchronized(connections) {
                connections.remove(connection);
            }
        }

        ConnectionEvent event = new ConnectionEvent(connection, eventType);

        Iterator iter = connectionListeners.iterator();

        while( iter.hasNext() ) {
            ConnectionListener listener = (ConnectionListener)iter.next();

            listener.connectionEvent(event);
        }
    }

    /**
     * Registers a connection listener which will be notified when connections managed
     * by this manager are opened or closed .
     */
    public void addConnectionListener(ConnectionListener list) {
        if( list != null )
            connectionListeners.add(list);
    }


    /**
     * Removes an already registered connection listener.
     */
    public void removeConnectionListener(ConnectionListener list) {
        if( list != null )
            connectionListeners.remove(list);
    }


    /**
     * Returns the number of connections created and not closed by this manager.
     */
    public int getConnectionCount() {
        return connections.size();
    }


    /**
     * Return a connection identified by the specified index.
     *
     * @param index - - A value between 0 and getConnectionCount()
     */
    public Connection getConnection(int index) {
        synchronized(connections) {
           return (Connection)connections.get(index);
        }
    }

    /**
     * Used for internal purposes. Notifies all the registered
     * channel monitors of a created channel.
     *
     * @param channel The channel created.
     */
    protected void fireChannelCreated(ObjectChannel channel) throws Exception{

    	synchronized(channels) {
    		channels.add(channel);
    	}

    	Iterator iter = channelListeners.iterator();

        while( iter.hasNext() ) {
            ObjectChannelMonitor monitor = (ObjectChannelMonitor)iter.next();
            monitor.channelCreated(channel);
        }
    }

    protected void fireChannelClosed(ObjectChannel channel) {

      synchronized(channels){
        channels.remove(channel);
      }

    	Iterator iter = channelListeners.iterator();

        while( iter.hasNext() ) {
            ObjectChannelMonitor monitor = (ObjectChannelMonitor)iter.next();
            monitor.channelClosed(channel);
        }
      }

    public void addObjectChannelListener( ObjectChannelMonitor listener )
    {
      channelListeners.add(listener);
    }

    public void removeObjectChannelListener( ObjectChannelMonitor listener )
    {
      channelListeners.remove(listener);
    }

      /**
     * Returns the number of channels created and not closed by this manager.
     */
    public int getChannelCount() {
        return channels.size();
    }


    /**
     * Return a channel identified by the specified index.
     *
     * @param index - - A value between 0 and getChannelCount()
     */
    public ObjectChannel getChannel(int index) {
        synchronized(channels) {
           return (ObjectChannel)channels.get(index);
        }
    }



    /**
     * Registers a message with the logger, if any present.
     */
    protected synchronized void log(String msg) {
        if( logger != null )
            logger.log("NetObjects: " + msg);
    }

    /**
     * Registers a message with the logger, if any present and verbose is set.
     */
    protected synchronized void logWhenVerbose(String msg) {
        if( verbose && logger != null )
            logger.log("NetObjects: " + msg);
    }

    /**
     * Registers a failure with the logger, if any present.
     */
    protected synchronized void log(Throwable throwable) {
        if( logger != null )
            logger.log(throwable);
    }

}
