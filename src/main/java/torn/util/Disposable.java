package torn.util;

/**
 * An object holding resources that dispose() releases.
 */
public interface Disposable {
    void dispose();
}
