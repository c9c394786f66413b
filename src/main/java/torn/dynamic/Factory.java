package torn.dynamic;

/**
 * Creates a new object on every call.
 */
public interface Factory {
    Object createObject();
}
