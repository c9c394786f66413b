package torn.gui.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.tree.TreeModel;

import torn.gui.AssembleList;
import torn.gui.AssembleListPopup;
import torn.gui.Bevel;
import torn.gui.DataModels;
import torn.gui.DefaultItemSelectionModel;
import torn.gui.GUIUtils;
import torn.gui.ItemSelectionModel;
import torn.gui.JTreeComboBox;
import torn.gui.MultipleChoiceList;
import torn.util.Disposable;
import torn.util.NumberRange;

/**
 *	A <code>Form</code> with built in support for a variety of standard
 *	controls: string, prompted string, text area, numeric, color, date,
 *	simple date, time, timestamp, yes/no, choice, multiple choice and
 *	assemble fields, as well as headers and separators.
 *
 *	<p>
 *
 *	The arrangement of the controls is left to a {@link FormLayout};
 *	<code>DefaultFormLayout</code> is used when none is given.
 *
 *	<p>
 *
 *	The appearance of forms is configured through properties.
 *	See {@link #setDefaultProperty}, {@link #getDefaultProperty} and {@link #setProperty}.
 */
public class StandardForm extends AbstractForm implements Disposable
	{
    private static final ResourceBundle bundle = ResourceBundle.getBundle("torn/text/validators");

    /**
     *  Possible flags to pass to add field calls. These may
	 *	be logically ORed together.
	 */

    /** This field has no special properties. */
    public static final int DEFAULT = 0x0000;

    /**
     *  For text fields the text will be obscured.
     */
    public static final int PASSWORD = 0x0001;

    /**
     *	The field will be rendered in <i>important</i> style.
     */
    public static final int IMPORTANT = 0x0002;

    /**
     *  String fields will be automatically trimmed before the contents
     *  are returned.
     */
    public static final int TRIM = 0x0004;

    /**
     *  Empty contents are returned as null and are accepted as valid.
     */
    public static final int ALLOW_NULL = 0x0008;

    /**
     *  Field will line wrap. Applies only to text area fields.
     */
    public static final int LINE_WRAP = 0x0010;

    /**
     *  The control is initially not editable.
     */
    public static final int NOT_EDITABLE = 0x0020;

    public static final int EDITABLE = 0x0040;

    public static final int DONT_GROW_DOWN = 0x0080;

    /**
     *  Together with <code>NOT_EDITABLE</code>, string fields return
     *  the value originally set instead of the displayed text.
     */
    public static final int KEEP_ORIGINAL_VALUE = 0x0100;

	/**
	 *	Numeric fields use calculator input.
	 */
	public static final int CALCULATOR = 0x0200;

	/**
	 *	Text area, multiple choice and assemble fields get their label
	 *  placed at the left instead of above.
	 */
	public static final int PLACE_LABEL_AT_LEFT_SIDE = 0x0400;

	/**
	 *	Property names for static properties of this class.
	 */

	/**
	 *	Minimum width (in points) allocated to each control.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property MINIMUM_CONTROL_WIDTH = new Property("minimumControlWidth", Integer.class); // <Integer>

	/**
	 *	This property applies to numeric fields only and controls the preferred width
	 *	(in points) allocated to each numeric field.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property NUMERIC_CONTROL_PREFERRED_WIDTH = new Property("numericControlPreferredWidth", Integer.class); // <Integer>

	/**
	 *	This property applies to color fields only and controls the preferred width
	 *	(in points) allocated to each color field.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property COLOR_CONTROL_PREFERRED_WIDTH = new Property("colorControlPreferredWidth", Integer.class); // <Integer>

	/**
	 *	This property applies to string fields and controls the preferred width
	 *	(in points) allocated to each string field.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property TEXT_FIELD_CONTROL_PREFERRED_WIDTH = new Property("textFieldControlPreferredWidth", Integer.class); // <Integer>

	/**
	 *	This property applies to text area fields only and controls the preferred width
	 *	(in points) allocated to each text area.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property TEXT_AREA_CONTROL_PREFERRED_WIDTH = new Property("textAreaControlPreferredWidth", Integer.class); // <Integer>

	/**
	 *	This property applies to date fields only and controls the preferred width
	 *	(in points) allocated to each date field.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property DATE_CONTROL_PREFERRED_WIDTH = new Property("dateControlPreferredWidth", Integer.class); // <Integer>

	/**
	 *	This property applies to simple date fields only and controls the preferred width
	 *	(in points) allocated to each simple date field.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property SIMPLE_DATE_CONTROL_PREFERRED_WIDTH = new Property("simpleDateControlPreferredWidth", Integer.class); // <Integer>

	/**
	 *	This property applies to time fields only and controls the preferred width
	 *	(in points) allocated to each time field.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property TIME_CONTROL_PREFERRED_WIDTH = new Property("timeControlPreferredWidth", Integer.class); // <Integer>

	/**
	 *	This property applies to timestamp fields only and controls the preferred width
	 *	(in points) allocated to each timestamp field.
	 *	Type: <code>Integer</code>.
	 */
	public static final Property TIMESTAMP_CONTROL_PREFERRED_WIDTH = new Property("timestampControlPreferredWidth", Integer.class); // <Integer>

	/**
	 *	This property refers to the standard font.
	 *	Type: <code>Font</code>.
	 */
	public static final Property STANDARD_FONT = new Property("standardFont", Font.class); // <Font>

	/**
	 *	This property refers to the font used for displaying important entry fields.
	 *	Type: <code>Font</code>.
	 */
	public static final Property IMPORTANT_FONT = new Property("importantFont", Font.class); // <Font>

	/**
	 *	This property refers to the font used for displaying headers.
	 *	Type: <code>Font</code>.
	 */
	public static final Property HEADER_FONT = new Property("headerFont", Font.class); // <Font>

	/**
	 *	This property refers to the standard color.
	 *	Type: <code>Color</code>.
	 */
	public static final Property STANDARD_COLOR = new Property("standardColor", Color.class); // <Color>

	/**
	 *	This property refers to the color used for displaying important fields.
	 *	Type: <code>Color</code>.
	 */
	public static final Property IMPORTANT_COLOR = new Property("importantColor", Color.class); // <Color>

	/**
	 *	This property refers to the color used for displaying headers.
	 *	Type: <code>Color</code>.
	 */
	public static final Property HEADER_COLOR = new Property("headerColor", Color.class); // <Color>

	/**
	 *	This property controls the border of the pane displayed when this form is rendered.
	 *	The default value of this property is an <code>EmptyBorder</code> of size 4 on all sides.
	 *	Type: <code>Border</code>.
	 */
	public static final Property BORDER = new Property("border", Border.class); // <Border>

	/**
	 *	This property controls whether a component will select all of its contents when
	 *	it gains the focus.
	 *	<p/>
	 *	The default value of this property is Boolean.FALSE.
	 *	Type: <code>Boolean</code>.
	 */
	public static final Property SELECT_ALL_WHEN_FOCUSED = new Property("selectAllWhenFocused", Boolean.class); // <Boolean>

	/**
	 *	Property to control the decimal point character.
	 *	The default value is '.'.
	 *	Type <code>Character</code>.
	 */
	public static final Property DECIMAL_POINT_CHARACTER = new Property("decimalPointCharacter", Character.class); // <Character>

	/**
	 *	Property for the style applied to text field controls.
	 *	Type: <code>ControlStyle</code>
	 */
    public static final Property TEXT_FIELD_CONTROL_STYLE = new Property("textFieldStyle", ControlStyle.class); // <ControlStyle>

	/**
	 *	Property for the style applied to text area controls.
	 *	Type: <code>ControlStyle</code>
	 */
    public static final Property TEXT_AREA_CONTROL_STYLE = new Property("textAreaStyle", ControlStyle.class); // <ControlStyle>

	/**
	 *	Property for an instance of <code>FocusHandler</code>.
	 */
    public static final Property FOCUS_HANDLER = new Property("focusHandler", FocusHandler.class); // <FocusHandler>

	/**
	 *	Property used to right align all controls displaying numerics.
	 *	Default value: <code>Boolean.FALSE</code>.
	 *	Type: <code>Boolean</code>.
	 */
    public static final Property RIGHT_ALIGNED_NUMERIC_CONTROLS = new Property("rightAlignedNumericControls", Boolean.class); // <Boolean>

	/**
	 *	Property values. The default map is shared by instances until it is changed.
	 */
	private static HashMap defaultPropertiesMap = (HashMap)createDefaultPropertiesMap();
	/**
	 * True once any form has been constructed. The map is still referenced by that form's
	 * propertiesMap and must not be changed in place.
	 */
	private static boolean defaultPropertiesMapShared = false;
	private HashMap propertiesMap = defaultPropertiesMap;
	/**
	 * Stays true until this form's first setProperty call, which replaces propertiesMap with a
	 * private clone.
	 */
	private boolean propertiesMapShared = true;

	/**
	 *	Maps from field IDs to fields.
	 */
	private final HashMap fieldsMap = new HashMap(51);

	/**
	 *	A collection of IDs of fields in this <code>StandardForm</code>.
	 */
	private final ArrayList fields = new ArrayList();

	/**
	 *	A reusable collection object exported to clients by this <code>StandardForm</code>.
	 */
	private Collection exportableFields = null;

	/**
	 *	Range used by numeric fields added without an explicit range.
	 */
	private static NumberRange unlimitedRange = new NumberRange(null, null);

	/**
	 *	Listener for the label of the next field added, if that label is to be shown as a hyperlink.
	 */
	private ActionListener hyperlinkListener;

	/**
	 *	Creates a map holding the default values of all properties.
	 */
	public static Map createDefaultPropertiesMap()
		{
		// Initial capacity well above the number of entries, so the map never rehashes while the
		// defaults are filled in.
		HashMap map = new HashMap(27);

		map.put(MINIMUM_CONTROL_WIDTH, new Integer(40));
		map.put(NUMERIC_CONTROL_PREFERRED_WIDTH, new Integer(140));
		map.put(TEXT_FIELD_CONTROL_PREFERRED_WIDTH, new Integer(220));
		map.put(TEXT_AREA_CONTROL_PREFERRED_WIDTH, new Integer(300));
		map.put(DATE_CONTROL_PREFERRED_WIDTH, new Integer(120));
		map.put(COLOR_CONTROL_PREFERRED_WIDTH, new Integer(80));
		map.put(SIMPLE_DATE_CONTROL_PREFERRED_WIDTH, new Integer(120));
		map.put(TIME_CONTROL_PREFERRED_WIDTH, new Integer(120));
		map.put(TIMESTAMP_CONTROL_PREFERRED_WIDTH, new Integer(200));
		map.put(RIGHT_ALIGNED_NUMERIC_CONTROLS, Boolean.FALSE);

		// Runs at class load, so the defaults follow the look and feel active at that moment.
		Font stdFont = UIManager.getFont("Label.font");

		map.put(STANDARD_FONT, stdFont.deriveFont(Font.PLAIN));
		// Bold at 1.01 times the label size. For example, a 12 point label font gives a 12.12
		// point bold font.
		map.put(IMPORTANT_FONT, stdFont.deriveFont(Font.BOLD, 1.01f * stdFont.getSize()));
		map.put(HEADER_FONT, stdFont.deriveFont(Font.BOLD, 1.01f * stdFont.getSize()));
		map.put(STANDARD_COLOR, Color.black);
		map.put(IMPORTANT_COLOR, Color.black);
		map.put(HEADER_COLOR, Color.black);
		map.put(BORDER, new EmptyBorder(4, 4, 4, 4));
		map.put(SELECT_ALL_WHEN_FOCUSED, Boolean.FALSE);
		map.put(DECIMAL_POINT_CHARACTER, new Character('.'));

		return map;
		}

	/**
	 * 	Get the current default value for the static property <code>property</code>.
	 */
	public static Object getDefaultProperty(Property property)
		{
		if (property == null)
			throw new IllegalArgumentException("Null property");

		return defaultPropertiesMap.get(property);
		}

	/**
	 * 	Set the default value of a static property.
	 *	Note that the value of the property will only be set into
	 *	an instance when that instance is constructed. Existing instances of
	 *	<code>StandardForm</code> will not be affected.
	 *
	 *	@param	property		The property.
	 * 	@param 	value			What to set it to.
	 */
	public static void setDefaultProperty(Property property, Object value)
		{
		if (property == null)
			throw new IllegalArgumentException("Null property");

		property.checkValue(value);

		// Copy-on-write: while a form still refers to the default map, a new default goes into a
		// fresh clone, so existing forms keep the values they were built with.
		if (defaultPropertiesMapShared)
			{
			defaultPropertiesMap = (HashMap)defaultPropertiesMap.clone();
			defaultPropertiesMapShared = false;
			}

		defaultPropertiesMap.put(property, value);
		}

	/**
	 * 	Get the value for property <code>property</code>.
	 */
	public Object getProperty(Property property)
		{
		if (property == null)
			throw new IllegalArgumentException("Null property");

		return propertiesMap.get(property);
		}

	/**
	 * 	Set the value of a property of this form and notify its fields.
	 *
	 *	@param	property		The property.
	 * 	@param 	value			What to set it to.
	 */
	public void setProperty(Property property, Object value)
		{
		if (property == null)
			throw new IllegalArgumentException("Null property");

		property.checkValue(value);

		// The instance map starts as the shared default map and is cloned on the first change, so
		// one form's setting never leaks into other forms or into the defaults.
		if (propertiesMapShared)
			{
			propertiesMap = (HashMap)propertiesMap.clone();
			propertiesMapShared = false;
			}

		propertiesMap.put(property, value);
		formPropertyChanged(property);
		}

	/**
	 * 	Called when a property of this form has been changed.
	 */
	protected void formPropertyChanged(Property property)
		{
		// Only installed fields are notified, so headers added without an id keep their old font
		// and color.
		Iterator fieldsIter = getFormFields().iterator();

		while (fieldsIter.hasNext())
			{
			Object field = fieldsIter.next();

			if (field instanceof StandardFormField)
				((StandardFormField) field).formPropertyChanged(property);
			}

		// Any special treatment of properties goes here.

		if (property == BORDER)
			layout.getPane().setBorder((Border)getProperty(BORDER));
		else
			{
			JComponent pane = layout.getPane();

			pane.revalidate();
			pane.repaint();
			}
		}

	/**
	 * 	Provides <code>StandardFormField</code> with a way of generating
	 * 	a <code>dataChanged</code> event from the form.
	 */
    void dataChangedNotify(Object id)
        { fireDataChanged(true, id); }

	/**
	 *	Wraps the document of the component so that the listener is notified
	 *	after every insertion or removal.
	 */
	private void addPostDocumentChangeListener(final JTextComponent textComponent, final ChangeListener listener)
		{
		final Document doc = textComponent.getDocument();

		// Swaps in a delegating document. Listeners registered through the wrapper go to the
		// underlying document, so DocumentEvents still name that document as their source. Text is
		// only ever stored in the underlying document.
		textComponent.setDocument
			(
			new Document()
				{
				// The event source is the wrapper, not the underlying document, and the same event
				// object is reused for every notification.
				final ChangeEvent event = new ChangeEvent(this);

				public int getLength()
					{
					return doc.getLength();
					}

				public void addDocumentListener(DocumentListener listener)
					{
					doc.addDocumentListener(listener);
					}

				public void removeDocumentListener(DocumentListener listener)
					{
					doc.removeDocumentListener(listener);
					}

				public void addUndoableEditListener(UndoableEditListener listener)
					{
					doc.addUndoableEditListener(listener);
					}

				public void removeUndoableEditListener(UndoableEditListener listener)
					{
					doc.removeUndoableEditListener(listener);
					}

				public Object getProperty(Object key)
					{
					return doc.getProperty(key);
					}

				public void putProperty(Object key, Object value)
					{
					doc.putProperty(key, value);
					}

				// The listener runs only after the edit succeeds, so it sees the new text. If the
				// edit throws BadLocationException, it is not called. This wrapper is not an
				// AbstractDocument, so a replace through the text component arrives as a remove
				// followed by an insert. The listener can then run twice, the first time with the
				// old text already removed.
				public void remove(int offs, int len) throws BadLocationException
					{
					doc.remove(offs, len);
					listener.stateChanged(event);
					}

				public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
					{
					doc.insertString(offs, str, a);
					listener.stateChanged(event);
					}

				public String getText(int offset, int length) throws BadLocationException
					{
					return doc.getText(offset, length);
					}

				public void getText(int offset, int length, Segment txt) throws BadLocationException
					{
					doc.getText(offset, length, txt);
					}

				public Position getStartPosition()
					{
					return doc.getStartPosition();
					}

				public Position getEndPosition()
					{
					return doc.getEndPosition();
					}

				public Position createPosition(int offs) throws BadLocationException
					{
					return doc.createPosition(offs);
					}

				public Element[] getRootElements()
					{
					return doc.getRootElements();
					}

				public Element getDefaultRootElement()
					{
					return doc.getDefaultRootElement();
					}

				public void render(Runnable r)
					{
					doc.render(r);
					}
				});
		}

	/**
	 * 	Returns the IDs of fields contained in this <code>Form</code>.
	 */
	public Collection getFields()
		{
		// Created once and then reused. It is a live read-only view, so fields added later appear
		// in it.
		if (exportableFields == null)
			exportableFields = Collections.unmodifiableCollection(fields);

		return exportableFields;
		}

	/**
	 * 	Returns an unmodifiable collection of <code>FormField</code> objects.
	 */
	protected Collection getFormFields()
		{
		// Returns a new view on each call, ordered by the hash map, not by insertion. Use
		// getFields for the order in which fields were added.
		return Collections.unmodifiableCollection(fieldsMap.values());
		}

	/**
	 *	Registers a field under the specified ID.
	 *
	 * 	@param 	id 	The identifier of the field.
	 */
	protected void installField(Object id, FormField field)
		{
		// A duplicate id replaces the earlier field in fieldsMap, but the id is added to the
		// ordered list a second time.
		fieldsMap.put(id, field);
		fields.add(id);

		FieldValidator validator = field.createGenericValidator();

		if (validator != null)
			addFieldValidator(id, validator);

		// the hyperlink listener only applies to the field just added

		hyperlinkListener = null;

		// The generic validator is registered before listeners learn of the new field.
		fireFieldAdded(id);
		}

	/**
	 * 	Return the <code>FormField</code> instance with the specified ID,
	 *	or null if no such field exists.
	 *
	 * 	@param 	id 	The identifier of a component named in the collection returned in a call to <code>getFields()</code>.
	 */
	public FormField getFormField(Object id)
		{
		return (FormField)fieldsMap.get(id);
		}

	/**
	 * 	Creates a text field control set up according to the flags.
	 */
	private JTextField createTextFieldControl(boolean trackChanges, int flags)
		{
		// The PASSWORD flag selects a field that obscures its text.
		JTextField textField = (flags & PASSWORD) != 0 ? new JPasswordField() : new JTextField();
		Object style = getProperty(TEXT_FIELD_CONTROL_STYLE);

        // When changes are not tracked, the field only mirrors another value and is never
        // editable.
        if (!trackChanges || (flags & NOT_EDITABLE) != 0)
            textField.setEditable(false);

		if (style != null)
			((ControlStyle)style).setupComponent(textField, flags);

		return textField;
		}

	/**
	 * 	Creates a text area control set up according to the flags.
	 */
	private JTextArea createTextAreaControl(boolean trackChanges, int flags)
		{
		JTextArea textArea = new JTextArea();

        if (!trackChanges || (flags & NOT_EDITABLE) != 0)
            textArea.setEditable(false);

		Object style = getProperty(TEXT_AREA_CONTROL_STYLE);

		if (style != null)
			((ControlStyle)style).setupComponent(textArea, flags);

        return textArea;
		}

	/**
	 * 	Create a combo box to be used by a <code>ChoiceField</code>.
	 */
	private static JComboBox createComboBox(ComboBoxModel model)
		{
		JComboBox control = new FormComboBox(model);

		control.setFont(UIManager.getFont("TextField.font"));
		control.setMaximumRowCount(20);

		return control;
		}

	/**
	 * 	Create an editable combo box to be used by a <code>PromptedStringField</code>.
	 */
	private static JComboBox createPromptComboBox(ComboBoxModel model)
		{
		JComboBox control = new FormComboBox(model);

		control.setFont(UIManager.getFont("TextField.font"));
		control.setMaximumRowCount(20);
		control.setEditable(true);

		return control;
		}

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	private static boolean eq(Object o1, Object o2)
		{ return o1 == null ? o2 == null : o1.equals(o2); }

	/**
	 * Each generic validator is created on first use and then shared by every field of its kind in
	 * every form.
	 */
	private static FieldValidator numericValidator = null;

	private static FieldValidator genericNumericFieldValidator()
		{
		if (numericValidator == null)
			numericValidator = new GenericValidator("invalidNumberFormat");

		return numericValidator;
		}

	private static FieldValidator dateValidator = null;

	private static FieldValidator genericDateFieldValidator()
		{
		if (dateValidator == null)
			dateValidator = new GenericValidator("invalidDateFormat");

		return dateValidator;
		}

	private static FieldValidator timeValidator = null;

	private static FieldValidator genericTimeFieldValidator()
		{
		if (timeValidator == null)
			timeValidator = new GenericValidator("invalidTimeFormat");

		return timeValidator;
		}

    /**
     *  Get the component that contains the whole form.
     */
    public JComponent getPane()
        {
        return layout.getPane();
        }

	/**
	 * 	Constructor using <code>DefaultFormLayout</code>.
	 */
	public StandardForm()
		{ this(new DefaultFormLayout()); }

	/**
	 * 	Constructor.
	 *
	 * 	<p></p>
	 *
	 * 	@param 	layout 		<code>FormLayout</code> instance to use.
	 */
	public StandardForm(FormLayout layout)
		{
		// Assigned first because the border below is read through the layout's pane. At this point
		// the form still uses the shared default map.
		this.layout = layout;
		// Every form starts out sharing the default map, so mark it shared; the next
		// setDefaultProperty then clones it instead of changing values this form already uses.
		defaultPropertiesMapShared = true;
		layout.getPane().setBorder((Border)getProperty(BORDER));
		}

	/**
	 *	Adds a field that keeps track of some object without displaying it
	 *	on the pane.
	 *
	 * 	@param 	id 			The ID of the field.
	 */
	public void addInvisibleField(final Object id)
		{ installField(id, new DummyField()); }

	/**
	 * 	Add an external field to the form. It handles the change notification style of control.
	 */
	public void addExternalField(final Object id, final ExternalFormField field)
		{
		// The control is laid out first. Every change it reports becomes a data change event for
		// this id.
		layout.addField(field);

		field.addChangeListener
			(
			new ChangeListener()
				{
				public void stateChanged(ChangeEvent e)
					{ StandardForm.this.fireDataChanged(true, id); }
				}
			);

		installField(id, field);
		}

	/**
	 *	Vertical gaps used for separators and headers.
	 */
	static final Dimension gap4 = new Dimension(0, 4);
	static final Dimension gap5 = new Dimension(0, 5);
	static final Dimension gap12 = new Dimension(0, 12);

	/**
	 *	The layout arranging the fields of this form.
	 */
	private final FormLayout layout;

	/**
	 *	Adds extra space to the form.
	 */
	public void addSeparator()
        { layout.addSeparator(Box.createRigidArea(gap12)); }

	/**
	 *	Adds a separator to the form.
	 */
	public void addBevelSeparator()
		{
		// A bevel with 5 points of space above and below, 10 points of padding in all.
		layout.addSeparator(Box.createRigidArea(gap5));
		layout.addSeparator(new Bevel(2, 1));
		layout.addSeparator(Box.createRigidArea(gap5));
		}

	public void addStringField(Object id, String description)
		{ addStringField(id, description, null, DEFAULT); }

	public void addStringField(Object id, String description, int flags)
		{ addStringField(id, description, null, flags); }

	public void addStringField(Object id, String description, Component optional, int flags)
		{
		StringField field = new StringField(id, description, optional, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addStringField(Object id, String description, ListModel prompt, Component optional, int flags)
		{
		PromptedStringField field = new PromptedStringField(id, description, prompt, optional, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addColorField(Object id, String description)
		{ addColorField(id, description, DEFAULT); }

	public void addColorField(Object id, String description, int flags)
		{
		ColorField field = new ColorField(id, description, flags);

		layout.addField(field);
		installField(id, field);
		}

	/**
	 * Without a range, the shared unlimited range is used.
	 */
	public void addNumericField(Object id, String description, Class numericClass)
		{ addNumericField(id, description, numericClass, unlimitedRange, DEFAULT); }

	public void addNumericField(Object id, String description, Class numericClass, int flags)
		{ addNumericField(id, description, numericClass, unlimitedRange, null, flags); }

	public void addNumericField(Object id, String description, Class numericClass, NumberRange range, int flags)
		{ addNumericField(id, description, numericClass, range, null, flags); }

	public void addNumericField(Object id, String description, Class numericClass, NumberRange range, Component optional, int flags)
		{
		NumericField field = new NumericField(id, description, numericClass, range, optional, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addSimpleDateField(Object id, String description, DateFormat dateFormat, int flags)
		{
		// Unlike the other date types, the width property is passed in by the caller.
		SimpleDateField field = new SimpleDateField(id, description, dateFormat, SIMPLE_DATE_CONTROL_PREFERRED_WIDTH, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addDateField(Object id, String description, DateFormat dateFormat)
		{ addDateField(id, description, dateFormat, DEFAULT); }

	public void addDateField(Object id, String description, DateFormat dateFormat, int flags)
		{
		DateField field = new DateField(id, description, dateFormat, null, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addTimestampField(Object id, String description, DateFormat dateFormat)
		{ addTimestampField(id, description, dateFormat, DEFAULT); }

	public void addTimestampField(Object id, String description, DateFormat dateFormat, int flags)
		{
		TimestampField field = new TimestampField(id, description, dateFormat, null, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addTimeField(Object id, String description)
		{ addTimeField(id, description, DEFAULT); }

	public void addTimeField(Object id, String description, int flags)
		{
		TimeField field = new TimeField(id, description, null, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addTextAreaField(Object id, String description, int rows)
		{ addTextAreaField(id, description, rows, DEFAULT); }

	public void addTextAreaField(Object id, String description, int rows, int flags)
		{
		StandardFormField field;

		if ((flags & PLACE_LABEL_AT_LEFT_SIDE) != 0)
			field = new TextAreaFieldLabelAtLeft(id, description, rows, flags);
		else
			field = new TextAreaField(id, description, rows, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addYesNoField(Object id, String description)
		{ addYesNoField(id, description, DEFAULT); }

	public void addYesNoField(Object id, String description, int flags)
		{
		YesNoField field = new YesNoField(id, description, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addChoiceField(Object id, String description, Collection choices)
		{ addChoiceField(id, description, choices, null, DEFAULT); }

	public void addChoiceField(Object id, String description, Collection choices, int flags)
		{ addChoiceField(id, description, choices, null, flags); }

	public void addChoiceField(Object id, String description, Collection choices, Component optional, int flags)
		{
		// The choices are copied into an array now, so later changes to the collection are not
		// seen.
		ChoiceField field = new ChoiceField(id, description, DataModels.createComboBoxModel(choices.toArray()), optional, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addChoiceField(Object id, String description, ComboBoxModel model)
		{ addChoiceField(id, description, model, null, DEFAULT); }

	public void addChoiceField(Object id, String description, ComboBoxModel model, int flags)
		{ addChoiceField(id, description, model, null, flags); }

	public void addChoiceField(Object id, String description, ComboBoxModel model, Component optional, int flags)
		{
		ChoiceField field = new ChoiceField(id, description, model, optional, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addChoiceField(Object id, String description, ItemSelectionModel selectionModel, Component optional, int flags)
		{
		StubChoiceField field = new StubChoiceField(id, description, selectionModel, optional, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addChoiceField(Object id, String description, TreeModel treeModel, int flags)
		{ addChoiceField(id, description, new DefaultItemSelectionModel(), treeModel, null, flags); }

	public void addChoiceField(Object id, String description, ItemSelectionModel selectionModel, TreeModel treeModel, int flags)
		{ addChoiceField(id, description, selectionModel, treeModel, null, flags); }

	public void addChoiceField(Object id, String description, ItemSelectionModel selectionModel, TreeModel treeModel,
		Component optional, int flags)
		{
		TreeChoiceField field = new TreeChoiceField(id, description, selectionModel, treeModel, optional, flags);

		layout.addField(field);
		installField(id, field);
		}

	/**
	 * The visible row count is the model size at the time of the call, so every item shows without
	 * scrolling at that moment.
	 */
	public void addMultipleChoiceField(Object id, String description, ListModel model)
		{ addMultipleChoiceField(id, description, model, model.getSize(), DEFAULT); }

	public void addMultipleChoiceField(Object id, String description, ListModel model, int flags)
		{ addMultipleChoiceField(id, description, model, model.getSize(), flags); }

	public void addMultipleChoiceField(Object id, String description, ListModel model, int visibleRows, int flags)
		{
		StandardFormField field;

		if ((flags & PLACE_LABEL_AT_LEFT_SIDE) != 0)
			field = new MultipleChoiceFieldLabelAtLeft(id, description, model, visibleRows, flags);
		else
			field = new MultipleChoiceField(id, description, model, visibleRows, flags);

		layout.addField(field);
		installField(id, field);
		}

	/**
	 *	Sets the cell renderer of a choice or multiple choice field.
	 *	Other fields are left unchanged.
	 */
	public void setRendererForField(Object id, ListCellRenderer renderer)
		{
		// Unknown ids and other field types are ignored.
		FormField formField = getFormField(id);

		if (formField instanceof ChoiceField)
			{
			ChoiceField field = (ChoiceField)formField;

			if (field.comboControl != null)
				field.comboControl.setRenderer(renderer);
			}
		else if (formField instanceof MultipleChoiceField)
			{
			MultipleChoiceField field = (MultipleChoiceField)formField;

			if (field.control != null)
				field.control.setRenderer(renderer);
			}
		else if (formField instanceof MultipleChoiceFieldLabelAtLeft)
			{
			MultipleChoiceFieldLabelAtLeft field = (MultipleChoiceFieldLabelAtLeft)formField;

			if (field.control != null)
				field.control.setRenderer(renderer);
			}
		}

	public void addAssembleField(Object id, String description, AssembleListPopup popup)
		{ addAssembleField(id, description, popup, DEFAULT); }

	public void addAssembleField(Object id, String description, AssembleListPopup popup, int flags)
		{
		StandardFormField field;

		if ((flags & PLACE_LABEL_AT_LEFT_SIDE) != 0)
			field = new AssembleFieldLabelAtLeft(id, description, popup, flags);
		else
			field = new AssembleField(id, description, popup, flags);

		layout.addField(field);
		installField(id, field);
		}

	public void addBevelHeader(String text)
		{ addBevelHeader(null, text, DEFAULT); }

	public void addBevelHeader(String text, int flags)
		{ addBevelHeader(null, text, flags); }

	public void addBevelHeader(Object id, String text)
		{ addBevelHeader(id, text, DEFAULT); }

	/**
	 *	Adds a header framed by bevels. It is registered as a field only
	 *	when <code>id</code> is not null.
	 */
	public void addBevelHeader(Object id, String text, int flags)
		{
		// The header pane is added as a separator. With a null id it can't be looked up, changed
		// or disposed through the form.
		HeaderField field = new HeaderField(id, text, true, flags);

		layout.addSeparator(field.getPane());

		if (id != null)
			installField(id, field);
		}

	public void addHeader(Object id, String text)
		{ addHeader(id, text, DEFAULT); }

	/**
	 *	Adds a header. It is registered as a field only when
	 *	<code>id</code> is not null.
	 */
	public void addHeader(Object id, String text, int flags)
		{
		HeaderField field = new HeaderField(id, text, false, flags);

		layout.addSeparator(field.getPane());

		if (id != null)
			installField(id, field);
		}

	public void addHeader(String text)
		{ addHeader(null, text, DEFAULT); }

	public void addHeader(String text, int flags)
		{ addHeader(null, text, flags); }

	/**
	 *	Disposes all fields that support it.
	 */
	public void dispose()
		{
		// Only installed fields are disposed. Headers without an id and separators are left alone.
		Iterator fieldsIter = getFormFields().iterator();

		while (fieldsIter.hasNext())
			{
			Object field = fieldsIter.next();

			if (field instanceof Disposable)
				((Disposable)field).dispose();
			}
		}

	public void nextLine()
		{ layout.nextLine(); }

	/**
	 *	The label of the next field added will be shown as a hyperlink
	 *	using this listener.
	 */
	public void createLabelAsHyperlink(ActionListener hyperlinkListener)
		{ this.hyperlinkListener = hyperlinkListener; }

	public void setMaxDecimalDigits(Object id, int maxDecimalDigits, boolean padWithZeros)
		{
		// Throws IllegalArgumentException for an unknown id or a field that is not numeric.
		FormField field = (FormField)fieldsMap.get(id);

		if (field == null)
			throw new IllegalArgumentException("No field exists in this form with id " + id);

		if (!(field instanceof NumericField))
			throw new IllegalArgumentException("Can only set maximum decimal digits for a numeric field");

		torn.gui.NumericField numericControl = ((NumericField)field).numericControl;

		numericControl.setMaxDecimalDigits(maxDecimalDigits);
		numericControl.setPadWithZeros(padWithZeros);
		}

	public void setControlWidthPreferences(Object id, int minimumControlWidth, int preferredControlWidth,
		int maximumControlWidth)
		{
		FormField field = (FormField)fieldsMap.get(id);

		if (field == null)
			throw new IllegalArgumentException("No field exists in this form with id " + id);

		if (!(field instanceof StandardFormField))
			throw new IllegalArgumentException("Cannot set control width preferences in external field : " + id);

		StandardFormField standardField = (StandardFormField)field;

		// Widths are stored on the field itself. Revalidating the pane makes the layout pick them
		// up.
		standardField.minimumControlWidth = minimumControlWidth;
		standardField.preferredControlWidth = preferredControlWidth;
		standardField.maximumControlWidth = maximumControlWidth;
		layout.getPane().revalidate();
		}

	/**
	 * 	A header field
	 */
	private final class HeaderField extends StandardFormField
		{
		/**
		 *	A header
		 */
		final JLabel header;

		final boolean bevel;

		public HeaderField(Object id, String text, boolean bevel, int flags)
			{
			super(id, StandardForm.this, null, flags);
			this.bevel = bevel;
			header = new JLabel(text, JLabel.LEFT);
			header.setFont((Font)StandardForm.this.getProperty(HEADER_FONT));
			header.setForeground((Color)form.getProperty(HEADER_COLOR));
			}

		/**
		 * The bevel style lays out bevel, label and bevel horizontally. Otherwise the plain label
		 * is the pane.
		 */
		protected JComponent createPane()
			{
			if (bevel)
				{
				JPanel pane = new JPanel();

				pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
				pane.add(new Bevel(2, 1));
				pane.add(Box.createRigidArea(StandardForm.gap4));
				pane.add(header);
				pane.add(Box.createRigidArea(StandardForm.gap4));
				pane.add(new Bevel(2, 1));

				return pane;
				}
			else
				return header;
			}

		public Object getContentsImpl()
			{ return header.getText(); }

		/**
		 * Null contents show as an empty label. getContents then returns "" rather than null.
		 */
		public void setContentsImpl(Object contents)
			{ header.setText(contents == null ? "" : contents.toString()); }

		public boolean isEnabled()
			{ return true; }

		public void setEnabled(boolean enabled)
			{ header.setEnabled(enabled); }

		protected void setEditableImpl(boolean editable)
			{}

		public boolean isEditable()
			{ return true; }
		}

	/**
	 * 	A Yes/No field.
	 */
	private final class YesNoField extends BasicStandardFormField
		{
		final JCheckBox control;

		public YesNoField(Object id, String description, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, null, true);
			control = new JCheckBox();

			if (isFlagSet(NOT_EDITABLE))
				control.setEnabled(false);

			control.setForeground((Color)StandardForm.this.getProperty(isFlagSet(IMPORTANT) ? IMPORTANT_COLOR : STANDARD_COLOR));
			control.setFont((Font)StandardForm.this.getProperty(isFlagSet(IMPORTANT) ? IMPORTANT_FONT : STANDARD_FONT));
			control.addActionListener(this);
			setControl(control);
			installFocusHandler(null);
			}

		/**
		 * Always Boolean.TRUE or Boolean.FALSE, even with ALLOW_NULL.
		 */
		public Object getContentsImpl()
			{ return control.getModel().isSelected() ? Boolean.TRUE : Boolean.FALSE; }

		public void setContentsImpl(Object contents)
			{
			// Null reads as unchecked. Anything other than a Boolean goes to illegalContentType.
			if (contents == null || contents.equals(Boolean.FALSE))
				control.setSelected(false);
			else if (contents.equals(Boolean.TRUE))
				control.setSelected(true);
			else
				illegalContentType(contents);
			}

		/**
		 * A check box has no editable state, so editability is expressed through enabling.
		 */
		protected void setEditableImpl(boolean editable)
			{ control.setEnabled(editable); }

		public boolean isEditable()
			{ return control.isEnabled(); }
		}

	/**
	 * 	A text area field with label at left side.
	 */
	private final class TextAreaFieldLabelAtLeft extends BasicStandardFormField
		{
		final JTextArea control;

		public TextAreaFieldLabelAtLeft(Object id, String description, int rows, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, TEXT_AREA_CONTROL_PREFERRED_WIDTH, true);
			setIsScrolled(true);
			control = createTextAreaControl(true, flags);
			control.setRows(rows);

			// Wrapping is at word boundaries, not at any character.
			if (isFlagSet(LINE_WRAP))
				{
				control.setLineWrap(true);
				control.setWrapStyleWord(true);
				}

			// The field itself is the listener, so every edit of the area counts as a change.
			addPostDocumentChangeListener(control, this);
			setControl(control);
			installFocusHandler(null);
			}

		public Object getContentsImpl()
			{
			// TRIM is applied before the empty test. With TRIM and ALLOW_NULL, "  " becomes null.
			// Without TRIM, "  " is returned unchanged. Without ALLOW_NULL, empty text comes back
			// as "", never null.
			String text = isFlagSet(TRIM) ? control.getText().trim() : control.getText();

			return isFlagSet(ALLOW_NULL) && text.length() == 0 ? null : text;
			}

		public void setContentsImpl(Object contents)
			{ control.setText(contents == null ? "" : contents.toString()); }

		protected void setEditableImpl(boolean editable)
			{ control.setEditable(editable); }

		public boolean isEditable()
			{ return control.isEditable(); }}

	/**
	 * 	A text area field.
	 */
	private final class TextAreaField extends BoxStandardFormField
		{
		final JTextArea control;

		public TextAreaField(Object id, String description, int rows, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, TEXT_AREA_CONTROL_PREFERRED_WIDTH, true, true);
			setIsScrolled(true);
			control = createTextAreaControl(true, flags);
			control.setRows(rows);

			if (isFlagSet(LINE_WRAP))
				{
				control.setLineWrap(true);
				control.setWrapStyleWord(true);
				}

			addPostDocumentChangeListener(control, this);
			setControl(control);
			installFocusHandler(null);
			}

		public Object getContentsImpl()
			{
			String text = isFlagSet(TRIM) ? control.getText().trim() : control.getText();

			return isFlagSet(ALLOW_NULL) && text.length() == 0 ? null : text;
			}

		public void setContentsImpl(Object contents)
			{ control.setText(contents == null ? "" : contents.toString()); }

		protected void setEditableImpl(boolean editable)
			{ control.setEditable(editable); }

		public boolean isEditable()
			{ return control.isEditable(); }
		}

	/**
	 * 	A multiple choice field using a <code>MultipleChoiceList</code>.
	 */
	private final class MultipleChoiceField extends BoxStandardFormField
		{
		final MultipleChoiceList control;

		public MultipleChoiceField(Object id, String description, ListModel model, int visibleRows, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, null, true, false);
			this.control = new MultipleChoiceList(model, visibleRows, true);

			if (isFlagSet(NOT_EDITABLE))
				control.setEditable(false);

			control.addMultipleSelectionListener(this);
			setControl(control);
			installFocusHandler(null);
			}

		public Object getContentsImpl()
			{
			Collection c = control.getSelectedItems();

			// An empty selection becomes null only with ALLOW_NULL. Otherwise an empty collection
			// is returned.
			return isFlagSet(ALLOW_NULL) && c.isEmpty() ? null : c;
			}

		public void setContentsImpl(Object contents)
			{
			// Accepts null (clears the selection), an Object array or a Collection. Anything else
			// goes to illegalContentType.
			if (contents == null)
				control.deselectAll();
			else if (contents instanceof Object[])
				control.setSelectedItems((Object[])contents);
			else if (contents instanceof Collection)
				control.setSelectedItems((Collection)contents);
			else
				illegalContentType(contents);
			}

		protected void setEditableImpl(boolean editable)
			{ control.setEditable(editable); }

		public boolean isEditable()
			{ return control.isEditable(); }

		/**
		 * Swaps in the shared empty model so that the control no longer refers to the caller's
		 * model.
		 */
		public void dispose()
			{ control.setListModel(GUIUtils.emptyListModel); }
		}

	/**
	 * 	A multiple choice field with label at the left side. It
	 *	uses a <code>MultipleChoiceList</code>.
	 */
	private final class MultipleChoiceFieldLabelAtLeft extends BasicStandardFormField
		{
		final MultipleChoiceList control;

		public MultipleChoiceFieldLabelAtLeft(Object id, String description, ListModel model, int visibleRows, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, null, true);
			this.control = new MultipleChoiceList(model, visibleRows, true);

			if (isFlagSet(NOT_EDITABLE))
				control.setEditable(false);

			control.addMultipleSelectionListener(this);
			setControl(control);
			installFocusHandler(null);
			}

		public Object getContentsImpl()
			{
			Collection c = control.getSelectedItems();

			return isFlagSet(ALLOW_NULL) && c.isEmpty() ? null : c;
			}

		public void setContentsImpl(Object contents)
			{
			if (contents == null)
				control.deselectAll();
			else if (contents instanceof Object[])
				control.setSelectedItems((Object[])contents);
			else if (contents instanceof Collection)
				control.setSelectedItems((Collection)contents);
			else
				illegalContentType(contents);
			}

		protected void setEditableImpl(boolean editable)
			{ control.setEditable(editable); }

		public boolean isEditable()
			{ return control.isEditable(); }

		public void dispose()
			{ control.setListModel(GUIUtils.emptyListModel); }
		}

	/**
	 * 	An assemble field with label at the left side.
	 */
	private final class AssembleFieldLabelAtLeft extends BasicStandardFormField
		{
		final AssembleList jalControl;

		public AssembleFieldLabelAtLeft(Object id, String description, AssembleListPopup popup, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, null, true);
			this.jalControl = new AssembleList(4);
			jalControl.setPopup(popup);
			jalControl.addChangeListener(this);
			setControl(jalControl);
			installFocusHandler(null);
			}

		public Object getContentsImpl()
			{ 
			Collection contents = jalControl.getItems();

			return isFlagSet(ALLOW_NULL) && contents.isEmpty() ? null : contents;
			}

		public void setContentsImpl(Object contents)
			{
			if (contents == null)
				jalControl.removeAll();
			else if (contents instanceof Object[])
				jalControl.setItems((Object[])contents);
			else if (contents instanceof Collection)
				jalControl.setItems((Collection)contents);
			else
				illegalContentType(contents);
			}

		protected void setEditableImpl(boolean editable)
			{ jalControl.setEditable(editable); }

		public boolean isEditable()
			{ return jalControl.isEditable(); }
		}

	/**
	 * 	An assemble field.
	 */
	private final class AssembleField extends BoxStandardFormField
		{
		final AssembleList jalControl;

		public AssembleField(Object id, String description, AssembleListPopup popup, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, null, true, false);
			this.jalControl = new AssembleList(4);
			jalControl.setPopup(popup);
			jalControl.addChangeListener(this);
			setControl(jalControl);
			installFocusHandler(null);
			}

		public Object getContentsImpl()
			{ 
			Collection c = jalControl.getItems();

			return isFlagSet(ALLOW_NULL) && c.isEmpty() ? null : c;
			}

		public void setContentsImpl(Object contents)
			{
			if (contents == null)
				jalControl.removeAll();
			else if (contents instanceof Object[])
				jalControl.setItems((Object[])contents);
			else if (contents instanceof Collection)
				jalControl.setItems((Collection)contents);
			else
				illegalContentType(contents);
			}

		protected void setEditableImpl(boolean editable)
			{ jalControl.setEditable(editable); }

		public boolean isEditable()
			{ return jalControl.isEditable(); }
		}

	/**
	 * 	A tree choice field using a <code>JTreeComboBox</code>.
	 */
	private final class TreeChoiceField extends BasicStandardFormField
		{
		final JTree tree;
		JTreeComboBox comboControl;
		JTextField textControl;
		boolean enabled = true;
		boolean editable = true;

		public TreeChoiceField(Object id, String description, ItemSelectionModel selectionModel, TreeModel treeModel,
			Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, null, true);
			this.tree = new JTree(treeModel);

			comboControl = new JTreeComboBox(selectionModel, tree);
			comboControl.setFont(UIManager.getFont("TextField.font"));

			tree.setVisibleRowCount(12);
			comboControl.addActionListener(this);
			setControl(comboControl);

			textControl = new JTextField();
			textControl.setEditable(false);

			setOptional(optional);
			}

		public Object getContentsImpl()
			{ return comboControl.getSelectedItem(); }

		/**
		 * Reads the selection back because the combo box may not take the given item. The
		 * read-only text is refreshed only while the field is not editable.
		 */
		public void setContentsImpl(Object o)
			{
			comboControl.setSelectedItem(o);
			Object item = comboControl.getSelectedItem();

			if (!editable)
				textControl.setText(item != null ? item.toString() : "");
			}

		/**
		 * Editability is shown by swapping the displayed control, not by changing the combo box
		 * itself.
		 */
		public void setEditableImpl(boolean editable)
			{
			this.editable = editable;

			if (!this.editable)
				{
				Object item = comboControl.getSelectedItem();

				textControl.setText(item != null ? item.toString() : "");
				setControl(textControl);
				}
			else
				setControl(comboControl);
			}

		public boolean isEditable()
			{ return editable; }

		public void dispose()
			{ tree.setModel(DataModels.emptyTreeModel("ROOT")); }
		}

	/**
	 * 	A choice field showing the item selected in an <code>ItemSelectionModel</code>.
	 */
	private final class StubChoiceField extends BasicStandardFormField implements ChangeListener
		{
		final JTextField control;
		final ItemSelectionModel selectionModel;
		boolean enabled = true;
		boolean editable = true;

		public StubChoiceField(Object id, String description, ItemSelectionModel selectionModel, Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, TEXT_FIELD_CONTROL_PREFERRED_WIDTH, true);
			this.selectionModel = selectionModel;
			selectionModel.addChangeListener(this);

			// The text only mirrors the selection model, so the control is made read-only.
			control = createTextFieldControl(false, flags);

			setControl(control);
			setOptional(optional);
			// Initialises the text from the current selection. This also raises a data change for
			// this id before installField has registered the field.
			stateChanged(null);
			installFocusHandler(null);
			}

		/**
		 * The value lives in the selection model, not in the text field. Setting contents changes
		 * the model, and the model's change event then updates the text.
		 */
		public Object getContentsImpl()
			{ return selectionModel.getSelectedItem(); }

		public void setContentsImpl(Object o)
			{ selectionModel.setSelectedItem(o); }

		public void setEditableImpl(boolean editable)
			{
			if (optionalComponent != null)
				optionalComponent.setEnabled(editable);
			this.editable = editable;
			}

		public boolean isEditable()
			{ return editable; }

		/**
		 * Removes the listener so that a selection model outliving the form no longer refers to
		 * this field.
		 */
		public void dispose()
			{ selectionModel.removeChangeListener(this); }

		public void stateChanged(ChangeEvent evt)
			{
			Object item = selectionModel.getSelectedItem();

			control.setText(item == null ? "" : item.toString());
			fireStateChanged();
			}
		}

	/**
	 * 	A choice field using a combo box.
	 */
	private final class ChoiceField extends BasicStandardFormField
		{
		final JPanel pane = new JPanel(new BorderLayout());
		JComboBox comboControl;
		JTextField textControl;
		boolean enabled = true;
		boolean editable = true;

		public ChoiceField(Object id, String description, ComboBoxModel model, Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, TEXT_FIELD_CONTROL_PREFERRED_WIDTH, true);

			comboControl = createComboBox(model);
			comboControl.addActionListener(this);

			// With NOT_EDITABLE, the combo box holds the choice while a text field shows it.
			if (isFlagSet(NOT_EDITABLE))
				setEditableImpl(false);
			else
				setControl(comboControl);

			setOptional(optional);
			installFocusHandler(null);
			}

		public Object getContentsImpl()
			{ return comboControl.getModel().getSelectedItem(); }

		public void setContentsImpl(Object o)
			{
			comboControl.getModel().setSelectedItem(o);

			if (!editable)
				textControl.setText(o != null ? o.toString() : "");

			fireStateChanged();
			}

		/**
		 * Either control may be the one on screen, so both get the enabled state.
		 */
		public void setEnabled(boolean enabled)
			{
			super.setEnabled(enabled);

			if (comboControl != null)
				comboControl.setEnabled(enabled);

			if (textControl != null)
				textControl.setEnabled(enabled);

			this.enabled = enabled;
			}

		/**
		 * Switching to read-only creates the text field on first use, copies the current selection
		 * into it, and shows it in place of the combo box. Switching back shows the combo box
		 * again.
		 */
		protected void setEditableImpl(boolean editable)
			{
			this.editable = editable;

			if (!this.editable)
				{
				if (textControl == null)
					{
					textControl = createTextFieldControl(true, flags);
					textControl.setEditable(false);
					}

				Object item = comboControl.getSelectedItem();

				textControl.setText(item != null ? item.toString() : "");
				setControl(textControl);
				}
			else
				setControl(comboControl);
			}

		public boolean isEditable()
			{ return editable; }

		public void dispose()
			{ comboControl.setModel(GUIUtils.emptyComboBoxModel); }
		}

	/**
	 * 	A date field.
	 */
	private final class DateField extends BasicStandardFormField
		{
		final torn.gui.DateField dateControl;

		public DateField(Object id, String description, DateFormat dateFormat, Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, DATE_CONTROL_PREFERRED_WIDTH, false);
			dateControl = new torn.gui.DateField(dateFormat);
			dateControl.addChangeListener(this);
			setControl(dateControl);
			setOptional(optional);
			installFocusHandler(dateControl.getTextComponent());
			}

		public Object getContentsImpl()
			{ return dateControl.getValue(); }

		public void setContentsImpl(Object contents)
			{
			if (contents == null)
				dateControl.setValue(null);
			else if (contents instanceof Date)
				dateControl.setValue((Date)contents);
			else
				illegalContentType(contents);
			}

		protected void setEditableImpl(boolean editable)
			{ dateControl.setEditable(editable); }

		public boolean isEditable()
			{ return dateControl.isEditable(); }

		public boolean areContentsValid()
			{
			if (!dateControl.isInputValid())
				return false;

			if (!isFlagSet(ALLOW_NULL) && dateControl.getValue() == null)
				return false;

			return true;
			}

		public FieldValidator createGenericValidator()
			{ return genericDateFieldValidator(); }
		}

	/**
	 * 	A simple date field.
	 */
	private final class SimpleDateField extends BasicStandardFormField
		{
		final JTextField control;
		final DateFormat dateFormat;

		public SimpleDateField(Object id, String description, DateFormat dateFormat, Property preferredWidthProperty, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, preferredWidthProperty, false);
			control = createTextFieldControl(true, flags);
			this.dateFormat = dateFormat;
			addPostDocumentChangeListener(control, this);
			setControl(control);
			installFocusHandler(control);
			}

		/**
		 * The parse must consume the whole trimmed text. With a pattern such as dd.MM.yyyy,
		 * "01.02.2003x" stops at index 10 of 11, so null is returned.
		 */
		public Object getContentsImpl()
			{
			String date = control.getText().trim();
			ParsePosition pp = new ParsePosition(0);
			Date d = dateFormat.parse(date, pp);

			return d == null || pp.getIndex() != date.length() ? null : d;
			}

		public void setContentsImpl(Object contents)
			{
			if (contents == null)
				control.setText("");
			else if (contents instanceof Date)
				control.setText(dateFormat.format((Date)contents));
			else
				illegalContentType(contents);
			}

		protected void setEditableImpl(boolean editable)
			{ control.setEditable(editable); }

		public boolean isEditable()
			{ return control.isEditable(); }

		public boolean areContentsValid()
			{
			String date = control.getText().trim();

			// Empty text is valid only with ALLOW_NULL. Otherwise it is rejected before parsing.
			if (date.length() == 0)
				return isFlagSet(ALLOW_NULL);

			ParsePosition pp = new ParsePosition(0);
			Date d = dateFormat.parse(date, pp);

			return d != null && pp.getIndex() == date.length();
			}

		public FieldValidator createGenericValidator()
			{ return genericDateFieldValidator(); }
		}

	/**
	 * 	A timestamp field.
	 */
	private final class TimestampField extends BasicStandardFormField
		{
		final torn.gui.TimestampField control;

		public TimestampField(Object id, String description, DateFormat dateFormat, Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, TIMESTAMP_CONTROL_PREFERRED_WIDTH, false);
			control = new torn.gui.TimestampField(dateFormat, Calendar.getInstance(), torn.gui.TimestampField.UP_DOWN_BUTTONS);
			control.addChangeListener(this);
			setControl(control);
			setOptional(optional);
			installFocusHandler(null);
			}

		public Object getContentsImpl()
			{ return control.getValue(); }

		public void setContentsImpl(Object contents)
			{
			if (contents == null)
				control.setValue(null);
			else if (contents instanceof Date)
				control.setValue((Date)contents);
			else
				illegalContentType(contents);
			}

		protected void setEditableImpl(boolean editable)
			{ control.setEditable(editable); }

		public boolean isEditable()
			{ return control.isEditable(); }

		public boolean areContentsValid()
			{
			if (!control.isInputValid())
				return false;

			if (!isFlagSet(ALLOW_NULL) && control.getValue() == null)
				return false;

			return true;
			}

		/**
		 * Timestamp fields report errors with the date message.
		 */
		public FieldValidator createGenericValidator()
			{ return genericDateFieldValidator(); }
		}

	/**
	 * 	A time field.
	 */
	private final class TimeField extends BasicStandardFormField
		{
		final torn.gui.TimeField timeControl = new torn.gui.TimeField();

		public TimeField(Object id, String description, Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, TIME_CONTROL_PREFERRED_WIDTH, false);
			timeControl.addChangeListener(this);
			setControl(timeControl);
			setOptional(optional);
			installFocusHandler(timeControl.getTextComponent());
			}

		public Object getContentsImpl()
			{ return timeControl.getValue(); }

		public void setContentsImpl(Object contents)
			{
			if (contents == null)
				timeControl.setValue(null);
			else if (contents instanceof Date)
				timeControl.setValue((Date)contents);
			else
				illegalContentType(contents);
			}

		protected void setEditableImpl(boolean editable)
			{ timeControl.setEditable(editable); }

		public boolean isEditable()
			{ return timeControl.isEditable(); }

		/**
		 * Text that is no time is invalid.
		 */
		public boolean areContentsValid()
			{ return timeControl.isInputValid(); }

		public FieldValidator createGenericValidator()
			{ return genericTimeFieldValidator(); }
		}

	/**
	 * 	A numeric field.
	 */
	private final class NumericField extends BasicStandardFormField
		{
		final torn.gui.NumericField numericControl;

		public NumericField(Object id, String description, Class numericClass, NumberRange range, Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, NUMERIC_CONTROL_PREFERRED_WIDTH, false);

			if (isFlagSet(NOT_EDITABLE))
				{
				numericControl = new torn.gui.NumericField(numericClass, 0);
				numericControl.setEditable(false);
				}
			else
				{
				numericControl = new torn.gui.NumericField(numericClass, torn.gui.NumericField.ALLOW_EDIT
					| (isFlagSet(CALCULATOR) ? torn.gui.NumericField.CALCULATOR : torn.gui.NumericField.UP_DOWN_BUTTONS));
				}

			// equals on Boolean.TRUE treats a missing or null property as false.
			if (Boolean.TRUE.equals(StandardForm.this.getProperty(RIGHT_ALIGNED_NUMERIC_CONTROLS)))
				numericControl.setHorizontalAlignment(SwingConstants.RIGHT);
			
			// A null range keeps the control's own range. The shorter overloads pass
			// unlimitedRange instead of null.
			if (range != null)
				numericControl.setRange(range);

			numericControl.addChangeListener(this);
			// The control starts empty. Its change listener is already attached at this point.
			numericControl.setValue(null);

			// The decimal point is read once, when the field is built.
			char ch = ((Character)StandardForm.this.getProperty(DECIMAL_POINT_CHARACTER)).charValue();

			// The character must already be set in the map, since an absent property would make
			// the cast and unboxing fail.
			numericControl.setDecimalPointCharacter(ch);

			setControl(numericControl);
			setOptional(optional);
			installFocusHandler(numericControl.getTextComponent());
			}

		/**
		 * The cast means a non-Number value throws ClassCastException instead of going through
		 * illegalContentType.
		 */
		public void setContentsImpl(Object contents)
			{ numericControl.setValue((Number)contents); }

		public Object getContentsImpl()
			{ return numericControl.getValue(); }

		protected void setEditableImpl(boolean editable)
			{ numericControl.setEditable(editable); }

		public boolean isEditable()
			{ return numericControl.isEditable(); }

		/**
		 * Invalid text fails first. An empty value then fails unless ALLOW_NULL is set.
		 */
		public boolean areContentsValid()
			{
			if (!numericControl.isContentValid())
				return false;

			if (!isFlagSet(ALLOW_NULL) && numericControl.getValue(true) == null)
				return false;

			return true;
			}

		public FieldValidator createGenericValidator()
			{ return genericNumericFieldValidator(); }
		}

	/**
	 * 	A colour field.
	 */
	private final class ColorField extends BasicStandardFormField
		{
		final torn.gui.ColorField colorControl;

		public ColorField(Object id, String description, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, COLOR_CONTROL_PREFERRED_WIDTH, false);

			if (isFlagSet(NOT_EDITABLE))
				{
				// ALLOW_NULL is passed on, so the control itself knows whether it may be empty.
				colorControl = new torn.gui.ColorField(isFlagSet(ALLOW_NULL));
				colorControl.setEditable(false);
				}
			else
				colorControl = new torn.gui.ColorField(isFlagSet(ALLOW_NULL));

			colorControl.addChangeListener(this);
			// The control starts with no color.
			colorControl.setValue(null);

			setControl(colorControl);
			}

		public void setContentsImpl(Object contents)
			{ colorControl.setValue((Color)contents); }

		public Object getContentsImpl()
			{ return colorControl.getValue(); }

		protected void setEditableImpl(boolean editable)
			{ colorControl.setEditable(editable); }

		public boolean isEditable()
			{ return colorControl.isEditable(); }

		/**
		 * Only emptiness is checked, and only when ALLOW_NULL is not set.
		 */
		public boolean areContentsValid()
			{
			if (!isFlagSet(ALLOW_NULL) && colorControl.getValue() == null)
				return false;

			return true;
			}
		}

	/**
	 * 	A string field.
	 */
	private final class StringField extends BasicStandardFormField
		{
		final JTextField textControl;
		Object origValue;

		public StringField(Object id, String description, Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, TEXT_FIELD_CONTROL_PREFERRED_WIDTH, true);
			textControl = createTextFieldControl(true, flags);
			addPostDocumentChangeListener(textControl, this);
			setControl(textControl);
			setOptional(optional);
			installFocusHandler(textControl);
			}

		/**
		 * With NOT_EDITABLE and KEEP_ORIGINAL_VALUE, the object itself is kept, not its text. For
		 * example, setting Integer 42 displays "42", but getContents returns the Integer 42.
		 */
		public void setContentsImpl(Object contents)
			{
			textControl.setText(contents == null ? "" : contents.toString());

			if (isFlagSet(NOT_EDITABLE) && isFlagSet(KEEP_ORIGINAL_VALUE))
				origValue = contents;
			}

		public Object getContentsImpl()
			{
			if (isFlagSet(NOT_EDITABLE) && isFlagSet(KEEP_ORIGINAL_VALUE))
				return origValue;
			else
				{
				String t = textControl.getText();

				if (isFlagSet(TRIM))
					t = t.trim();

				// Empty text, after any trimming, is null only with ALLOW_NULL. Otherwise it is
				// "".
				if (t.length() == 0)
					return isFlagSet(ALLOW_NULL) ? null : "";
				else
					return t;
				}
			}

		protected void setEditableImpl(boolean editable)
			{ textControl.setEditable(editable); }

		public boolean isEditable()
			{ return textControl.isEditable(); }
		}

	private static class PromptComboBoxModel
		extends AbstractListModel
		implements ComboBoxModel, ListDataListener
		{
		final ListModel listModel;
		Object selectedItem;

		PromptComboBoxModel(ListModel listModel)
			{ this.listModel = listModel; }

		public int getSize()
			{ return listModel.getSize(); }

		public Object getElementAt(int index)
			{ return listModel.getElementAt(index); }

		public Object getSelectedItem()
			{ return selectedItem; }

		/**
		 * Only the string form of the item is kept, so getSelectedItem never returns the caller's
		 * original object. Index -1 to -1 is the Swing combo model convention for a selection
		 * change.
		 */
		public void setSelectedItem(Object item)
			{
			// the selection is kept as the string form of the item

			selectedItem = item == null ? null : item.toString();
			fireContentsChanged(this, -1, -1);
			}

		public void intervalAdded(ListDataEvent evt)
			{ fireIntervalAdded(this, evt.getIndex0(), evt.getIndex1()); }

		public void intervalRemoved(ListDataEvent evt)
			{ fireIntervalRemoved(this, evt.getIndex0(), evt.getIndex1()); }

		public void contentsChanged(ListDataEvent evt)
			{ fireContentsChanged(this, evt.getIndex0(), evt.getIndex1()); }

		public void addListDataListener(ListDataListener listener)
			{
			// The wrapper subscribes to the list model only while it has listeners of its own. It
			// subscribes on the first add and drops the subscription after the last remove, so the
			// list model holds no reference to an unused wrapper.
			if (listenerList.getListenerCount() == 0)
				listModel.addListDataListener(this);

			super.addListDataListener(listener);
			}

		public void removeListDataListener(ListDataListener listener)
			{
			super.removeListDataListener(listener);

			if (listenerList.getListenerCount() == 0)
				listModel.removeListDataListener(this);
			}
		}

	/**
	 * 	A prompted string field. This uses an editable <code>JComboBox</code> to
	 *	do the work.
	 */
	private final class PromptedStringField extends BasicStandardFormField
		{
		final JComboBox comboControl;
		final FormComboEditor editor;
		final ComboBoxModel prompt;
		Object origValue;

		public PromptedStringField(Object id, String description, ListModel prompt, Component optional, int flags)
			{
			super(id, StandardForm.this, flags, description, StandardForm.this.hyperlinkListener, TEXT_FIELD_CONTROL_PREFERRED_WIDTH, true);
			// Checked only when assertions are enabled. The prompt model wraps this list model and
			// would fail later on null.
			assert prompt != null;

			JTextField field = new JTextField();

			// The editor's text field is wrapped before the editor is built, so every keystroke in
			// the combo box reaches this field.
			addPostDocumentChangeListener(field, this);

			editor = new FormComboEditor(field);
			comboControl = createPromptComboBox(this.prompt = new PromptComboBoxModel(prompt));
			comboControl.setEditor(editor);
			setControl(comboControl);
			setOptional(optional);
			// The focus handler goes on the editor's text field, not on the combo box.
			installFocusHandler((JTextField)comboControl.getEditor().getEditorComponent());
			}

		public void setContentsImpl(Object contents)
			{
			// Null is stored as "". So with KEEP_ORIGINAL_VALUE this field hands back "" where a
			// string field would hand back null.
			if (contents == null)
				contents = "";

			// If the editor already shows this text, selecting it would cause no document edit. A
			// change notice is fired here so listeners still hear about the set.
			if (eq(editor.getText(), contents))
				fireStateChanged();
			else
				comboControl.getModel().setSelectedItem(contents);

			if (isFlagSet(NOT_EDITABLE) && isFlagSet(KEEP_ORIGINAL_VALUE))
				origValue = contents;
			}

		public Object getContentsImpl()
			{
			if (isFlagSet(NOT_EDITABLE) && isFlagSet(KEEP_ORIGINAL_VALUE))
				return origValue;
			else
				{
				String t = editor.getText();

				if (isFlagSet(TRIM))
					t = t.trim();

				if (t.length() == 0)
					return isFlagSet(ALLOW_NULL) ? null : "";
				else
					return t;
				}
			}

		protected void setEditableImpl(boolean editable)
			{ comboControl.setEditable(editable); }

		public boolean isEditable()
			{ return comboControl.isEditable(); }
		
		public void dispose()
			{ comboControl.setModel(GUIUtils.emptyComboBoxModel); }
		}

	/**
	 * 	A validator reporting the message with the given key from the
	 *	bundle when the contents of a field are not valid.
	 */
	private static class GenericValidator implements FieldValidator
		{
		final String errorId;

		public GenericValidator(String errorId)
			{ this.errorId = errorId; }

		public void validate(FormField field)
			throws FieldValidationException
			{
			// The bundle message for errorId is formatted with the field description as argument
			// {0}.
			if (!field.areContentsValid())
				throw new FieldValidationException(MessageFormat.format(bundle.getString(errorId), new Object[] { field.getDescription() }));
			}
		}

	/**
	 * 	A field type used for storing information in a <code>Form</code>
	 *	without showing it to the user.
	 */
	private static class DummyField extends AbstractFormField
		{
		private Object content = null;

		public Object getContentsImpl()
			{ return content; }

		public void setContentsImpl(Object o)
			{ content = o; }

		public boolean isEnabled()
			{ return true; }

		public boolean isEditable()
			{ return true; }
		}

	/**
	 * 	A property.
	 */
	public static final class Property extends torn.util.Enum
		{
		final Class propertyClass;

		private Property(String name, Class propertyClass)
			{
			super(name);
			this.propertyClass = propertyClass;
			}

		/**
		 * isInstance is false for null, so a null property value is always rejected with
		 * IllegalArgumentException.
		 */
		void checkValue(Object object)
			{
			if (!propertyClass.isInstance(object))
				throw new IllegalArgumentException("Value of property " + this + " must be instance of " + propertyClass.getName() + " class");
			}
		}
	}
