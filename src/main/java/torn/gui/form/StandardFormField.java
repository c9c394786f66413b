package torn.gui.form;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.HyperlinkLabel;
import torn.gui.MultipleSelectionEvent;
import torn.gui.MultipleSelectionListener;
import torn.util.Disposable;

/**
 * Base class for the form fields of StandardForm - it provides basic implementation for the
 * methods of FormField interface.
 *
 * StandardFormField works as a wrapper for a control component, which reacts to user actions
 * and which has an associated piece of data, such as text field, combo box, etc. Besides the
 * control component a field has a label component and may have an optional accompanying
 * component; all of them are placed in a pane created by descendants.
 */
abstract class StandardFormField extends AbstractFormField implements Disposable,
						                      ActionListener,
						                      ChangeListener,
						                      MultipleSelectionListener,
						                      FocusListener {

    /**
     * The ID of this field for form identification.
     */
    protected final Object id;

    /**
     * The form object to which this field belongs.
     */
    protected final StandardForm form;

    /**
     * Field's flags.
     */
    protected final int flags;

    /**
     * Property that identifies the preferred width of the control component.
     * This property is looked up if the preferred control width has not been set.
     * Can be null - then control component's preferred size is used.
     */
    protected final StandardForm.Property preferredControlWidthProperty;

    /**
     * By default the field does not grow vertically.
     */
    protected boolean growVertically = false;

    /**
     * By default the field expands horizontally to take all available space.
     */
    protected boolean fillHorizontally = true;

    /**
     * Minimum width of a field's control component.
     * If -1, form field will compute the value itself.
     */
    protected int minimumControlWidth = -1;

    /**
     * Preferred width of a field's control component.
     * If -1, form field will compute the value itself.
     */
    protected int preferredControlWidth = -1;

    /**
     * Maximum width of a field's control component.
     * If -1, form field will compute the value itself.
     */
    protected int maximumControlWidth = -1;

    /**
     * The component that holds and presents the data. This is different to StandardFormField's
     * JComponent returned in StandardFormField.getPane(), which is created lazily.
     */
    protected JComponent controlComponent;

    /**
     * The component that is placed in the pane: either the controlComponent itself or a
     * JScrollPane holding it.
     */
    protected JComponent controlComponentWrapper;

    /**
     * Label that describes this field.
     */
    protected JLabel labelComponent;

    /**
     * Optional component accompanying the control, which can, for example, serve as a status indicator.
     */
    protected Component optionalComponent;

    /**
     * The pane containing the components of this field.
     */
    protected JComponent pane = null;

    /**
     * If this is not null then SELECT_ALL_WHEN_FOCUSED will be triggered with this component.
     */
    private JTextField focusableComponent = null;

    /**
     * Reflects whether the control component is put inside a scroll pane or not. Used
     * by the setControl() method.
     */
    protected boolean isScrolled = false;

    /**
     * Constructor.
     *
     * @param id the ID of this field.
     * @param form the form to which this field belongs.
     * @param preferredControlWidthProperty the property for determining preffered control width.
     * @param flags defines various form field properties.
     */
    public StandardFormField(Object id, StandardForm form, StandardForm.Property preferredControlWidthProperty, int flags) {
        this.id = id;
        this.form = form;
        this.flags = flags;
        this.preferredControlWidthProperty = preferredControlWidthProperty;
    }

    /**
     * Test if a certain flag is set in this FormField.
     */
    protected final boolean isFlagSet(int flag) {
        // All bits of the given mask must be set, so a multi-bit mask with only some bits present
        // gives false. Example: flags 0x03 with isFlagSet(0x06) is false, because 0x03 & 0x06 is
        // 0x02.
        return (flags & flag) == flag;
    }

    /**
     * Return true if the editable state of this field can be set to false/true.
     */
    protected final boolean canChangeEditableState() {
	// True only when neither NOT_EDITABLE nor EDITABLE is set; either flag alone locks the editable
	// state for the lifetime of the field, since flags is final.
	return (flags & (StandardForm.NOT_EDITABLE | StandardForm.EDITABLE)) == 0;
    }

    /**
     * If the editable state of this field can be changed, set it to a certain value.
     */
    public void setEditable(boolean isEditable) {
	// A request against a locked state is dropped silently, so subclasses implement
	// setEditableImpl without checking the flags themselves.
	if (canChangeEditableState())
	    setEditableImpl(isEditable);
    }

    /**
     * Override to perform the logic that is done by setEditable().
     */
    protected abstract void setEditableImpl(boolean isEditable);

    /**
     * Create a label component for the form field. If action listener is null, an ordinary
     * JLabel will be created, otherwise a HyperlinkLabel with given action listener.
     */
    protected final JLabel createLabel(String description, ActionListener actionListener) {
        JLabel tmpLabelComponent;

        // A non-null listener makes the label clickable; the listener fires on clicks of the
        // label, not of the control.
        if (actionListener != null) {
            HyperlinkLabel hyperlinkLabel = new HyperlinkLabel(description, SwingConstants.LEFT);
            hyperlinkLabel.addActionListener(actionListener);
            tmpLabelComponent = hyperlinkLabel;
        } else
            tmpLabelComponent = new JLabel(description, SwingConstants.LEFT);

        /* Now, search the form object's properties for default label values, and apply certain properties
         * like font and color. We use different properties for labels in important fields.
         */
        tmpLabelComponent.setForeground((Color) form.getProperty(isFlagSet(StandardForm.IMPORTANT) ? StandardForm.IMPORTANT_COLOR : StandardForm.STANDARD_COLOR));

        // The same flag picks both color and font, so important labels differ in both. The casts
        // require the form to hold a Color and a Font under these properties, otherwise
        // ClassCastException is thrown.
        tmpLabelComponent.setFont((Font) form.getProperty(isFlagSet(StandardForm.IMPORTANT) ? StandardForm.IMPORTANT_FONT : StandardForm.STANDARD_FONT));

        return tmpLabelComponent;
    }

    /**
     * Create a pane which will later be returned in getPane().
     */
    protected abstract JComponent createPane();

    /**
     * Returns the pane containing all components of this field.
     * The pane is created by the createPane() method on first call.
     */
    public final JComponent getPane() {
        // Until the first call the pane is null, and setControl, formPropertyChanged and
        // focusField treat the field as not yet laid out.
        if (pane == null)
            pane = createPane();

        return pane;
    }

    /**
     * Returns an integer property of the form.
     */
    private int getIntProperty(StandardForm.Property property) {
        // The form must hold an Integer under the property; a missing value ends in
        // NullPointerException and another type in ClassCastException.
        return ((Integer) form.getProperty(property)).intValue();
    }

    /**
     * Get minimum width of a control component.
     * Unless set explicitly, it is the larger of the component's minimum width and the
     * minimum control width defined in the form's properties.
     */
    protected final int getMinimumControlWidth(Component controlComponent) {
        // Any value of 0 or more counts as explicitly set; only negative values mean computed.
        // Example: component minimum 40 and form minimum 60 give 60.
        if (minimumControlWidth >= 0)
            return minimumControlWidth;

        return Math.max(controlComponent.getMinimumSize().width, getIntProperty(StandardForm.MINIMUM_CONTROL_WIDTH));
    }

    /**
     * Get preferred width of a control component.
     * Unless set explicitly, it is taken from the preferred width property (or the component's
     * preferred width if there is no such property), but not less than the minimum control width
     * defined in the form's properties.
     */
    protected final int getPreferredControlWidth(Component controlComponent) {
        if (preferredControlWidth >= 0)
            return preferredControlWidth;

        // The property, when given, replaces the component's own preferred width. Example:
        // property 120 and form minimum 80 give 120; without the property, a component preferring
        // 50 gets 80.
        return Math.max(preferredControlWidthProperty != null ? getIntProperty(preferredControlWidthProperty) : controlComponent.getPreferredSize().width, getIntProperty(StandardForm.MINIMUM_CONTROL_WIDTH));
    }

    /**
     * Get maximum width of a control component.
     * In case no maximum was explicitly specified and the field does not fill horizontally,
     * the preferred width will be used as maximum.
     */
    protected final int getMaximumControlWidth(Component controlComponent) {
	// An explicit maximum wins even when the field fills horizontally.
	if (maximumControlWidth >= 0)
	    return maximumControlWidth;

	// By default (fillHorizontally==true) we will always set it to be maximum possible.
	if (fillHorizontally)
	    return Integer.MAX_VALUE;

        // Without filling, the maximum is the preferred width, so the control does not stretch
        // past it.
        return getPreferredControlWidth(controlComponent);
    }

    /**
     * The form object notifies the field about changes in its properties.
     * By default invalidate the complete pane.
     */
    void formPropertyChanged(StandardForm.Property property) {
        // Before the pane exists there is nothing to lay out again; new property values are read
        // when the pane is created.
        if (pane != null)
            pane.invalidate();
    }

    /**
     * May field grow horizontally to use all available space.
     */
    public final boolean canFillHorizontally() {
	return fillHorizontally;
    }

    /**
     * May field grow vertically to use all available space.
     */
    public final boolean canGrowVertically() {
        return growVertically;
    }

    /**
     * Sets the tool tip of the control component.
     */
    public void setToolTipText(String toolTipText) {
        controlComponent.setToolTipText(toolTipText);
    }

    /**
     * This method should be called from descendants after they create the control component.
     *
     * @param controlComponent the control component for this form field.
     */
    protected final void setControl(JComponent controlComponent) {
        // The wrapper is rebuilt on every call, so a changed isScrolled applies from here on. With
        // no pane yet, only the references are stored.
        if (this.controlComponent == null || pane == null) { // Not live yet, so no need to update the arrangement.
            this.controlComponent = controlComponent;
            controlComponentWrapper = isScrolled ? new JScrollPane(this.controlComponent) : this.controlComponent;
        } else { // Is live.
            // The old wrapper must be removed while its reference is still held; afterwards it is
            // overwritten. The new wrapper is appended with no layout constraint, and revalidate
            // and repaint are needed because the hierarchy changed after layout.
            pane.remove(controlComponentWrapper);
            this.controlComponent = controlComponent;
            controlComponentWrapper = isScrolled ? new JScrollPane(this.controlComponent) : this.controlComponent;
            pane.add(controlComponentWrapper);
            pane.revalidate();
            pane.repaint();
        }
    }

    /**
     * This method should be called from descendants after they create the optional component.
     *
     * @param optionalComponent the optional component for this form field.
     */
    protected final void setOptional(Component optionalComponent) {
        this.optionalComponent = optionalComponent;
    }

    /**
     * Returns the text shown in the label component of this field.
     */
    public String getDescription() {
        // labelComponent must have been assigned by the subclass; before that this throws
        // NullPointerException.
        return labelComponent.getText();
    }

    /**
     * Sets the text shown in the label component of this field.
     */
    public void setDescription(String description) {
        labelComponent.setText(description);
    }

    /**
     * Sets the focus to this form field.
     */
    public void focusField() {
        // Scrolls the form so this field is visible before the control takes focus; skipped while
        // the pane has not been created.
        if (pane != null)
	    form.getPane().scrollRectToVisible(new Rectangle(pane.getLocation(), pane.getSize()));
        if (controlComponent != null)
            controlComponent.requestFocus();
    }

    /**
     * Enables (if true) or disables (if false) this form field.
     */
    public void setEnabled(boolean enabled) {
        // Label and control must exist; only the optional component may be null.
        labelComponent.setEnabled(enabled);
	controlComponent.setEnabled(enabled);
	if (optionalComponent != null)
	    optionalComponent.setEnabled(enabled);
    }

    /**
     * Returns true if this form field is enabled.
     */
    public boolean isEnabled() {
	// The control's state stands for the whole field, since setEnabled keeps label, control and
	// optional component in step.
	return controlComponent.isEnabled();
    }

    /**
     * Call state listeners and notify the form that the data of this field has changed.
     */
    protected void fireStateChanged() {
	// Local listeners are called first, then the form is told which field changed by its id.
	super.fireStateChanged();
	form.dataChangedNotify(id);
    }

    /**
     * Call this in descendants if the control of this field can get focus.
     *
     * @param focusableComponent if this is not null then SELECT_ALL_WHEN_FOCUSED
     * 			 will be triggered with this component. Normally a field
     * 			 has one control, but if the control is a combination of
     * 			 components then we want to mark a particular text component
     * 			 to be receive a selectAll() message on focus.
     * 			 If the field has only a controlComponent as a focusable
     * 			 component, pass in null instead - the focus listener will
     *                   then be added to the controlComponent.
     */
    protected void installFocusHandler(JTextField focusableComponent) {
	// Kept so that focusGained selects text only in this text field; with null the listener goes
	// on the control and no text is selected.
	this.focusableComponent = focusableComponent;
	if (focusableComponent != null)
	    focusableComponent.addFocusListener(this);
	else
	    controlComponent.addFocusListener(this);
    }

    /**
     * Selects all text of the focusable component if SELECT_ALL_WHEN_FOCUSED is set,
     * then notifies the focus handler of this form.
     */
    public void focusGained(FocusEvent e) {
	// Perform SELECT_ALL_WHEN_FOCUSED check
	if (focusableComponent != null && form.getProperty(StandardForm.SELECT_ALL_WHEN_FOCUSED).equals(Boolean.TRUE))
	    focusableComponent.selectAll();
	// Notify focus handler.
	Object focusHandler = form.getProperty(StandardForm.FOCUS_HANDLER);
	// The focus handler is optional; a value stored under this property must be a FocusHandler, or
	// the cast fails.
	if (focusHandler != null)
	    ((FocusHandler) focusHandler).focusGained(form, id, controlComponent, optionalComponent);
    }

    /**
     * Notifies focus handler of this form.
     */
    public void focusLost(FocusEvent e) {
	Object focusHandler = form.getProperty(StandardForm.FOCUS_HANDLER);
	if (focusHandler != null)
	    ((FocusHandler) focusHandler).focusLost(form, id, controlComponent, optionalComponent);
    }

    // The remaining are methods from listener interfaces.

    public void	actionPerformed(ActionEvent ae) {
	// Every listener callback leads to fireStateChanged, so any kind of control reports a change
	// the same way.
	fireStateChanged();
    }

    public void stateChanged(ChangeEvent ce) {
	fireStateChanged();
    }

    public void itemSelected(MultipleSelectionEvent e) {
	fireStateChanged();
    }

    public void itemDeselected(MultipleSelectionEvent e) {
	fireStateChanged();
    }

    public void selectionChanged(MultipleSelectionEvent e) {
	fireStateChanged();
    }

    /**
     * Nothing to release at this level; subclasses holding resources override this.
     */
    public void dispose() { }

    /**
     * Toggle whether the control component is displayed in a scroll pane or not.
     * Takes effect when the control component is set.
     */
    public void setIsScrolled(boolean isScrolled) {
	// The current wrapper stays as it is until setControl is called again.
	this.isScrolled = isScrolled;
    }
}
