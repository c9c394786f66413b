package torn.util;

/**
 * Base of named constants, compared by identity.
 */
public abstract class Enum {

    private final String name;

    protected Enum(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
