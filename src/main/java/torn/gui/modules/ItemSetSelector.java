package torn.gui.modules;

/**
 * Selects a set of items and tells its listeners when the set changes.
 */
public interface ItemSetSelector {
}
