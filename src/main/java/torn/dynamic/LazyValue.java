package torn.dynamic;

/**
 * A value computed on the first get() and kept.
 */
public interface LazyValue {
    Object get();
}
