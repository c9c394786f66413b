package torn.plug;

import java.util.Collection;

/**
 * Data given by field id, as a form imports it.
 */
public interface DataSource {
    /** The ids of the fields this source has. */
    Collection getFields();

    Object getField(Object id);
}
