/*
 * Checks two caches through the Cache interface: a volume-limited one that evicts the least
 * recently used entries, and a count-capped one whose entries expire and whose background thread
 * is a daemon.
 */
package torn.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class CacheTest {

    /**
     * Measures each string by its length, so every two-character value takes two units.
     */
    private static final SizeDeterminer LENGTH = new SizeDeterminer() {
        public int getSize(Object content) {
            return ((String) content).length();
        }
    };

    @Test
    public void limitedVolumeCacheEvictsLeastRecentlyUsed() {
        Cache c = new LimitedVolumeCache(6, LENGTH);
        c.put("a", "aa");
        c.put("b", "bb");
        c.put("c", "cc");
        // Reading a makes it the most recently used, so adding d, which would bring the volume to
        // 8 of 6, evicts b instead.
        assertEquals("aa", c.get("a"));
        c.put("d", "dd");
        assertNull(c.get("b"));
        assertEquals(3, c.getElementCount());
        assertTrue(c.containsKey("a") && c.containsKey("c") && c.containsKey("d"));
    }

    @Test
    public void puttingAKeyAgainReplacesItsEntry() {
        Cache c = new LimitedVolumeCache(4, LENGTH);
        c.put("k", "11");
        // A replaced key counts once: k and x fill the 4 units, the read moves k ahead of x, then
        // y evicts x and z evicts k.
        c.put("k", "22");
        c.put("x", "xx");
        assertEquals("22", c.get("k"));
        c.put("y", "yy");
        c.put("z", "zz");
        assertNull(c.get("k"));
        assertEquals(2, c.getElementCount());

        Cache t = new TimeoutCache(60, 3);
        t.put("k", "1");
        t.put("k", "2");
        t.put("x", "x");
        t.put("y", "y");
        assertEquals("2", t.get("k"));
        assertTrue(t.containsKey("y"));
    }

    @Test
    public void timeoutCacheExpiresAndCapsCount() throws Exception {
        Cache c = CacheUtils.synchronizedCache(new TimeoutCache(1, 2));
        c.put("a", "1");
        c.put("b", "2");
        // With a cap of 2, the third key is refused instead of displacing an older one.
        c.put("c", "3");
        assertFalse(c.containsKey("c"));
        assertEquals(2, c.getElementCount());
        long end = System.currentTimeMillis() + 5000;
        while (c.getElementCount() > 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNull(c.get("a"));
        assertEquals(0, c.getElementCount());
    }

    @Test
    public void timeoutThreadDoesNotKeepTheProgramAlive() {
        new TimeoutCache(1, 1);
        int found = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(TimeoutCache.class.getName())) {
                assertTrue(t.isDaemon());
                found++;
            }
        assertTrue(found > 0);
    }
}
