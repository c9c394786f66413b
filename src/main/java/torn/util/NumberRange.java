package torn.util;

/**
 * Bounds of a number; a null bound is open.
 */
public class NumberRange {

    private final Number min;
    private final Number max;

    public NumberRange(Number min, Number max) {
        this.min = min;
        this.max = max;
    }

    public Number getMin() {
        return min;
    }

    public Number getMax() {
        return max;
    }
}
