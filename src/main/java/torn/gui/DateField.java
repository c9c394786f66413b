/*
 * Combines a text field and a calendar button into one date editor whose value is a Date cut to
 * midnight, or null. Each edit of the text is parsed again through the DateFormat. A change of the
 * date fires a ChangeEvent to the listeners held in the inherited listenerList. setValue writes
 * formatted text and turns off parsing while it does so. The button opens a modal dialog around
 * one CalendarEditor that every DateField shares, and accepting a date there goes back through
 * setValue.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import torn.dynamic.MethodInvocation;
import torn.util.ResourceManager;

//===========================================================================

public class DateField extends JComponent {

    //-----------------------------------------------------------------------
    
    public interface Delegate {
        void invalidDateFormat(String dateString);
    }
    
    //-----------------------------------------------------------------------
    
    private final DateFormat dateFormat;
    /**
     * Private clone of the calendar given to the constructor, so the setTime calls in normalize
     * and getValue(Calendar) never change the caller's instance; the dialog also passes it to the
     * shared editor each time it opens.
     */
    private final Calendar calendar;
    
    //-----------------------------------------------------------------------
    
    private Delegate delegate = null;
    
    //-----------------------------------------------------------------------
    
    private Date date = null;
    /**
     * True after empty text, after a successful parse and after setValue; false only after a parse
     * failure, which also leaves date null.
     */
    private boolean valid = true;
    /**
     * Cached editable state; setEditable compares against it to skip calls that change nothing,
     * and setEnabled combines it with enabled to decide the calendar button.
     */
    private boolean editable = true;
    
    //-----------------------------------------------------------------------
    
    private JTextField dateField;
    private AuxiliaryButton jbCalendar;
    
    //-----------------------------------------------------------------------
    
    private static final KeyStroke ENTER = KeyStroke.getKeyStroke(
        KeyEvent.VK_ENTER, 0);

    /**
     * Enter and Escape with no modifier keys; the calendar dialog binds them to accept and cancel.
     */
    private static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(
        KeyEvent.VK_ESCAPE, 0);

    //-----------------------------------------------------------------------
    
    private boolean valueUpdateLocked = false;
    
    //-----------------------------------------------------------------------
    
    private static CalendarEditor __calendarEditor = null;
    
    //-----------------------------------------------------------------------
    
    public DateField() { 
        // DateFormat.getInstance() gives the default SHORT date-and-time format, and
        // Calendar.getInstance() uses the default time zone and locale.
        this(DateFormat.getInstance(), Calendar.getInstance());
    }

    //-----------------------------------------------------------------------

    public DateField(DateFormat format) {
        this(format, Calendar.getInstance());
    }
    
    //-----------------------------------------------------------------------

    public DateField(DateFormat dateFormat, Calendar calendar) {

        // Both arguments are required; the asserts check this only when assertions are enabled.
        assert dateFormat != null;
        assert calendar != null;
        
        this.dateFormat = dateFormat;
        this.calendar = (Calendar)calendar.clone();

        setupComponent();
    }
    
    //-----------------------------------------------------------------------
    
    private void setupComponent() {
        
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        // The text field is reachable by focus traversal only while it is both enabled and
        // editable, so Tab skips a disabled or read-only field.
        dateField = new JTextField(10){
            public boolean isFocusTraversable() {
                return isEnabled() && isEditable();
            }
        };
        
        jbCalendar = new AuxiliaryButton(dateField, 
            ResourceManager.getIcon("date-picker.gif")); 
        jbCalendar.setMargin(new Insets(0, 4, 0, 4));
        jbCalendar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCalendarDialog();
            }
        });
        
        // The button keeps its own minimum width but takes the text field's preferred height, so
        // the two line up in the horizontal BoxLayout.
        Dimension dim = new Dimension(jbCalendar.getMinimumSize().width, 
            dateField.getPreferredSize().height);
        
        jbCalendar.setMinimumSize(dim);
        jbCalendar.setPreferredSize(dim);
        
        // Unbounded maximum height lets the layout stretch the button vertically with the
        // component while its width stays fixed.
        dim = new Dimension(dim.width, Integer.MAX_VALUE);
        jbCalendar.setMaximumSize(dim);

        add(dateField);
        add(Box.createHorizontalStrut(2));
        add(jbCalendar);
        
        // Every insert, removal or attribute change parses the text again, which keeps date and
        // valid in step with what is shown.
        dateField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateValue();
            }
            public void removeUpdate(DocumentEvent e) {
                updateValue();
            }
            public void changedUpdate(DocumentEvent e) {
                updateValue();
            }
        });
    }
    
    //-----------------------------------------------------------------------
    
    private boolean eq(Object o1, Object o2) {
        // Null-safe equality: two nulls are equal; otherwise Date.equals compares the instants.
        return o1 == null ? o2 == null : o1.equals(o2);
    }
    
    //-----------------------------------------------------------------------
    
    private void updateValue() {

        // setValue sets this while it writes the text, so its own document events neither parse
        // nor fire.
        if (valueUpdateLocked) return;
        
        Date oldDate = date; // preserve the old date
        String string = dateField.getText().trim();
        
        // Blank text means no date and still counts as valid; other text is parsed and cut to
        // midnight. Example: typing unparsable text into an empty field leaves date null, so valid
        // turns false but no event fires.
        try { date = string.equals("") ? null : normalize(parse(string)); 
              valid = true; }
        catch (ParseException e) { date = null; valid = false; }
         
        // Listeners hear only about changes of the date value, never about a change of valid
        // alone.
        if (!eq(date, oldDate)) fireStateChanged();
    }
    
    //-----------------------------------------------------------------------
    
    private Date parse(String s) throws ParseException {
        
        ParsePosition pp = new ParsePosition(0);
        // A ParsePosition is used instead of parse(String) so the check below can reject text that
        // has unparsed characters left after a valid prefix.
        Date date = dateFormat.parse(s, pp);
        
        if (date != null && pp.getIndex() == s.length()) return date;
        else throw new ParseException(null, 0);
    }
    
    //-----------------------------------------------------------------------
    
    private Date normalize(Date date) {
        
        // Cuts the date to the start of its day in the calendar's time zone by zeroing
        // hour-of-day, minute, second and millisecond; for example 14:35:20.500 becomes
        // 00:00:00.000 on the same day.
        calendar.setTime(date);
        
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        return calendar.getTime();
    }
    
    //-----------------------------------------------------------------------
    
    public Date getValue() {
        return date;
    }
    
    //-----------------------------------------------------------------------
    
    public void getValue(Calendar cal) {
        
        // Copies only year, month and day of month into the caller's calendar and leaves its
        // time-of-day fields as they were; with no date the caller's calendar is not touched.
        if (date != null) {
            
            calendar.setTime(date);
            
            cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, 
                        calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
    
    //-----------------------------------------------------------------------

    public boolean isInputValid() {
        return valid;
    }
    
    //-----------------------------------------------------------------------
    
    public void setValue(Date date) {

        // Locks out updateValue so that the document events from setText do not parse the freshly
        // formatted text.
        valueUpdateLocked = true;
        
        if (date != null) { 
        
            this.date = normalize(date);
            this.valid = true;
            // The stored date is the normalized one and the text is its formatting, so date and
            // text agree without a parse.
            dateField.setText(dateFormat.format(this.date));
        }
        else {
            this.date = null;
            this.valid = true;
            dateField.setText("");
        }
        
        valueUpdateLocked = false;
        
        // Fires on every call, even when the new value equals the old one.
        fireStateChanged();
    }
    
    //-----------------------------------------------------------------------
    
    public void setEnabled(boolean enabled) {
        // Enabled state lives in the two children; isEnabled reads it back from the text field.
        // A read-only field keeps its calendar button disabled.
        dateField.setEnabled(enabled);	
        jbCalendar.setEnabled(enabled && editable);	
	}

	//-----------------------------------------------------------------------

	public void setEditable(boolean editable) {
			    
	    if (editable != this.editable) {
	        	        
	        dateField.setEditable(editable);
	        // Combines the new editable value with the text field's enabled state, the same rule
	        // setEnabled applies.
	        jbCalendar.setEnabled(editable && isEnabled());	        
	        this.editable = editable;
	        
	        revalidate();
	    }        
	}

	//-----------------------------------------------------------------------

	public boolean isEnabled() {
	    return dateField.isEnabled();
	}

	//-----------------------------------------------------------------------

	public boolean isEditable() {
	    return dateField.isEditable();
	}

	//-----------------------------------------------------------------------

	public void requestFocus() {
	    dateField.requestFocus();
	}
	
	//-----------------------------------------------------------------------
	
	private static CalendarEditor getCalendarEditor() {
	     
	    // Created on first use and kept in a static field, so all DateFields share one editor;
	    // each dialog sets it up again before showing it.
	    if (__calendarEditor == null) 
	         __calendarEditor = new CalendarEditor();
	            
	    return __calendarEditor;
	}
	
	//-----------------------------------------------------------------------
	
	private void showCalendarDialog() {
		
        final CalendarEditor editor =  getCalendarEditor();

	    // The shared editor is reset from this field's calendar and from its current date, or from
	    // today when the field is empty.
	    editor.setCalendar(calendar);
	    editor.setDate(date != null ? date : new Date());
	    
	    // The owner is the nearest enclosing Frame; a field outside any Frame gives a null owner.
	    Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, 
	        this);
	        
	    // Modal, so show() at the end blocks until OK, cancel, Escape, Enter or closing the window
	    // disposes the dialog.
	    final JDialog dialog = new JDialog(frame, "", true);
	    
	    dialog.setResizable(false);
	    
	    // Accepting reads the editor's date, stores it through setValue, which normalizes it and
	    // fires a change, then closes the dialog.
	    final Action okAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	            setValue(editor.getDate());
	            dialog.dispose();
	        }
	    };
	    
	    // Cancel only disposes the dialog through a MethodInvocation of dispose, so the field's
	    // value stays as it was.
	    Action cancelAction = new GenericAction("cancel", 
	        new MethodInvocation(dialog, "dispose"));
	    
	    // A date accepted inside the editor takes the same OK path; the date passed in is ignored
	    // and editor.getDate() is read instead.
	    editor.setDelegate(new CalendarEditor.Delegate() {
	        public void dateAccepted(Date date) {
	            okAction.actionPerformed(null);
	        }
	    });
	    
	    // Button labels come from the torn/text/dialogs resource bundle under the keys ok and
	    // cancel.
	    ResourceBundle rb = 
	        ResourceBundle.getBundle("torn/text/dialogs");
	        	    
        JButton okButton = GUIUtils.createButton(rb.getString("ok"));
        
        okButton.addActionListener(okAction);
        
        JButton cancelButton = GUIUtils.createButton(rb.getString("cancel"));
        
        cancelButton.addActionListener(cancelAction);
	    
        JPanel buttonPanel = GUIUtils.createButtonPanel(0, 0, 2);
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        dialog.getRootPane().setDefaultButton(okButton);
        
        JPanel contentPanel = new JPanel(new BorderLayout());
        
        contentPanel.add(editor, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        contentPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
        
        dialog.setContentPane(contentPanel);
        
        // Escape and Enter work wherever focus is inside the dialog, bound to cancel and OK
        // respectively.
        GUIUtils.addKeyBinding(dialog.getRootPane(), cancelAction, 
            ESCAPE, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        GUIUtils.addKeyBinding(dialog.getRootPane(), okAction, 
            ENTER, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            
        // Closing the window disposes it without setting a value, the same as cancel.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        dialog.pack();
        
        GUIUtils.centerOn(dialog, jbCalendar);
        
        dialog.show();
	}
	
	//-----------------------------------------------------------------------
	
	public JTextField getTextComponent() {
	    // Returns the inner text field itself; text set on it is parsed through the document
	    // listener just like typed input.
	    return dateField;
	}
	
	//-----------------------------------------------------------------------

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }
    
	//-----------------------------------------------------------------------

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

	//-----------------------------------------------------------------------
    
    protected void fireStateChanged() {

        // Walks the listener array from last to first in type/listener pairs and creates the
        // single ChangeEvent only when a ChangeListener is found.
        Object[] listeners = listenerList.getListenerList();
        
        ChangeEvent changeEvent = null;
        
        for (int i = listeners.length-2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                 if (changeEvent == null)
                      changeEvent = new ChangeEvent(this);
                 ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }
    
    //-----------------------------------------------------------------------    
    
    public void updateUI() {
        
        // The shared calendar editor sits in no component tree while no dialog is open, so a
        // look-and-feel change has to refresh it explicitly.
        super.updateUI();
        
        if (__calendarEditor != null) 
            SwingUtilities.updateComponentTreeUI(__calendarEditor);
    }
}
