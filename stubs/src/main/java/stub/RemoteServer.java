/*
 * Stand-in for the remote server that torn.netobjects.RemotePalioConnector talks to. That server
 * is outside this project; this small replacement answers the same requests over the library's
 * own ServerManager, with an embedded H2 database behind its "sql" ability.
 */
package stub;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Set;

import torn.netobjects.ConnectionEvent;
import torn.netobjects.ConnectionListener;
import torn.netobjects.GenericLogger;
import torn.netobjects.ReceiveHandler;
import torn.netobjects.Request;
import torn.netobjects.Response;
import torn.netobjects.ServerManager;

/**
 * Usage: RemoteServer port login password. Answers "login" with {login, password}, and
 * "invoke" with {ability, method, args} for "sql"/"readLine" and "time"/"now".
 */
public class RemoteServer implements ReceiveHandler, ConnectionListener {

    private final String login, password;
    private final Connection database;
    private final ServerManager manager = new ServerManager(new GenericLogger());
    private final Set authorized = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap()));

    public RemoteServer(int port, String login, String password) throws SQLException, IOException {
        this.login = login;
        this.password = password;
        database = DriverManager.getConnection(
                "jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:/p_objects.sql'");
        manager.setServicePort(port);
        manager.addConnectionListener(this);
        manager.initialize();
    }

    public void shutdown() throws SQLException {
        manager.shutdown();
        database.close();
    }

    public void connectionEvent(ConnectionEvent event) {
        if (event.getEvent() == ConnectionEvent.CONNECTION_OPENED_EVENT)
            event.getSource().setReceiveHandler(this);
        else
            authorized.remove(event.getSource());
    }

    public void objectReceived(torn.netobjects.Connection connection, Object object) {
        Request request = (Request) object;
        Object result;
        boolean successful = false;
        try {
            result = answer(connection, request.getQuery(), request.getParameters());
            successful = true;
        } catch (Exception e) {
            // Only JDK exception classes reach the client, which may lack the driver's.
            result = new Exception(e.getMessage());
        }
        try {
            connection.sendObject(new Response(request.getId(), successful, result,
                    request.getDestination(), request.getSource()));
        } catch (IOException e) {
            connection.close();
        }
    }

    private Object answer(torn.netobjects.Connection connection, String query, Object[] params) throws Exception {
        if (query.equals("login")) {
            if (!login.equals(params[0]) || !password.equals(params[1]))
                throw new Exception("Wrong login or password");
            authorized.add(connection);
            return Boolean.TRUE;
        }
        if (!query.equals("invoke"))
            throw new Exception("Unknown request: " + query);
        if (!authorized.contains(connection))
            throw new Exception("Not logged in");
        String call = params[0] + "." + params[1];
        Object[] args = (Object[]) params[2];
        if (call.equals("sql.readLine"))
            return readLine((String) args[0], args);
        if (call.equals("time.now"))
            return new Date();
        throw new Exception("Unknown ability method: " + call);
    }

    /** The first row of the query, whose parameters are args[1..], or null when there is none. */
    private Object[] readLine(String sql, Object[] args) throws SQLException {
        synchronized (database) {
            try (PreparedStatement st = database.prepareStatement(sql)) {
                for (int i = 1; i < args.length; i++)
                    st.setObject(i, args[i]);
                try (ResultSet rs = st.executeQuery()) {
                    if (!rs.next())
                        return null;
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++)
                        row[i] = rs.getObject(i + 1);
                    return row;
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new RemoteServer(Integer.parseInt(args[0]), args[1], args[2]);
        Thread.currentThread().join();
    }
}
