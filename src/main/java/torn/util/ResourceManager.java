package torn.util;

import javax.swing.Icon;

/**
 * The library's own resources, loaded from the jar.
 */
public class ResourceManager {

    private static final ResourcePool icons =
            new SimpleImageResourcePool(ResourceManager.class.getClassLoader(), "torn/icons");

    /**
     * The icon of that name under torn/icons, or null when there is none.
     */
    public static Icon getIcon(String name) {
        return (Icon) icons.getResource("Icon", name);
    }
}
