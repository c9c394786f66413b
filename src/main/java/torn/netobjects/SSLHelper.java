/*
 * Builds SSL client and server sockets from one lazily created SSLContext configured by the
 * Properties passed to setProperties, which must be called before the first socket is made. The
 * context and each socket factory are created on first use and then cached, so once they exist the
 * password passed on later calls is not used. Server sockets demand client certificates, and
 * client sockets complete the handshake before being returned.
 */
package torn.netobjects;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

final class SSLHelper {
  private SSLHelper() { // static class
  }

  private static Properties properties = null;
  static void setProperties(Properties properties) {
    SSLHelper.properties = properties;
  }

  static Socket createSocket(String host, int port, char[] password) throws IOException {
    SSLSocket sslSocket = (SSLSocket)getSocketFactory(password).createSocket(host, port);
    // Handshaking here makes certificate or protocol errors surface when connecting rather than on
    // the first write.
    sslSocket.startHandshake();
    return sslSocket;
  }

  static ServerSocket createServerSocket(int port, char[] password) throws IOException {
    // The factory comes from the SSL context, so its sockets are SSLServerSocket;
    // setNeedClientAuth then rejects clients that present no certificate.
    ServerSocket serverSocket = getServerSocketFactory(password).createServerSocket(port);
    ((SSLServerSocket)serverSocket).setNeedClientAuth(true);
    return serverSocket;
  }

  private static SocketFactory socketFactory = null;
  private static SocketFactory getSocketFactory(char[] password) throws IOException {
    if (socketFactory == null) {
      socketFactory = getContext(password).getSocketFactory();
    }
    return socketFactory;
  }

  private static ServerSocketFactory serverSocketFactory = null;
  private static ServerSocketFactory getServerSocketFactory(char[] password) throws IOException {
    if (serverSocketFactory == null) {
      serverSocketFactory = getContext(password).getServerSocketFactory();
    }
    return serverSocketFactory;
  }

  private static SSLContext context = null;
  private static SSLContext getContext(char[] password) throws IOException {
    // Checked before the cached context, so missing properties fail even when a context already
    // exists.
    if (properties == null) {
      throw new NullPointerException("properties");
    }
    if (context == null) {
      String protocol  = properties.getProperty("SSL.Context.Protocol");
      String algorithm = properties.getProperty("SSL.KeyManagerFactory.Algorithm");
      String type      = properties.getProperty("SSL.KeyStore.Type");
      String resource  = properties.getProperty("SSL.KeyStore.FileName");

      // Each missing property falls back to a default: TLS, the platform's default key manager
      // algorithm and key store type, and the classpath resource /keystore.
      if (protocol == null) {
        protocol = "TLS";
      }
      if (algorithm == null) {
        algorithm = KeyManagerFactory.getDefaultAlgorithm();
      }
      if (type == null) {
        type = KeyStore.getDefaultType();
      }
      if (resource == null) {
        resource = "/keystore";
      }

      try {
        // Cached only once initialized, so a failed attempt can be retried.
        SSLContext newContext = SSLContext.getInstance(protocol);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
        KeyStore store = KeyStore.getInstance(type);
        store.load(SSLHelper.class.getResourceAsStream(resource), password);
        kmf.init(store, password);

        // Null trust managers and null random source make the context use the platform defaults
        // for both.
        newContext.init(kmf.getKeyManagers(), null, null);
        context = newContext;
      }
      catch (IOException e) {
        throw e;
      }
      catch (Exception e) {
        IOException exception = new IOException(e.getMessage());
        exception.initCause(e);
        throw exception;
      }
    }
    return context;
  }
}
