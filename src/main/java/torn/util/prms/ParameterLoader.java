package torn.util.prms;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads the values of the parameters it describes into a map, by name.
 */
public interface ParameterLoader {
    boolean canAccessParameter(String parameterName);

    void loadParameters(HashMap map) throws IOException;
}
