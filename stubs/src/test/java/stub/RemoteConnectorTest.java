package stub;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import torn.netobjects.RemotePalioConnector;

public class RemoteConnectorTest {

    private RemoteServer server;
    private String address;

    @Before
    public void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new RemoteServer(port, "admin", "secret");
        address = "localhost:" + port + ":main";
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static String[] run(String... args) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try {
            RemotePalioConnector.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[]{o.toString(), e.toString()};
    }

    @Test
    public void countsObjectsAndTellsTheTime() {
        String[] printed = run(address, "admin", "secret");
        assertTrue(printed[0], printed[0].contains("Server has 3 objects"));
        assertTrue(printed[0], printed[0].contains("Server time is "));
        assertEquals("", printed[1]);
    }

    @Test
    public void wrongPasswordIsRefused() {
        String[] printed = run(address, "admin", "wrong");
        assertFalse(printed[0].contains("Server has"));
        assertTrue(printed[1], printed[1].contains("java.lang.Exception: Authorization failed"));
    }

    @Test
    public void unknownAbilityFailsOnlyItsOwnCall() throws Throwable {
        RemotePalioConnector r = new RemotePalioConnector(address, "admin", "secret");
        try {
            r.invoke("mail", "send", null);
            fail();
        } catch (Exception e) {
            assertEquals("Unknown ability method: mail.send", e.getMessage());
        }
        assertTrue(r.invoke("time", "now", null) instanceof java.util.Date);
        Object[] row = (Object[]) r.invoke("sql", "readLine",
                new Object[]{"select name from p_objects where id = ?", 2});
        assertEquals("news", row[0]);
        r.close();
    }
}
