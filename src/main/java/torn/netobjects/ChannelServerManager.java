package torn.netobjects;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLException;

/**
 * </p>
 *
 * Instances of this class are used to create server side ObjectChannel objects.
 * A new ObjectChannel is created when a client tries to connect to the 
 * architecture on the defined port. (see setServicePort and getServicePort). 
 *
 * <p>
 * To shutdown the server, use the shutdown method.
 *
 */
public final class ChannelServerManager extends Manager {

    private ServerSocket serverSocket = null;


    /**
     * Creates a ChannelServerManager without a logger.
     */
    public ChannelServerManager() {
    }


    /**
     * Creates a ChannelServerManager with the specified logger.
     *
     * @param logger An instance of an object implementing the Logger interface.
     * @see torn.netobjects.Logger
     */
    public ChannelServerManager(Logger logger) {
        super(logger);
    }

    /**
     * Closes all connections created by this manager and
     * this manager itself; no new connections can be created afterwards.
     */
    public void shutdown() {

        super.closeAllConnections();
        try {
            if( serverSocket != null )
                serverSocket.close();
        }
        catch(IOException e) { }
    }

    /**
     * Performs all initializations of this type of manager
     * before connections can be created.
     *
     * @throws IOException If an I/O error occurs during initialization.
     */
	 public void initialize() throws IOException {

        super.initialize();

        switch(secureType) {
            case SECURITY_SSL:
                serverSocket = SSLHelper.createServerSocket(servicePort, passphrase);
                break;
            default:
                serverSocket = new ServerSocket(servicePort);
                break;
        }

        Thread serverThread = new Thread () {

            public void run() {

                while(!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();

                        Object id = nextId();
                        createChannel(socket, id);

                        log("Connection [" + id + "] with client " + socket.getInetAddress() + " opened.");
                    }
                    catch(SSLException e) {
                        log(e);
                        System.exit(1);
                    }
                    catch(SocketException e) { }
                    catch(Throwable e) {
                        log(e);
                    }
                }

            }
        };

        String flag = getProperty("ServerManager.SetDaemon");
        if( flag == null || "true".equalsIgnoreCase(flag) )
            serverThread.setDaemon(true);
        else if( "false".equalsIgnoreCase(flag) )
            ; // keep the thread non-daemon
        else {
            serverSocket.close();
            throw new IllegalArgumentException("Property: ServerManager.SetDaemon (true/false)");
        }

        serverThread.start();

        log("Server listening on port " + servicePort + "...");
    }

};
