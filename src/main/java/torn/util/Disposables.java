package torn.util;

import java.util.ArrayList;

/**
 * Collects Disposables and disposes all of them at once.
 */
public class Disposables {

    private final ArrayList list = new ArrayList();

    public synchronized void add(Disposable d) {
        list.add(d);
    }

    /**
     * Disposes in reverse order of adding, and forgets them.
     */
    public void disposeAll() {
        Object[] all;
        synchronized (this) {
            all = list.toArray();
            list.clear();
        }
        for (int i = all.length - 1; i >= 0; i--)
            ((Disposable) all[i]).dispose();
    }
}
