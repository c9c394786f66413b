package torn.gui;

/**
 * A style that torn.gui.customize.UIPreferences keeps for a kind of component, by id. Implementations are named by
 * class and created when first asked for.
 */
public interface ComponentStyle {
}
