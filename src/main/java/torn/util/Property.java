/*
 * Pairs a name with a value, both fixed at construction and only read afterwards.
 */
package torn.util;

/**
 * A named value.
 */
public class Property {

    private final String name;
    private final Object value;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
