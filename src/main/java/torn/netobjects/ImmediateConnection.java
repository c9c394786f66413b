package torn.netobjects;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/** This class represents an implementation of the Connection interface.
 */
class ImmediateConnection extends AbstractConnection {

    private final Worker worker;

    /**
     * Internal constructor, connections are created using a Manager object.
     */
    ImmediateConnection(Manager manager, Socket socket, Object id) throws IOException {

        super(manager, socket, id);
        worker = new Worker();
    }

    /**
     * Sends the specified object to the server, no reply from the server will be serviced.
     *
     * @param object The object to be sent.
     *
     * @throws IOException if an IO error occurs during data sending.
     */
    @Override
    public Object sendObject(Object object) throws IOException {

        if( object != null )
            writeObject(object);

        return null;
    }

    /**
     * Sets the receive handler used to obtain objects from the server.
     * Objectes sent from the server are asynchronously sent to this handler.
     *
     * @see #sendObject(Object)
     */
    @Override
    public void setReceiveHandler(ReceiveHandler handler) {
        worker.setHandler(handler);
    }


    /**
     * Returns the receive handler used to obtain objects from the server.
     *
     * @see #setReceiveHandler(ReceiveHandler)
     */
    @Override
    public ReceiveHandler getReceiveHandler() {
        return worker.getHandler();
    }


    /**
     * Starts the daemon thread that receives objects from the server.
     */
    @Override
    final void initialize() {
        worker.setDaemon(true);
        worker.start();
    }


    final class Worker extends java.lang.Thread {

        @Override
        public void run() {

            try {
                while(true) {
                    notifyHandler(readObject());
                }
            }
            catch(SocketException | EOFException e) { }

            catch(IOException e) { }
            catch(Throwable e) { manager.log(e); }

            close();
        }

        private void notifyHandler(Object object) {

            if( handler != null && object != null )
                handler.objectReceived(ImmediateConnection.this, object);
        }

        private volatile ReceiveHandler handler = null;


        void setHandler(ReceiveHandler handler) {
            this.handler = handler;
        }

        ReceiveHandler getHandler() {
            return handler;
        }

    }


};
