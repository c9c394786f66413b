package torn.util;

/**
 * Hands out resources of a kind (resourceName) by key, or null.
 */
public interface ResourcePool {
    Object getResource(String resourceName, String resourceKey);
}
