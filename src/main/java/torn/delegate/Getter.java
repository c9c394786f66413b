package torn.delegate;

/**
 * Supplies a value on demand.
 */
public interface Getter {
    Object get();
}
