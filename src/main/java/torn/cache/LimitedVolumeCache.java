/*
 * Caps the cache by the summed size of its contents, as measured by the supplied SizeDeterminer,
 * instead of by entry count. The map finds entries by key and the LRU list orders them. put evicts
 * from the list's last end until the total fits, and get moves an entry to the front.
 */
package torn.cache;

import java.util.HashMap;

public class LimitedVolumeCache implements Cache {

    private int contentSize = 0;

    private final int maxContentSize;

    private final LRUList lruList = new LRUList();

    private final HashMap map = new HashMap();

    private final SizeDeterminer sizeDeterminer;

    public LimitedVolumeCache(int maxContentSize, SizeDeterminer sizeDeterminer) {
        if (maxContentSize <= 0)
            throw new IllegalArgumentException();
        if (sizeDeterminer == null)
            throw new IllegalArgumentException();
        this.sizeDeterminer = sizeDeterminer;
        this.maxContentSize = maxContentSize;
    }

    public void put(Object key, Object content) {
        // Drops any earlier value under this key first, so that its size is not counted twice.
        remove(key);
        contentSize += sizeDeterminer.getSize(content);
        // Example: with max 100 and total 80, a new item of size 30 gives 110, so the last entry
        // (say of size 25) is evicted, leaving 85. If the new item alone exceeds the limit, every
        // entry is evicted and the item is still stored.
        while (contentSize > maxContentSize) {
            LRUList.Entry last = lruList.getLast();
            if (last == null)
                break;
            // getSize must return the same value for an object each time it is asked, or
            // contentSize drifts from the real total.
            contentSize -= sizeDeterminer.getSize(last.getContent());
            map.remove(last.key);
            last.remove();
        }

        LRUList.Entry entry = lruList.newEntry(content);
        entry.key = key;
        map.put(key, entry);
    }

    public Object get(Object key) {
        LRUList.Entry e = (LRUList.Entry) map.get(key);
        if (e == null)
            return null;        
        e.toFront();
        return e.getContent();
    }

    public void remove(Object key) {
        LRUList.Entry e = (LRUList.Entry) map.get(key);
        if (e == null)
            return;
        contentSize -= sizeDeterminer.getSize(e.getContent());
        e.remove();
        map.remove(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public void clear() {
        contentSize = 0;
        map.clear();
        lruList.clear();
    }

    public int getElementCount() {
        return map.size();
    }

}
