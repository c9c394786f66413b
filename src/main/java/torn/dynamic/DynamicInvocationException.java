package torn.dynamic;

/**
 * Signals a failed dynamic lookup, instantiation or invocation.
 */
public class DynamicInvocationException extends RuntimeException {

    public DynamicInvocationException() {
    }

    public DynamicInvocationException(String message) {
        super(message);
    }

    public DynamicInvocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
