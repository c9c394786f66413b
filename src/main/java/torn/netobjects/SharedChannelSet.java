/*
 * Bounded pool of ObjectChannels from the ClientManager, limited by the same
 * PooledConnection.MaxPoolSize property as the connection pool. Callers borrow with getChannel and
 * must hand each channel back with putChannel, passing null for a broken one so its slot is freed;
 * borrowed channels are not counted separately. The idle list and allChannels are guarded by the
 * channels monitor, whose waiters are woken by putChannel, close and failed creation.
 */
package torn.netobjects;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public final class SharedChannelSet {
  private final LinkedList channels = new LinkedList();
  private final ClientManager manager;
  private final Object id;
  private int allChannels = 0;
  private int maxChannels = 0;

  SharedChannelSet(ClientManager manager, Object id) {
    this.manager = manager;
    this.id = id;

    String s = Manager.getProperty("PooledConnection.MaxPoolSize");
    if (s != null) {
      this.maxChannels = Integer.parseInt(s);
    }
    if (this.maxChannels <= 0) {
      this.maxChannels = Integer.MAX_VALUE;
    }
    manager.logWhenVerbose(
      "SharedChannelSet opened, max connections: " 
        + Integer.toString(this.maxChannels)
    );
  }

  public void close() {
    synchronized (channels) {
      for (Iterator i = channels.iterator(); i.hasNext(); ) {
        ((ObjectChannel)i.next()).close();
      }
      channels.clear();
      allChannels = 0;
      channels.notifyAll();
    }
  }

  public Object getId() {
    return this.id;
  }

  public ObjectChannel getChannel() throws Exception {
    ObjectChannel chan = null;

    synchronized(channels) {
      for (;;) {
        if (channels.size() > 0) {
          chan = (ObjectChannel)channels.remove(0);
        }
        if (chan != null) {
          return chan;
        }
        // The slot is reserved under the lock before the channel exists, so other callers already
        // see the limit reached while creation runs.
        if (allChannels < maxChannels) {
          // create new chan
          allChannels += 1;
          break;
        }
        try {
          channels.wait();
        }
        catch (InterruptedException e) {
          // The interruption reaches the caller as InterruptedException.
          throw e;
        }
      }
    }
      
    try {
      // Created outside the lock so other callers are not blocked while the channel opens.
      chan = manager.createChannel();
    }
    catch (Exception e) {
      // The slot is freed under the lock, and a waiting thread may take it.
      synchronized (channels) {
        allChannels -= 1;
        channels.notify();
      }
      throw e;
    }

    return chan;
  }

  public void putChannel(ObjectChannel chan) {
    synchronized(channels) {
      if (chan != null) {
        channels.add(chan);
      } else {
        // seems that chan is not valid - do not return it to the pool
        allChannels -= 1;
      }
      channels.notify();
    }
  }
}
