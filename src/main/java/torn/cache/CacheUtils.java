/*
 * Wraps any Cache so that each of its six operations runs while holding the wrapper's own monitor,
 * and callers sharing the wrapper see one call at a time. Code that keeps and uses the unwrapped
 * cache directly goes around this lock.
 */
package torn.cache;

public class CacheUtils {
    public static Cache synchronizedCache(final Cache cache) {
        return new Cache() {
            public synchronized void put(Object key, Object content) {
                cache.put(key, content);
            }

            public synchronized Object get(Object key) {
                return cache.get(key);
            }

            public synchronized void remove(Object key) {
                cache.remove(key);
            }

            public synchronized void clear() {
                cache.clear();
            }

            public synchronized int getElementCount() {
                return cache.getElementCount();
            }

            public synchronized boolean containsKey(Object key) {
                return cache.containsKey(key);
            }
        };
    }
}
