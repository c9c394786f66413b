/*
 * Keeps a bounded pool of connections made through the ClientManager, lending one to each
 * sendObject call and taking it back afterwards. getConnection reuses an idle connection, reserves
 * a new slot while allConnections is below maxConnections, or waits on the pool monitor.
 * putConnection either returns the connection to the idle list or, when given null, frees its
 * slot, and then wakes one waiter. The idle list and both counters are guarded by the
 * connectionPool monitor, and the receive handler is pushed onto idle connections and onto each
 * new one.
 */
package torn.netobjects;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Iterator;
import java.util.LinkedList;

final class PooledConnection implements Connection {
  private final LinkedList connectionPool = new LinkedList();
  private final ClientManager manager;
  private final Object id;
  private ReceiveHandler handler = null;
  private int allConnections = 0;
  private int busyConnections = 0;
  private int maxConnections = 0;

  PooledConnection(ClientManager manager, Object id) {
    this.manager = manager;
    this.id = id;

    String s = Manager.getProperty("PooledConnection.MaxPoolSize");
    if (s != null) {
      this.maxConnections = Integer.parseInt(s);
    }
    // A missing, zero or negative MaxPoolSize means no limit: a value of "0" becomes
    // Integer.MAX_VALUE.
    if (this.maxConnections <= 0) {
      this.maxConnections = Integer.MAX_VALUE;
    }
    manager.logWhenVerbose(
      "PooledConnection opened, max connections: " 
        + Integer.toString(this.maxConnections)
    );
  }

  /**
   * Retries once: if the first send throws IOException, the borrowed connection is closed and
   * replaced, and the object is sent again on the new one.
   */
  public Object sendObject(Object object) throws IOException {
    Connection conn = getConnection();
    try {
      try {
        return conn.sendObject(object);
      }
      catch (IOException e) {
        // try to reconnect
        manager.logWhenVerbose("Making reconnect: " + e.getMessage());
        // A failed reconnect returns no connection to the pool.
        Connection broken = conn;
        // Clearing conn before reconnect means that if reconnect throws, finally passes null to
        // putConnection, which drops the slot instead of pooling a closed connection.
        conn = null;
        conn = reconnect(broken);

        try {
          return conn.sendObject(object);
        }
        catch (IOException error) {
          // A failing second attempt also closes and nulls the connection so it never goes back
          // into the idle list.
          conn.close();
          conn = null;
          throw error;
        }
      }
    }
    finally {
      putConnection(conn);
    }
  }

  public void close() {
    synchronized (connectionPool) {
      for (Iterator i = connectionPool.iterator(); i.hasNext(); ) {
        ((Connection)i.next()).close();
      }
      connectionPool.clear();
      busyConnections = 0;
      allConnections = 0;
      connectionPool.notifyAll();
    }
  }

  public void setReceiveHandler(ReceiveHandler handler) {
    this.handler = handler;
    synchronized (connectionPool) {
      for (Iterator i = connectionPool.iterator(); i.hasNext(); ) {
        ((Connection)i.next()).setReceiveHandler(handler);
      }
    }
  }

  public ReceiveHandler getReceiveHandler() {
    return this.handler;
  }

  public Object getId() {
    return this.id;
  }

  private Connection getConnection() throws IOException {
    Connection conn = null;

    synchronized(connectionPool) {
      for (;;) {
        if (connectionPool.size() > 0) {
          conn = (Connection)connectionPool.remove(0);
        }
        if (conn != null) {
          busyConnections += 1;
          return conn;
        }
        // The slot is counted here, under the lock, before the connection exists, so other threads
        // already see the limit reached while newConnection runs outside the lock.
        if (allConnections < maxConnections) {
          // create new connection
          allConnections += 1;
          break;
        }
        try {
          // Woken by putConnection, by close, or by a failed creation that gave its slot back.
          connectionPool.wait();
        }
        catch (InterruptedException e) {
          // Restores the interrupt flag before reporting the interruption as
          // InterruptedIOException.
          Thread.currentThread().interrupt();
          throw new InterruptedIOException();
        }
      }
    }
      
    try {
      conn = newConnection();
    }
    catch (IOException | RuntimeException e) {
      // The slot is freed under the lock, and a waiting thread may take it.
      synchronized (connectionPool) {
        allConnections -= 1;
        connectionPool.notify();
      }
      throw e;
    }

    synchronized (connectionPool) {
      busyConnections += 1;
    }
    return conn;
  }

  private void putConnection(Connection connection) {
    synchronized(connectionPool) {
      if (connection != null) {
        connectionPool.add(connection);
      } else {
        // seems that connection is not valid - do not return it to the pool
        allConnections -= 1;
      }
      busyConnections -= 1;
      connectionPool.notify();
    }
  }

  private Connection newConnection() throws IOException {
    Connection connection = manager.createConnection();
    connection.setReceiveHandler(this.handler);
    return connection;
  }

  private Connection reconnect(Connection connection) throws IOException {
    connection.close();
    return newConnection();
  }
}
