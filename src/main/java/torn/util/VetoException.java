package torn.util;

/**
 * Thrown by a listener to stop a change it is told of.
 */
public class VetoException extends Exception {

    public VetoException() {
    }
}
