/*
 * Synchronous connection: each sendObject writes one object and blocks until a reply object is
 * read, so replies never reach a receive handler and handlers are ignored.
 */
package torn.netobjects;

import java.io.IOException;
import java.net.Socket;

final class RequestResponseConnection extends AbstractConnection {
  RequestResponseConnection(Manager manager, Socket socket, Object id) throws IOException {
    super(manager, socket, id);
  }

  public Object sendObject(Object object) throws IOException {
    // A null request is answered with null without touching the socket.
    if (object == null) {
      return null;
    }
    writeObject(object);
    try {
      return readObject();
    }
    catch (ClassNotFoundException e) {
      manager.log(e);
      throw new IOException("Class not found");
    }
  }

  public void setReceiveHandler(ReceiveHandler handler) {
    // nop
  }
  public ReceiveHandler getReceiveHandler() {
    return null;
  }

  final void initialize() {
    // nop
  }
}
