package torn.cache;

/**
 * Keyed storage that may drop its entries on its own.
 */
public interface Cache {
    void put(Object key, Object content);

    Object get(Object key);

    void remove(Object key);

    void clear();

    int getElementCount();

    boolean containsKey(Object key);
}
