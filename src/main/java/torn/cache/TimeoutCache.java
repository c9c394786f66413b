/*
 * Holds at most a fixed number of entries and expires them with one daemon thread per cache. All
 * map, list and count changes happen under the lock object; the thread holds that lock too, but
 * releases it while waiting. Each put or get stamps its entry with a timeout. The thread
 * repeatedly takes the last entry of the list, waits that long, and removes the entry unless an
 * access, removal or clear cancelled the pending deletion in the meantime.
 */
package torn.cache;

import java.util.HashMap;

public class TimeoutCache implements Cache {

    private final TimeoutThread toThread;

    private final int maxElementCount;

    private final int timeout;

    private final Object lock = new Object();

    /**
     * Volatile so that getElementCount can read it without taking the lock.
     */
    private volatile int elementCount = 0;

    private final LRUList list = new LRUList();

    private final HashMap map = new HashMap();

    // time of the last put or access, in milliseconds
    private long lastPutTime = 0;

    public TimeoutCache(int timeoutSeconds, int maxElementCount) {
        if (maxElementCount < 1)
            throw new IllegalArgumentException("maxElementCount < 1");
        if (timeoutSeconds < 1)
            throw new IllegalArgumentException("timeoutSeconds < 1");
        this.maxElementCount = maxElementCount;
        // Kept in milliseconds because Object.wait takes milliseconds.
        this.timeout = timeoutSeconds * 1000;
        this.toThread = new TimeoutThread();
        // A daemon thread, so the expiry thread does not keep the JVM running.
        toThread.setDaemon(true);
        toThread.start();
    }

    public void put(Object key, Object content) {
        synchronized (lock) {
            remove(key);
            // When the cache is full the new entry is dropped without notice, and the old value
            // under the same key has already been removed above.
            if (elementCount == maxElementCount)
                return;
            LRUList.Entry e = list.newEntry(content);
            e.key = key;
            setTimeoutForEntry(e);
            map.put(key, e);
            // Wakes the expiry thread only on the change from empty to one entry, which is when it
            // sits in an untimed wait.
            if (elementCount++ == 0)
                lock.notify();
        }
    }

    public Object get(Object key) {
        synchronized (lock) {
            LRUList.Entry e = (LRUList.Entry) map.get(key);
            if (e == null)
                return null;
            // Cancels the pending expiry if the thread is currently waiting on this very entry.
            toThread.entryAccessed(e);
            e.toFront();
            setTimeoutForEntry(e);
            return e.getContent();
        }
    }

    private void setTimeoutForEntry(LRUList.Entry e) {
        long currTime = System.currentTimeMillis();
        // The timeout is the time since the previous put or get, capped at the full timeout; a
        // zero gap also gets the full timeout. Example: with a 5000 ms timeout, a last stamp 1200
        // ms ago gives 1200, and one 9000 ms ago gives 5000.
        long offTime = currTime - lastPutTime;

        int timeoutForEntry;
        if (offTime > timeout) {
            timeoutForEntry = timeout;
        } else {
            timeoutForEntry = (int) (offTime == 0 ? timeout : offTime);
        }

        e.tag = new Integer(timeoutForEntry);

        lastPutTime = currTime;
    }

    public void remove(Object key) {
        synchronized (lock) {
            LRUList.Entry e = (LRUList.Entry) map.get(key);
            if (e == null)
                return;
            toThread.entryAccessed(e);
            e.remove();
            map.remove(key);
            elementCount--;
        }
    }

    public boolean containsKey(Object key) {
        synchronized (lock) {
            return map.containsKey(key);
        }
    }

    public int getElementCount() {
        return elementCount;
    }

    public void clear() {
        synchronized (lock) {
            toThread.cacheCleared();
            map.clear();
            list.clear();
            elementCount = 0;
        }
    }

    private final class TimeoutThread extends Thread {
        private volatile LRUList.Entry toDelete = null;

        public void cacheCleared() {
            toDelete = null;
        }

        public void entryAccessed(LRUList.Entry e) {
            if (toDelete == e)
                toDelete = null;
        }

        public void run() {
            synchronized (lock) {
                for (; ;) {
                    // With nothing to expire, the thread sleeps until put signals that the first
                    // entry has arrived.
                    if (elementCount == 0) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {/* ignore*/}
                        continue;
                    }

                    LRUList.Entry e = list.getLast();
                    int timeout = ((Integer) e.tag).intValue();

                    // Marks the entry as pending deletion. entryAccessed or cacheCleared reset
                    // this mark to null while wait has released the lock.
                    toDelete = e;

                    try {
                        lock.wait(timeout);
                    } catch (InterruptedException ee) {/* ignore */}

                    // A null mark means the entry was read or removed, or the cache was cleared,
                    // so the loop starts over with whatever entry is now last.
                    if ((e = toDelete) != null) {
                        e.remove();
                        map.remove(e.key);
                        elementCount--;
                    }
                }
            }
        }
    }

}
