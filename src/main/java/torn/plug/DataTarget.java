package torn.plug;

import java.util.Collection;

/**
 * Takes data by field id, as a form exports it.
 */
public interface DataTarget {
    /** The ids of the fields this target takes. */
    Collection getFields();

    void setField(Object id, Object value);
}
