/*
 * Server side of the connection manager. initialize opens a plain or SSL server socket on
 * servicePort and starts one listener thread that accepts clients and hands each socket, with a
 * new id from nextId, to createConnection. shutdown closes the connections and then the server
 * socket, which also ends the listener loop.
 */
package torn.netobjects;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLException;

public final class ServerManager extends Manager {
  private ServerSocket serverSocket = null;

  public ServerManager() {
    super();
    // A server defaults to immediate connections rather than whatever type Manager sets.
    connectionType = CONNECTION_TYPE_IMMEDIATE;
  }

  public ServerManager(Logger logger) {
    super(logger);
    connectionType = CONNECTION_TYPE_IMMEDIATE;
  }

  /**
   * Closes all connections and server socket.
   */
  @Override
  public void shutdown() {
    super.closeAllConnections();
    try {
      if (serverSocket != null) {
        serverSocket.close();
      }
    }
    catch (IOException e) {
      // nop
    }
  }

  /**
   * Initialize server socket.
   *
   * @throws IOException in case of unresolvable network problem.
   */
  @Override
  public void initialize() throws IOException {
    super.initialize();
    switch (secureType) {
      case SECURITY_SSL:
        serverSocket = SSLHelper.createServerSocket(servicePort, passphrase);
        break;
      default:
        serverSocket = new ServerSocket(servicePort);
        break;
    }

    // Single thread connection listener.
    Thread listener = new Thread() {
      public void run() {
        while (!serverSocket.isClosed()) {
          try {
            final Socket socket = serverSocket.accept();

            final Object id = nextId();
            createConnection(socket, id);

            log("Connection [" + id + "] with client " + socket.getInetAddress() + " opened.");
          } catch (SSLException error) {
            log(error);
            // An SSL failure while accepting ends the whole process with status 1.
            System.exit(1);
          } catch (SocketException error) {
            // just continue
          } catch (Throwable error) {
            log(error);
          }
        }
      }
    };

    // set as daemon
    String daemon = getProperty("ServerManager.SetDaemon");
    // A missing property or "true" makes the listener a daemon so it does not keep the JVM alive;
    // "false" leaves it a normal thread; any other value closes the socket and fails initialize.
    if (daemon == null || "true".equalsIgnoreCase(daemon)) {
      listener.setDaemon(true);
    } else if (!"false".equalsIgnoreCase(daemon)) {
        serverSocket.close();
        throw new IllegalArgumentException("Property: ServerManager.SetDaemon (true/false)");
    }
    listener.start();

    log("Server listening on port " + servicePort + "...");
  }
}
