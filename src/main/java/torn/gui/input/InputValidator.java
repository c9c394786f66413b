package torn.gui.input;

/**
 * Decides whether an InputDialog may be accepted with the element's value.
 */
public interface InputValidator {
    boolean validate(InputElement element);
}
