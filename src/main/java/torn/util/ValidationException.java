package torn.util;

/**
 * Signals data that does not pass a validation.
 */
public class ValidationException extends Exception {

    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }
}
