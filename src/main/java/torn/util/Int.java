package torn.util;

/**
 * A mutable int.
 */
public class Int {

    public int value;

    public String toString() {
        return String.valueOf(value);
    }
}
