package torn.gui.modules;

/**
 * Selects one item; vetoable listeners may stop a change before the item listeners hear of it.
 */
public interface ItemSelector {
}
