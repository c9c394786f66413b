/*
 * Stacks a form field's label above its control: the label is indented 20 pixels at the top, and
 * the control sits below it. The control either fills the pane width or is capped at the preferred
 * control width. The inner Pane caches its minimum, preferred and maximum sizes until invalidate.
 * Height is the label's preferred height, counted only for non-empty label text, plus the
 * control's height. The maximum height is unbounded only when vertical growth is enabled.
 */
package torn.gui.form;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class BoxStandardFormField extends StandardFormField {
    
    /**
     * Left offset of the label, in pixels, relative to the control below it.
     */
    private static final int LABEL_INDENT = 20;

    public BoxStandardFormField(Object fieldId, StandardForm form, int flags, String fieldDescription, ActionListener hyperlinkListener, 
                                StandardForm.Property preferredControlWidthProperty, boolean fillHorizontally, boolean allowGrowVertically) {
	super(fieldId, form, preferredControlWidthProperty, flags);
	this.fillHorizontally = fillHorizontally;
	// With DONT_GROW_DOWN the field never grows vertically, whatever the caller allows.
	this.growVertically = allowGrowVertically && !isFlagSet(StandardForm.DONT_GROW_DOWN);
	this.labelComponent =  this.createLabel(fieldDescription, hyperlinkListener);
    }

    public JComponent createPane() {
	return new Pane();
    }

    final class Pane extends JPanel {

        private Dimension minSize;
        private Dimension prefSize;
        private Dimension maxSize;

	int preferredControlWidth = 0;

	public Dimension getMinimumSize() {
	    if (minSize == null) {
		int childWidth = getMinimumControlWidth(controlComponentWrapper);
		int childHeight = 0;
		// An empty label adds no height to the minimum or preferred size.
		if (labelComponent.getText().length() > 0)
		    childHeight += labelComponent.getPreferredSize().height;
		childHeight += controlComponentWrapper.getMinimumSize().height;
		minSize = new Dimension(childWidth, childHeight);
	    }
	    return minSize;
	}
	
	public Dimension getPreferredSize() {
	    if (prefSize == null) {
		int childWidth = getPreferredControlWidth(controlComponentWrapper);
		int childHeight = 0;
		if (labelComponent.getText().length() > 0)
		    childHeight += labelComponent.getPreferredSize().height;
		childHeight += controlComponentWrapper.getPreferredSize().height;
		prefSize = new Dimension(childWidth, childHeight);
	    }
	    return prefSize;
	}

	public Dimension getMaximumSize() {
	    if (maxSize == null) {
		int childWidth = getMaximumControlWidth(controlComponentWrapper);
		
		int childHeight;
		// growVertically is fixed in the constructor, so the field either grows without limit or
		// stays at its preferred height.
		if (growVertically)
		    childHeight = Integer.MAX_VALUE;
		else
		    childHeight = this.getPreferredSize().height;
		
		maxSize = new Dimension(childWidth, childHeight);
	    }
	    return maxSize;
	}
	
	public Pane() {
	    super(null);
	    this.add(labelComponent);
	    this.add(controlComponentWrapper);
	}

	public void doLayout() {
	    Dimension size = this.getSize();
	    this.getPreferredSize();
	    this.getMaximumSize();

	    Dimension labelPreferredSize = labelComponent.getPreferredSize();

	    // The label keeps its preferred height and is clipped to the width right of the indent.
	    // Example: pane 100 wide, label preferred 150, gives a width of 80.
	    labelComponent.setBounds(LABEL_INDENT, 0, 
				     Math.min(size.width - LABEL_INDENT, labelPreferredSize.width), labelPreferredSize.height);

	    // Either way the control starts right under the label and takes all the remaining height.
	    if (fillHorizontally)
		controlComponentWrapper.setBounds(0, labelPreferredSize.height, size.width, size.height - labelPreferredSize.height);
	    else
		controlComponentWrapper.setBounds(0, labelPreferredSize.height, 
						  Math.min(getPreferredControlWidth(controlComponentWrapper), size.width), size.height - labelPreferredSize.height);
	}
	
	public void invalidate() {
	    // Unlike the row layout, the caches are cleared on every call, whether or not the pane is
	    // valid.
	    minSize = null;
	    prefSize = null;
	    maxSize = null;
	    super.invalidate();
	}
    }
}
