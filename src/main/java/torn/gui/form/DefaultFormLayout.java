/*
 * Stacks form fields and separators in one column, each row spanning the full inner width of the
 * pane. Two parallel lists keep rows in insertion order, and a private sentinel object marks
 * separator rows. LayoutHelper shares the available height among rows from their minimum,
 * preferred and maximum heights. Every non-separator row gets 2 extra pixels, one above and one
 * below. performLabelLayout gives each BasicStandardFormField row the widest preferred label
 * width, so their label columns line up.
 */
package torn.gui.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

public final class DefaultFormLayout extends FormLayout {

    /**
     * fields and components are parallel lists: index i of each describes the same row.
     */
    private final ArrayList fields = new ArrayList(10);
    private final ArrayList components = new ArrayList(10);

    private static final Object separator = new Object();

    /**
     * Two passes are needed: the first finds the widest label, and the second applies it to every
     * row. Example: preferred label widths 60 and 90 give both rows 90.
     */
    void performLabelLayout() {
	int width = 0;
	int n = fields.size();
	for (int i = 0; i < n; ++i) {
	    Object field = fields.get(i);
	    if (field instanceof BasicStandardFormField)
		width = Math.max(width, ((BasicStandardFormField)field).getPreferredLabelWidth());
	}

	n = fields.size();
	for (int i = 0; i < n; ++i) {
	    Object field = fields.get(i);
	    if (field instanceof BasicStandardFormField)
		((BasicStandardFormField)field).setLabelWidth(width);
	}
	
    }

    void performLayout() {
	int n = fields.size();
	if (n == 0)
	    return;
	
	Insets insets = this.pane.getInsets();
	int width = this.pane.getWidth()  - (insets.left + insets.right);
	int height = this.pane.getHeight() - (insets.top + insets.bottom);

	int[] heights = calculateRowHeights(height);

        int x = insets.left;
	int y = insets.top;

	for (int i = 0; i < n; ++i) {
	    Component component = (Component) components.get(i);
	    int h = heights[i];
	    // The 1-pixel inset above and below matches the 2 pixels added per row in
	    // calculateRowHeights; separators fill their whole slot.
	    if (fields.get(i) != separator)
		component.setBounds(x, y+1, width, h-2);
	    else
		component.setBounds(x, y, width, h);
	    y += h;
	}

    }

    private int[] calculateRowHeights(int height) {
	
	int n = fields.size();

        // Fills the arrays exposed by LayoutHelper after setCount(n), then layoutSizes returns one
        // height per row for the given total height.
        LayoutHelper.setCount(n);
	
        int[] minSizes = LayoutHelper._minSizes;
        int[] prefSizes = LayoutHelper._prefSizes;
        int[] maxSizes = LayoutHelper._maxSizes;

	for (int i = 0; i < n; ++i) {
	    Component c = (Component)components.get(i);

            Dimension minimumSize = c.getMinimumSize();
            Dimension preferredSize = c.getPreferredSize();
            Dimension maximumSize = c.getMaximumSize();

	    int minimumHeight = minimumSize.height;
	    int preferredHeight = preferredSize.height;
	    int maximumHeight = maximumSize.height;

	    if (fields.get(i) != separator) {
		// non-separator rows get a 2px gap (1px above and below)
		minimumHeight += 2;
		preferredHeight += 2;
		// A maximum at or above Short.MAX_VALUE is treated as unbounded and not padded, which also
		// avoids overflow when it is Integer.MAX_VALUE.
		if (maximumHeight < Short.MAX_VALUE)
		    maximumHeight += 2;
	    }

            minSizes[i] = minimumHeight;
            prefSizes[i] = preferredHeight;
            maxSizes[i] = maximumHeight;
	}

	return LayoutHelper.layoutSizes(height, n, minSizes, prefSizes, maxSizes);
       
    }

    void addField(FormField field, Component component) {
	fields.add(field);
	components.add(component);
	pane.add(component);
    }

    void addSeparator(Component separator) {
	fields.add(DefaultFormLayout.separator);
	components.add(separator);
	pane.add(separator);
    }

    /**
     * Nothing to do, since every row already takes its own line.
     */
    void nextLine() {
	// no action
    }

    /**
     * Width is the widest row; height is the sum of the rows plus 2 per non-separator row, then
     * insets are added. calculatePreferredSize follows the same rule.
     */
    Dimension calculateMinimumSize() {
	Dimension result = new Dimension(0, 0);
	int n = components.size();
	for (int i = 0; i < n; ++i) {
	    Dimension componentSize = ((Component)components.get(i)).getMinimumSize();
	    result.width = Math.max(result.width, componentSize.width);
	    result.height += componentSize.height;
	    if (fields.get(i) != DefaultFormLayout.separator)
		result.height += 2;
	}
	return addInsets(result);
    }

    Dimension calculatePreferredSize() {
	Dimension result = new Dimension(0, 0);
	int n = components.size();
	for (int i = 0; i < n; ++i) {
	    Dimension componentSize = ((Component)components.get(i)).getPreferredSize();
	    result.width = Math.max(result.width, componentSize.width);
	    result.height += componentSize.height;
	    if (fields.get(i) != DefaultFormLayout.separator)
		result.height += 2;
	}
	return addInsets(result);
    }

    Dimension calculateMaximumSize() {
	// Maximum width is unbounded, since every row is stretched to the pane width anyway.
	Dimension result = new Dimension(Integer.MAX_VALUE, 0);
	int n = components.size();
	for (int i = 0; i < n; ++i) {
	    Dimension componentSize = ((Component)components.get(i)).getMaximumSize();
	    // A row whose maximum height exceeds Short.MAX_VALUE makes the whole height unbounded.
	    if (componentSize.height > Short.MAX_VALUE) {
		result.height = Integer.MAX_VALUE;
		break;
	    }
	    result.height += componentSize.height;
	    if (fields.get(i) != DefaultFormLayout.separator)
		result.height += 2;
	}
	return addInsets(result);
    }

    
}
