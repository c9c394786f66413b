/*
 * Lays out a form field as one horizontal row: a label column, the control wrapper in the
 * remaining width, and an optional component at the right edge after a 2-pixel gap. The inner Pane
 * caches its minimum, preferred and maximum sizes and rebuilds them after invalidate or
 * setLabelWidth. A layout such as DefaultFormLayout reads getPreferredLabelWidth from every row
 * and passes the largest to setLabelWidth, so labels in one column line up. When the label text is
 * empty, the label column is left out of every size and the label gets zero bounds.
 */
package torn.gui.form;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class BasicStandardFormField extends StandardFormField {

    /**
     * Shared label column width given by setLabelWidth; it counts toward the row only when the
     * label text is non-empty.
     */
    protected int labelWidth = 0;

    public BasicStandardFormField(Object fieldId, StandardForm form, int flags, String fieldDescription, ActionListener hyperlinkListener, 
                                  StandardForm.Property preferredControlWidthProperty, boolean hasWideControl) {
	super(fieldId, form, preferredControlWidthProperty, flags);
	this.fillHorizontally = hasWideControl;
	this.labelComponent =  this.createLabel(fieldDescription, hyperlinkListener);
    }

    public JComponent createPane() {
	return new Pane();
    }

    /**
     * Expects this.pane to be the Pane built by createPane, since it is cast. Clearing the three
     * cached sizes makes the next size query use the new label width.
     */
    public void setLabelWidth(int width) {
	this.labelWidth = width;
	Pane pane = (Pane)this.pane;
	pane.minimumSize = null;
	pane.preferredSize = null;
	pane.maximumSize = null;
    }

    public int getPreferredLabelWidth() {
	// Adds 10 pixels of spacing after the label's own preferred width.
	return this.labelComponent.getPreferredSize().width + 10;
    }

    private class Pane extends JPanel {

	int preferredControlWidth = 0;

        private Dimension minimumSize = null;
        private Dimension preferredSize = null;
        private Dimension maximumSize = null;

	public Pane() {
	    super(null);
	    this.add(labelComponent);
	    this.add(controlComponentWrapper);
	    if (optionalComponent != null)
		this.add(optionalComponent);
	}

        public Dimension getMinimumSize() {
	    if (this.minimumSize == null) {
		int width = 0;
		if (labelComponent.getText().length() > 0)
		    width = labelWidth;
		width += getMinimumControlWidth(controlComponentWrapper);
		if (optionalComponent != null)
		    width += 2 + optionalComponent.getMinimumSize().width;
		// Minimum height is the preferred height, so the row is never squeezed vertically.
		this.minimumSize = new Dimension(width, this.getPreferredSize().height);
	    }
            return this.minimumSize;
        }

        public Dimension getPreferredSize() {
            if (this.preferredSize == null) {
		int height = Math.max(labelComponent.getPreferredSize().height, controlComponentWrapper.getPreferredSize().height);

		int width = 0;
		if (labelComponent.getText().length() > 0)
		    width = labelWidth;
		width += getPreferredControlWidth(controlComponentWrapper);

		if (optionalComponent != null) {
		    Dimension optionalComponentSize = optionalComponent.getPreferredSize();
		    width += 2 + optionalComponentSize.width;
		    height = Math.max(height, optionalComponentSize.height);
		}

		this.preferredSize = new Dimension(width, height);
	    }
	    return this.preferredSize;

        }

	public Dimension getMaximumSize() {
	    if (this.maximumSize == null) {
		int width = 0;
		if (labelComponent.getText().length() > 0)
		    width = labelWidth;
		int controlWidth = getMaximumControlWidth(controlComponentWrapper);
		// An unbounded control makes the whole row unbounded, and the label and optional widths
		// are not added, which would overflow Integer.MAX_VALUE.
		if (controlWidth == Integer.MAX_VALUE) {
		    width = Integer.MAX_VALUE;
		} else {
		    width += controlWidth;
		    if (optionalComponent != null) {
			// The optional component counts only at its preferred width, because doLayout never
			// stretches it.
			width += 2 + optionalComponent.getPreferredSize().width;
		    }
		}
		this.maximumSize = new Dimension(width, getPreferredSize().height);
	    }
	    return this.maximumSize;
	}

	public void doLayout() {
	    int left = 0;
	    int top = 0;
	    int width = getWidth();
	    int height = getHeight();
	    Dimension minimumSize = this.getMinimumSize();
	    // The result is unused; the call only makes sure the preferred size is cached.
	    this.getPreferredSize();
	    Dimension maximumSize = this.getMaximumSize();

	    // Extra width beyond the maximum is left empty at the right rather than handed to the
	    // children.
	    if (width > maximumSize.width)
		width = maximumSize.width;
	    
	    if (labelComponent.getText().length() > 0) {

		int childWidth = labelWidth;

		// When the pane is narrower than its minimum, the whole shortfall is taken from the label,
		// but not below 10 pixels. Example: labelWidth 80, minimum 200, width 150 gives a label of
		// 80 - 50 = 30.
		if (width < minimumSize.width) {
		    childWidth -= minimumSize.width - width;
		    childWidth = Math.max(10, childWidth);
		}

		labelComponent.setBounds(left, top, childWidth, height);
		left += childWidth;
		width -= childWidth;

	    } else {
		labelComponent.setBounds(0,0,0,0);
	    }

	    if (optionalComponent != null) {

		int childWidth = optionalComponent.getPreferredSize().width;
		// The optional component is capped so that it and its 2-pixel gap fit in what is left, and
		// it is right-aligned; the control gets the remainder.
		childWidth = Math.min(width - 2, childWidth);

		optionalComponent.setBounds(left + width - childWidth, top, childWidth, height);
		width -= 2 + childWidth;
	    }
	    controlComponentWrapper.setBounds(left, top, width, height);
	}

	public void invalidate() {
	    // Caches are cleared and the call passed upward only while the pane is valid, so repeated
	    // invalidations of an already invalid pane do nothing.
	    if (this.isValid()) {
		this.minimumSize = null;
		this.preferredSize = null;
		this.maximumSize = null;
		super.invalidate();
	    }
	}

    }

}
