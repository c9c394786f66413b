/*
 * Exercises the netobjects client and server managers end to end over loopback sockets. Each test
 * starts a server on a free port and points a fresh ClientManager at it with matching compression
 * and security settings. The server is either an echo ServerManager or a ChannelServerManager
 * whose channels reply on their own threads. The tests then check replies, counts, listener events
 * and pooling. Server-side listeners put plain strings into the shared events queue, which tests
 * poll with timeouts. The After method shuts down whatever client and server the fields hold when
 * the test ends.
 */
package torn.netobjects;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class NetObjectsTest {

    private ServerManager server;
    private ClientManager client;
    /**
     * Listener threads fill this queue and the test thread reads it, so it must be a blocking
     * queue; polls with timeouts keep a missing event from hanging a test.
     */
    private final BlockingQueue events = new LinkedBlockingQueue();

    /**
     * Binding port 0 makes the OS pick a free port; the socket is closed at once so the port
     * number can be handed to a manager.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A server whose connections answer each object with "echo:" and the object. */
    private void startEchoServer(int compression, int security) throws IOException {
        server = new ServerManager();
        server.setServicePort(freePort());
        server.setCompressionType(compression);
        server.setSecureType(security);
        // The keystore passphrase and resource name are set even when security is none; the
        // sslConnection test writes that keystore before it starts an SSL server.
        server.setSSLKeyStorePassphrase("secret".toCharArray());
        server.setSSLKeyStoreFileName("/test-keystore.p12");
        server.addConnectionListener(new ConnectionListener() {
            public void connectionEvent(ConnectionEvent event) {
                // Every event is recorded, and any event type other than opened is written as
                // "closed".
                events.add(event.getEvent() == ConnectionEvent.CONNECTION_OPENED_EVENT ? "opened" : "closed");
                // Only newly opened connections get the echo handler, which replies on the same
                // connection; an IOException from that reply is wrapped in a RuntimeException.
                if (event.getEvent() == ConnectionEvent.CONNECTION_OPENED_EVENT)
                    event.getSource().setReceiveHandler(new ReceiveHandler() {
                        public void objectReceived(Connection connection, Object object) {
                            try {
                                connection.sendObject("echo:" + object);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
            }
        });
        server.initialize();
        client = new ClientManager();
        // The server is initialized before the client is built, and the client reads the port back
        // from the server.
        client.setAddress("localhost", server.getServicePort());
        client.setCompressionType(compression);
        client.setSecureType(security);
        // The client is given only the passphrase; the SSL test sets the javax.net.ssl trust store
        // properties before it calls this method.
        client.setSSLKeyStorePassphrase("secret".toCharArray());
    }

    @After
    public void shutdown() {
        // The null checks cover tests that fail before the fields are set. Tests that replace the
        // client through startChannelServer must shut down the old client themselves.
        if (client != null)
            client.shutdown();
        if (server != null)
            server.shutdown();
    }

    @Test
    public void requestResponseConnectionGetsTheReply() throws Exception {
        startEchoServer(Constants.COMPRESSION_NONE, Constants.SECURITY_NONE);
        // With the request/response type, sendObject returns the reply. Six round trips on one
        // connection show that it keeps working after the first call.
        client.setConnectionType(Constants.CONNECTION_TYPE_REQUEST_RESPONSE);
        Connection c = client.createConnection();
        for (int i = 0; i < 6; i++)
            assertEquals("echo:hi" + i, c.sendObject("hi" + i));
    }

    /** An immediate connection of the client that puts each reply in the queue. */
    private Connection immediateConnection(final BlockingQueue replies) throws IOException {
        client.setConnectionType(Constants.CONNECTION_TYPE_IMMEDIATE);
        // The handler is attached after createConnection returns. Replies reach the queue on the
        // thread that delivers them, so callers read it with poll timeouts.
        Connection c = client.createConnection();
        c.setReceiveHandler(new ReceiveHandler() {
            public void objectReceived(Connection connection, Object object) {
                replies.add(object);
            }
        });
        return c;
    }

    @Test
    public void immediateConnectionHandsRepliesToItsHandler() throws Exception {
        startEchoServer(Constants.COMPRESSION_NONE, Constants.SECURITY_NONE);
        final BlockingQueue replies = new LinkedBlockingQueue();
        Connection c = immediateConnection(replies);
        // On an immediate connection, sendObject returns null and the echo arrives later at the
        // handler; the 10 second poll bounds the wait.
        assertNull(c.sendObject("x"));
        assertEquals("echo:x", replies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void gzipCompressionOnBothSides() throws Exception {
        startEchoServer(Constants.COMPRESSION_GZIP, Constants.SECURITY_NONE);
        // No connection type is set, so the client's default is used. Two sends on one connection
        // check that the compressed stream carries on past the first object.
        Connection c = client.createConnection();
        assertEquals("echo:zip", c.sendObject("zip"));
        assertEquals("echo:again", c.sendObject("again"));
    }

    @Test
    public void sslConnection() throws Exception {
        // The keystore is generated on first run in the directory that getResource("/") resolves
        // to, which matches the resource name /test-keystore.p12 given to the servers. keytool
        // from the running JDK makes an RSA key for CN=localhost, with store and key password
        // "secret", valid for 2 days.
        File store = new File(new File(getClass().getResource("/").toURI()), "test-keystore.p12");
        if (!store.exists()) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "test", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret",
                    "-keypass", "secret").inheritIO().start();
            // A nonzero keytool exit fails the test before any server starts.
            assertEquals(0, p.waitFor());
        }
        // The same file becomes the JVM-wide trust store, so the default SSL context trusts its
        // certificate; these properties stay set for later tests in the same JVM.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        // initialize is expected to throw IOException for a server given the wrong passphrase.
        // fail() throws AssertionError, which the IOException catch does not swallow.
        ServerManager wrong = new ServerManager();
        wrong.setServicePort(freePort());
        wrong.setSecureType(Constants.SECURITY_SSL);
        wrong.setSSLKeyStorePassphrase("wrong".toCharArray());
        wrong.setSSLKeyStoreFileName("/test-keystore.p12");
        try {
            wrong.initialize();
            fail();
        } catch (IOException refused) {
        }
        // The echo server then starts with the right passphrase through startEchoServer.
        startEchoServer(Constants.COMPRESSION_NONE, Constants.SECURITY_SSL);
        assertEquals("echo:secure", client.createConnection().sendObject("secure"));
    }

    @Test
    public void pooledConnectionReconnectsOnceAfterAFailure() throws Exception {
        startEchoServer(Constants.COMPRESSION_NONE, Constants.SECURITY_NONE);
        Connection pool = client.createPooledConnection();
        assertEquals("echo:1", pool.sendObject("1"));
        assertEquals("echo:2", pool.sendObject("2"));
        // Two pooled sends are expected to use one server-side connection.
        assertEquals(1, server.getConnectionCount());
        // Closing the server end makes the pool's next send meet a dead connection. The test
        // expects the pool to reconnect once, answer, and leave the client with a single
        // connection.
        server.getConnection(0).close();
        assertEquals("echo:3", pool.sendObject("3"));
        assertEquals(1, client.getConnectionCount());
    }

    /** Each of the pool's four slots meets a creation that fails; the next creation still runs. */
    @Test(timeout = 30000)
    public void poolsFreeTheSlotOfAFailedCreation() throws Exception {
        startEchoServer(Constants.COMPRESSION_NONE, Constants.SECURITY_NONE);
        // A one-element array lets the anonymous listener decrement a counter that the test can
        // reset later. refusals[0]-- > 0 compares before it decrements, so the values 4, 3, 2 and
        // 1 throw, and the fifth opened event sees 0 and passes.
        final int[] refusals = {4};
        client.addConnectionListener(new ConnectionListener() {
            public void connectionEvent(ConnectionEvent event) {
                if (event.getEvent() == ConnectionEvent.CONNECTION_OPENED_EVENT && refusals[0]-- > 0)
                    throw new IllegalStateException("refused");
            }
        });
        Connection pool = client.createPooledConnection();
        // Each of the four sends is expected to surface the listener's IllegalStateException. Four
        // refusals equal the pool size of 4 read in settingsComeFromNetObjectsProperties, so the
        // fifth send depends on the failed creations having freed their slots; the 30 second
        // timeout bounds any wait for a slot.
        for (int i = 0; i < 4; i++)
            try {
                pool.sendObject("no");
                fail();
            } catch (IllegalStateException refused) {
            }
        assertEquals("echo:yes", pool.sendObject("yes"));
        // The echo client is shut down here because startChannelServer overwrites the client
        // field, and the After method only sees the new client.
        client.shutdown();

        ChannelServerManager channels = startChannelServer(Constants.COMPRESSION_NONE);
        // The counter is reset, and the same refusal scheme is applied to channel creation in a
        // shared channel set.
        refusals[0] = 4;
        client.addObjectChannelListener(new ObjectChannelMonitor() {
            public void channelCreated(ObjectChannel channel) {
                if (refusals[0]-- > 0)
                    throw new IllegalStateException("refused");
            }

            public void channelClosed(ObjectChannel channel) {
            }
        });
        SharedChannelSet set = client.createSharedChannelSet();
        for (int i = 0; i < 4; i++)
            try {
                set.getChannel();
                fail();
            } catch (IllegalStateException refused) {
            }
        ObjectChannel ch = set.getChannel();
        // After four refused creations, the fifth channel is expected to round-trip through the
        // server's echo thread.
        ch.writeObject("yes");
        assertEquals("ch:yes", ch.readObject());
        // The channel server lives only in a local variable, so the test shuts it down itself.
        channels.shutdown();
    }

    @Test
    public void settingsComeFromNetObjectsProperties() {
        ClientManager m = new ClientManager();
        // None of these values is set in code here; they are expected to come from the netobjects
        // properties: a 20000 socket timeout, a reset counter of 3, and the pool size as the
        // string "4".
        assertEquals(20000, m.getSocketTimeout());
        assertEquals(3, m.getResetCounter());
        assertEquals("4", Manager.getProperty("PooledConnection.MaxPoolSize"));
    }

    @Test
    public void listenersCountsAndShutdown() throws Exception {
        startEchoServer(Constants.COMPRESSION_NONE, Constants.SECURITY_NONE);
        // Connection a is only created, and the second connection sends once. Both count as client
        // connections, and each is expected to raise an "opened" event on the server.
        Connection a = client.createConnection();
        client.createConnection().sendObject("b");
        assertEquals(2, client.getConnectionCount());
        assertEquals("opened", events.poll(5, TimeUnit.SECONDS));
        assertEquals("opened", events.poll(5, TimeUnit.SECONDS));
        // Closing a should reach the server as a "closed" event and drop the client count to 1.
        a.close();
        assertEquals("closed", events.poll(5, TimeUnit.SECONDS));
        assertEquals(1, client.getConnectionCount());
        // Server shutdown should close the remaining connection and end its accept thread; the
        // After method calls server.shutdown() once more.
        server.shutdown();
        assertEquals(0, server.getConnectionCount());
        assertAcceptThreadsEnd(ServerManager.class);
    }

    /** A channel server whose channels answer each object with "ch:" and the object. */
    private ChannelServerManager startChannelServer(int compression) throws IOException {
        ChannelServerManager channels = new ChannelServerManager();
        channels.setServicePort(freePort());
        channels.setCompressionType(compression);
        channels.addObjectChannelListener(new ObjectChannelMonitor() {
            // Each created channel gets its own thread, which echoes with a "ch:" prefix until a
            // read or write throws and then closes the channel; that exception is what ends the
            // thread once the peer goes away.
            public void channelCreated(final ObjectChannel channel) {
                events.add("created");
                new Thread() {
                    public void run() {
                        try {
                            while (true)
                                channel.writeObject("ch:" + channel.readObject());
                        } catch (Exception e) {
                            channel.close();
                        }
                    }
                }.start();
            }

            public void channelClosed(ObjectChannel channel) {
                events.add("closed");
            }
        });
        channels.initialize();
        // Like startEchoServer, this overwrites the client field, so any earlier client must be
        // shut down first.
        client = new ClientManager();
        client.setAddress("localhost", channels.getServicePort());
        client.setCompressionType(compression);
        return channels;
    }

    @Test
    public void gzipObjectsSentBackToBackAllArriveInOrder() throws Exception {
        startEchoServer(Constants.COMPRESSION_GZIP, Constants.SECURITY_NONE);
        final BlockingQueue replies = new LinkedBlockingQueue();
        Connection c = immediateConnection(replies);
        // Twenty sends with no wait in between check that back-to-back gzip objects arrive
        // separate and in order; the replies are read only afterwards.
        for (int i = 0; i < 20; i++)
            c.sendObject("o" + i);
        for (int i = 0; i < 20; i++)
            assertEquals("echo:o" + i, replies.poll(10, TimeUnit.SECONDS));
        client.shutdown();

        ChannelServerManager channels = startChannelServer(Constants.COMPRESSION_GZIP);
        ObjectChannel ch = client.createSharedChannelSet().getChannel();
        // The same check runs on a channel, with five writes before any read.
        for (int i = 0; i < 5; i++)
            ch.writeObject("c" + i);
        for (int i = 0; i < 5; i++)
            assertEquals("ch:c" + i, ch.readObject());
        channels.shutdown();
    }

    @Test
    public void channelsAreMonitoredAndShared() throws Exception {
        ChannelServerManager channels = startChannelServer(Constants.COMPRESSION_NONE);
        SharedChannelSet set = client.createSharedChannelSet();
        ObjectChannel ch = set.getChannel();
        ch.writeObject("a");
        assertEquals("ch:a", ch.readObject());
        // putChannel returns the channel to the set, and getChannel is expected to hand back the
        // same instance, so the server sees one "created" event and one channel.
        set.putChannel(ch);
        assertSame(ch, set.getChannel());
        assertEquals("created", events.poll(5, TimeUnit.SECONDS));
        assertEquals(1, channels.getChannelCount());
        // The channel taken again is returned before close; closing the set is expected to close
        // it and make the server report "closed" and zero channels.
        set.putChannel(ch);
        set.close();
        assertFalse(ch.isOpen());
        assertEquals("closed", events.poll(5, TimeUnit.SECONDS));
        assertEquals(0, channels.getChannelCount());
        channels.shutdown();
        assertAcceptThreadsEnd(ChannelServerManager.class);
    }

    /** After shutdown, the thread that accepted for the manager ends instead of spinning. */
    private static void assertAcceptThreadsEnd(Class manager) throws InterruptedException {
        // Threads are matched by class name: any thread whose class name starts with the manager's
        // name plus "$" is joined for up to 5 seconds and must have ended. Threads of other
        // classes are not checked.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(manager.getName() + "$")) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
    }
}
