/*
 * Command-line client that calls a method of a remote ability over request/response connections.
 * Every invoke opens a fresh connection through its ClientManager, logs in when a login was given,
 * sends one "invoke" Request and closes the connection whatever the outcome. A failed Response has
 * its result thrown to the caller.
 */
package torn.netobjects;

public class RemotePalioConnector {
  private final String login, password, instance;

  private final ClientManager manager = 
    new ClientManager(
      new Logger() {
        public void log(Throwable error) {
          error.printStackTrace();
        }
        public void log(String msg) {
          System.out.println(msg);
        }
      }
    );

  public static void main(String[] args) {
    // Arguments are the address as host:port:instance, then the login, then the password.
    RemotePalioConnector r = new RemotePalioConnector(args[0], args[1], args[2]);
    try {
      Object[] row = (Object[])(r.invoke("sql", "readLine", new Object[] { "select count(*) from p_objects" }));
      System.out.println("Server has " + row[0] + " objects");
    }
    catch (Throwable error) {
      error.printStackTrace();
    }
    try {
      System.out.println("Server time is " + r.invoke("time", "now", null));
    }
    catch (Throwable error) {
      error.printStackTrace();
    }
    r.close();
  }

  public RemotePalioConnector(String addr, String login, String pass) {
    // For "localhost:4000:main" the host is localhost, the port 4000 and the instance main; fewer
    // than three parts throws ArrayIndexOutOfBoundsException and a non-numeric port
    // NumberFormatException.
    String[] address = addr.split(":");
    String host = address[0];
    int port = Integer.parseInt(address[1]);
    this.instance = address[2];
    this.login = login;
    this.password = pass;

    this.manager.setConnectionType(Constants.CONNECTION_TYPE_REQUEST_RESPONSE);
    this.manager.setAddress(host, port);
  }

  private Connection newConnection() throws Throwable {
    Connection conn = this.manager.createConnection();
    try {
      authorizeConnection(conn);
    }
    catch (Throwable e) {
      // Closing here keeps a connection that failed authorization from being left open, since the
      // caller never receives it.
      conn.close();
      throw e;
    }
    return conn;
  }

  public void close() {
    this.manager.shutdown();
  }

  private void authorizeConnection(Connection connection) throws Exception {
    if (this.login == null) {
      return;
    }
    // The login request carries no id or source and is addressed to the instance with a
    // ":RemoteConnector" suffix.
    Response response = 
      (Response)(
        connection.sendObject(
          new Request(null, "login", new String[] { this.login, this.password } , null, this.instance + ":" + "RemoteConnector")
        )
      );
    if (!response.wasSuccessful()) {
      throw new Exception("Authorization failed");
    }
  }

  private Object sendInternalRequest(Connection connection, String command, Object[] args) throws Throwable {
    Response response = (Response)(connection.sendObject(new Request(null, command, args, null, null)));
    Object result = response.getResult();
    if (response.wasSuccessful()) {
      return result;
    }
    // On failure the server's result is the error itself, rethrown as it is.
    throw (Throwable)result;
  }

  private Object sendRequest(String command, Object[] args) throws Throwable {
    Connection connection = newConnection();
    try {
      return sendInternalRequest(connection, command, args);
    }
    finally {
      connection.close();
    }
  }

  public Object invoke(String ability, String method, Object[] args) throws Throwable {
    return sendRequest("invoke", new Object[] { ability, method, args });
  }
}
