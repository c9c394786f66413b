package torn.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;

/**
 * Small helpers for building Swing dialogs and panels.
 */
public class GUIUtils {

    /** A list with no items, for controls that are being let go of. */
    public static final ListModel emptyListModel = new AbstractListModel() {
        public int getSize() {
            return 0;
        }

        public Object getElementAt(int index) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
    };

    /** A combo box model with no items. */
    public static final ComboBoxModel emptyComboBoxModel = new DefaultComboBoxModel();

    public static JButton createButton(String text) {
        return new JButton(text);
    }

    /**
     * A button for the action; without showText it shows only the action's icon.
     */
    public static JButton createButton(Action action, boolean showText) {
        JButton button = new JButton(action);
        if (!showText)
            button.setText(null);
        return button;
    }

    /**
     * A panel that lines the buttons added to it up at its right, gap pixels apart, with empty
     * margins of top and bottom pixels.
     */
    public static JPanel createButtonPanel(int top, int bottom, int gap) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, gap, 0));
        panel.setBorder(new EmptyBorder(top, 0, bottom, 0));
        return panel;
    }

    /**
     * Binds the key stroke to the action in the component's input map for the condition.
     */
    public static void addKeyBinding(JComponent component, Action action, KeyStroke keyStroke, int condition) {
        component.getInputMap(condition).put(keyStroke, action);
        component.getActionMap().put(action, action);
    }

    public static void centerOn(Window window, Component component) {
        window.setLocationRelativeTo(component);
    }

    public static void centerOnScreen(Window window) {
        window.setLocationRelativeTo(null);
    }

    /**
     * The index of the first element of the model equal to item, or -1.
     */
    public static int indexOf(ListModel model, Object item) {
        for (int i = 0, n = model.getSize(); i < n; i++) {
            Object o = model.getElementAt(i);
            if (item == null ? o == null : item.equals(o))
                return i;
        }
        return -1;
    }

    /** A panel that stacks its children from top to bottom. */
    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    /** A row that holds the component in its middle. */
    public static JComponent centerHorizontally(Component component) {
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(component);
        box.add(Box.createHorizontalGlue());
        return box;
    }
}
