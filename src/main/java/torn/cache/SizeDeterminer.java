package torn.cache;

/**
 * Tells the size that a content takes in a LimitedVolumeCache.
 */
public interface SizeDeterminer {
    int getSize(Object content);
}
