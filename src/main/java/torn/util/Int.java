package torn.util;

/**
 * A mutable int.
 */
public class Int {

    public int value;

    public Int() {
    }

    public Int(int value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
