/*
 * AbstractAction subclass whose constructors take an optional name and up to four Property
 * objects, storing each as an Action key/value pair through putProperty. Subclasses still supply
 * actionPerformed.
 */
package torn.gui;

import javax.swing.AbstractAction;

import torn.util.Property;

/**
 * ExtendedAction class which can set all Action properties at construction time.
 */
public abstract class ExtendedAction extends AbstractAction {
    /**
     * Extra value keys. Like the standard keys, they are stored with putValue or putProperty.
     */
    public static final String SMALL_ICON_DISABLED = "SmallIconDisabled";
    public static final String MENU_ITEM_ICON = "MenuItemIcon";
    public static final String MENU_ITEM_ICON_DISABLED = "MenuItemIconDisabled";
    public static final String TOOLBAR_TEXT = "ToolBarText";

    public ExtendedAction(String name) {
        // A null name leaves NAME unset rather than storing a null value.
        if (name != null)
            putValue(NAME, name);
    }

    public ExtendedAction(String name, Property p1) {
        if (name != null)
            putValue(NAME, name);
        // Properties are stored in argument order, so a later Property with the same name
        // overwrites an earlier one.
        putProperty(p1);
    }

    public ExtendedAction(String name, Property p1, Property p2) {
        if (name != null)
            putValue(NAME, name);
        putProperty(p1);
        putProperty(p2);
    }

    public ExtendedAction(String name, Property p1, Property p2, Property p3) {
        if (name != null)
            putValue(NAME, name);
        putProperty(p1);
        putProperty(p2);
        putProperty(p3);
    }

    public ExtendedAction(String name, Property p1, Property p2, Property p3, Property p4) {
        if (name != null)
            putValue(NAME, name);
        putProperty(p1);
        putProperty(p2);
        putProperty(p3);
        putProperty(p4);
    }

    /**
     * Creates the action with no name and no values set.
     */
    public ExtendedAction() {
    }

    public ExtendedAction(Property p1) {
        putProperty(p1);
    }

    public ExtendedAction(Property p1, Property p2) {
        putProperty(p1);
        putProperty(p2);
    }

    public ExtendedAction(Property p1, Property p2, Property p3) {
        putProperty(p1);
        putProperty(p2);
        putProperty(p3);
    }

    public ExtendedAction(Property p1, Property p2, Property p3, Property p4) {
        putProperty(p1);
        putProperty(p2);
        putProperty(p3);
        putProperty(p4);
    }

    /**
     * Uses the Property's name as the key and its value as the value. A null p throws
     * NullPointerException.
     */
    public void putProperty(Property p) {
        putValue(p.getName(), p.getValue());
    }
}
