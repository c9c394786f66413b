package torn.gui.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Arranges the fields and separators of a StandardForm on its pane. The pane's layout manager
 * hands every request to the methods below.
 */
public abstract class FormLayout {

    /** The pane that holds the form. */
    protected final JComponent pane = new JPanel(new Manager());

    public JComponent getPane() {
        return pane;
    }

    /**
     * Adds the pane's insets to the size, in place, staying within Integer.MAX_VALUE.
     */
    protected Dimension addInsets(Dimension size) {
        Insets insets = pane.getInsets();
        size.width = (int) Math.min(Integer.MAX_VALUE, (long) size.width + insets.left + insets.right);
        size.height = (int) Math.min(Integer.MAX_VALUE, (long) size.height + insets.top + insets.bottom);
        return size;
    }

    /**
     * Places the field's component: the pane of a StandardForm field, or the component of an
     * external one.
     */
    void addField(FormField field) {
        addField(field, field instanceof ExternalFormField
                ? ((ExternalFormField) field).getComponent()
                : ((StandardFormField) field).getPane());
    }

    abstract void addField(FormField field, Component component);

    abstract void addSeparator(Component separator);

    abstract void nextLine();

    /** Gives the labels of the fields their widths. */
    abstract void performLabelLayout();

    abstract void performLayout();

    abstract Dimension calculateMinimumSize();

    abstract Dimension calculatePreferredSize();

    abstract Dimension calculateMaximumSize();

    private final class Manager implements LayoutManager2 {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void addLayoutComponent(Component comp, Object constraints) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension minimumLayoutSize(Container parent) {
            performLabelLayout();
            return calculateMinimumSize();
        }

        public Dimension preferredLayoutSize(Container parent) {
            performLabelLayout();
            return calculatePreferredSize();
        }

        public Dimension maximumLayoutSize(Container target) {
            performLabelLayout();
            return calculateMaximumSize();
        }

        public void layoutContainer(Container parent) {
            performLabelLayout();
            performLayout();
        }

        public float getLayoutAlignmentX(Container target) {
            return 0;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0;
        }

        public void invalidateLayout(Container target) {
        }
    }
}
