package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import torn.dynamic.MethodInvocation;
import torn.util.NumberRange;
import torn.util.ResourceManager;

/**
 * GUI component for entering and viewing numeric values. Editable and uneditable
 * versions are available, as well as strict input checking, range checking,
 * autozero padding, and others.<br>
 * 
 * <p>
 * Supported number classes are <code>Integer</code>, <code>Long</code>,
 * <code>Double</code>, <code>BigDecimal</code> and <code>BigInteger</code>.
 * 
 * @see torn.util.ResourceManager#getIcon
 */
public class NumericField extends JComponent {
    /**
   * Allow editing of the field, prevent incorrect input.
   */
    public static final int ALLOW_EDIT = 1;

    /**
   * Add small editable spinner to the field's right side.
   */
    public static final int UP_DOWN_BUTTONS = 2;

    /**
   * Typed characters overwrite the existing ones instead of being inserted.
   * Removing characters is not possible in this mode.
   */
    public static final int OVERWRITE_EDIT = 4;

    /**
   * Turn on strict input validation. No input that would cause the <BR>
   * validated value to go out of the valid interval will ever be accepted. <BR>
   */
    public static final int STRICT_RANGE_CHECKING = 8;

    /**
   * Display a 'calculator' button. Pops up the CalculatorPane to enter the
   * value. Cannot be combined with <code>UP_DOWN_BUTTONS</code>.
   */
    public static final int CALCULATOR = 16;

    /**
   * key bound to the up action
   */
    private static final KeyStroke KEY_UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);

    /**
   * key bound to the down action
   */
    private static final KeyStroke KEY_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);

    /**
   * actual numeric type determines the subtype of Number used throughout
   * 
   */
    private NumericContext numericContext;

    private Number value;

    /**
   * number of digits after a decimal point shown, default is -1 , which 
   * means that no limit is imposed.
   */
    private int maxDecimalDigits = -1;

    private boolean padWithZeros = false;

    /**
   * used in tokenizing of input and formatting of numbers
   */
    private char decimalPointChar = '.';

    private final int flags;

    private Spinner spinner;

    private JButton calculatorButton;

    private static CalculatorPane __calculatorPane = null;

    private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

    private static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    private static final LayoutManager defaultLayout = new Layout();

    private JTextField textField;

    private NumericDocument document = new NumericDocument();

    private boolean enabled = true;

    private boolean editable = true;

    private Action upAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            textField.requestFocus();
            // With no value, the first step sets the default (zero) instead of stepping, provided
            // the default lies within range. Otherwise the press does nothing.
            if (value == null && numericContext.isWithinRange(numericContext.getDefault())) {
                value = numericContext.getDefault();
                document.updateContent();
                fireStateChanged();
                return;
            }
            if (value == null)
                return;
            // The context clamps the result to the range maximum.
            value = numericContext.increment(value);
            document.updateContent();
            fireStateChanged();
        }
    };

    private Action downAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            textField.requestFocus();
            if (value == null && numericContext.isWithinRange(numericContext.getDefault())) {
                value = numericContext.getDefault();
                document.updateContent();
                fireStateChanged();
                return;
            }
            if (value == null)
                return;
            // The context clamps the result to the range minimum.
            value = numericContext.decrement(value);
            document.updateContent();
            fireStateChanged();
        }
    };

    private static final BigDecimal ZERO = new BigDecimal(0);

    private static final BigDecimal ONE = new BigDecimal(1);

    /**
     * True only when every bit of f is set, so multi-bit masks work too.
     */
    private boolean isFlagSet(int f) {
        return (flags & f) == f;
    }

    /**
   * Create an editable field with up/down buttons. Initial value is set to 0.
   * For more options see the other constructor.
   * 
   * @param numClass
   *            the class of the number typed in, can be Double, BigDecimal, Integer, BigInteger or Long
   * @exception java.lang.IllegalArgumentException
   *            non supported class
   */
    public NumericField(Class numClass) {
        this(numClass, ALLOW_EDIT | UP_DOWN_BUTTONS);
    }

    /**
   * Create a field with the given flags. Spin buttons and the calculator
   * button cannot be used together. Changing the look and feel via the
   * method /updateUI/ will automatically reflect new setting
   * (i.e. two adjacent buttons for Metal, and a single spinner button-like
   * component, for other LAFs).
   * 
   * @param flags
   *            combine these values using '|' to get desired flag
   * @param numClass
   *            the class of the number typed in (can do Integer, BigInteger,
   *            Long, Double, or BigDecimal)
   * @exception java.lang.IllegalArgumentException
   *            not supported number type or conflicting flags
   * @see ResourceManager#getIcon
   */
    public NumericField(Class numClass, int flags) {
        this.flags = flags;
        // Both options would occupy the same slot to the right of the text field.
        if (isFlagSet(CALCULATOR) && isFlagSet(UP_DOWN_BUTTONS))
            throw new IllegalArgumentException();
        setLayout(defaultLayout);
        numericContext = createContext(numClass);
        if (numericContext == null)
            throw new IllegalArgumentException("Class " + numClass.getName() + " not supported");
        // The context must exist and the value must be set before updateContent, since formatting
        // goes through numericContext.
        value = numericContext.getDefault();
        document.updateContent();
        textField = new JTextField();
        textField.setDocument(document);
        add(textField);
        if (isFlagSet(UP_DOWN_BUTTONS)) {
            if ("Metal".equals(UIManager.getLookAndFeel().getID()))
                spinner = new MetalSpinner(textField, upAction, downAction);
             else
                spinner = new DefaultSpinner(textField, upAction, downAction);
            add(spinner);
        } else if (isFlagSet(CALCULATOR)) {
            calculatorButton = new AuxiliaryButton(textField, ResourceManager.getIcon("calculator.gif"));
            calculatorButton.setMargin(new Insets(0, 4, 0, 4));
            calculatorButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        showCalculator();
                    }
                });
            add(calculatorButton);
        }
        // The arrow keys step the value whenever focus is inside this component, whatever the
        // flags.
        GUIUtils.addKeyBinding(this, upAction, KEY_UP, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        GUIUtils.addKeyBinding(this, downAction, KEY_DOWN, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * One pane is created lazily and shared by all fields. showCalculator clears and reconfigures
     * it on each use.
     */
    private static CalculatorPane getCalculatorPane() {
        if (__calculatorPane == null)
            __calculatorPane = new CalculatorPane();
        return __calculatorPane;
    }

    private void showCalculator() {
        Frame f = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
        final CalculatorPane calculatorPane = getCalculatorPane();
        // Incomplete text ("" or "-") is read here as its parsed zero, not as null.
        Number value = getValue(false);
        calculatorPane.clear();
        // Unlimited (-1) is passed to the calculator as 12 digits.
        calculatorPane.setMaxDecimalDigits(maxDecimalDigits != -1 ? maxDecimalDigits : 12);
        calculatorPane.setDecimalPointCharacter(decimalPointChar);
        if (value != null) {
            calculatorPane.setDisplayedValue(numericContext.toBigDecimal(value));
        }
        // The dialog is modal, so show() at the end blocks until it is disposed.
        final JDialog dialog = new JDialog(f, "", true);
        dialog.setResizable(false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Action okAction = new ExtendedAction("ok") {
            public void actionPerformed(ActionEvent e) {
                BigDecimal value = calculatorPane.getDisplayedValue();
                // While the calculator shows no value, OK does nothing and the dialog stays open.
                if (value != null) {
                    // The converted value goes through setValue, which applies no range check.
                    setValue(numericContext.fromBigDecimal(value));
                    dialog.dispose();
                }
            }
        };
        Action cancelAction = new GenericAction("cancel", new MethodInvocation(dialog, "dispose", null));
        ResourceBundle rb = ResourceBundle.getBundle("torn/text/dialogs");
        JButton ok = GUIUtils.createButton(rb.getString("ok"));
        ok.addActionListener(okAction);
        JButton cancel = GUIUtils.createButton(rb.getString("cancel"));
        cancel.addActionListener(cancelAction);
        JPanel panel = GUIUtils.createButtonPanel(0, 0, 2);
        panel.add(ok);
        panel.add(cancel);
        panel.setBorder(new EmptyBorder(4, 0, 0, 0));
        dialog.getRootPane().setDefaultButton(ok);
        GUIUtils.addKeyBinding(dialog.getRootPane(), cancelAction, ESCAPE, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        GUIUtils.addKeyBinding(dialog.getRootPane(), okAction, ENTER, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        JPanel cp = new JPanel(new BorderLayout());
        cp.add(calculatorPane, BorderLayout.CENTER);
        cp.add(panel, BorderLayout.SOUTH);
        cp.setBorder(new EmptyBorder(6, 6, 6, 6));
        dialog.setContentPane(cp);
        dialog.pack();
        GUIUtils.centerOn(dialog, calculatorButton);
        dialog.show();
    }

    private NumericContext createContext(Class numClass) {
        if (numClass == Integer.class)
            return new IntegerContext();
        else if (numClass == BigDecimal.class)
            return new BigDecimalContext();
        else if (numClass == BigInteger.class)
            return new BigIntegerContext();
        else if (numClass == Double.class)
            return new DoubleContext();
        else if (numClass == Long.class)
            return new LongContext();
        else
            return null;
    }

    /**
   * Only the default layout is accepted.
   * 
   */
    public void setLayout(LayoutManager layoutManager) {
        // Layout casts its container to NumericField and keeps no state, so the single shared
        // instance is the only one accepted.
        if (layoutManager != defaultLayout)
            throw new IllegalArgumentException("Custom layouts not allowed");
         else
            super.setLayout(layoutManager);
    }

    /**
   * Lays out the text field and the optional button. Called by the layout
   * manager, do not call directly.
   * 
   */
    void layoutContainer() {
        Dimension d = getSize();
        // Buttons are laid out only while editable; a read-only field gives its whole width to the
        // text. The spinner is square, as wide as the field is tall.
        if (isFlagSet(UP_DOWN_BUTTONS) && editable) {
            int ww = d.height;
            textField.setBounds(0, 0, d.width - ww, d.height);
            spinner.setBounds(d.width - ww, 0, ww, d.height);
        } else if (isFlagSet(CALCULATOR) && editable) {
            // The calculator button gets only its minimum width.
            Dimension size = calculatorButton.getMinimumSize();
            textField.setBounds(0, 0, d.width - size.width, d.height);
            calculatorButton.setBounds(d.width - size.width, 0, size.width, d.height);
        } else
            textField.setBounds(0, 0, d.width, d.height);
    }

    /**
   * Checks if the component is editable.
   */
    public boolean isEditable() {
        return editable;
    }

    /**
   * Checks if the component is enabled.
   */
    public boolean isEnabled() {
        return enabled;
    }

    /**
   * Sets a flag turning on or turning off the edit capabilities of the component.
   */
    public void setEditable(boolean aFlag) {
        if (aFlag == editable)
            return;
        textField.setEditable(aFlag);
        editable = aFlag;
        if (isFlagSet(UP_DOWN_BUTTONS)) {
            spinner.setEnabled(aFlag);
            // Layout depends on the editable state, so the spinner's slot must be recomputed.
            revalidate();
        } else if (isFlagSet(CALCULATOR)) {
            calculatorButton.setEnabled(aFlag);
            revalidate();
        }
    }

    /**
   * Sets a flag turning on or turning off the enabled state for the component
   */
    public void setEnabled(boolean aFlag) {
        if (aFlag == enabled)
            return;
        textField.setEnabled(aFlag);
        enabled = aFlag;
        if (isFlagSet(UP_DOWN_BUTTONS))
            spinner.setEnabled(aFlag);
    }

    public void setRange(NumberRange range) {
        numericContext.setRange(range);
    }

    public void setIncrementAmount(Number incrementAmount) {
        numericContext.setIncrementAmount(incrementAmount);
    }

    /**
   * Obtains the current value of the NumericField class.
   * 
   * @return null when field contains no input
   */
    public final Number getValue() {
        return getValue(true);
    }

    /**
   * Obtains the current value in the text box of the NumericField class.<BR>
   * Input checking may/may not be turned on.
   * 
   * @param checkForIncompleteInput
   *            if true, indicates that null should be returned when the input
   *            is incomplete<br>
   *            (empty, or user typed just the '-' character)
   */
    public Number getValue(boolean checkForIncompleteInput) {
        if (checkForIncompleteInput && incompleteContent())
            return null; else
            return value;
    }

    /**
   * Returns the text currently shown in the field.
   * 
   */
    public String getTypedText() {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException ble) {
            throw new InternalError();
        }
    }

    /**
   * Returns false when the field contains just the '-' character.
   * 
   * @see #getTypedText
   */
    public boolean isContentValid() {
        try {
            // Unlike incompleteContent, empty text counts as valid here.
            return !((document.getLength() == 1) && document.getText(0, 1).equals("-"));
        } catch (BadLocationException ble) {
            throw new InternalError();
        }
    }

    /**
   * True when the field is empty or contains just the '-' character.
   * 
   */
    private boolean incompleteContent() {
        try {
            return (document.getLength() == 0) || ((document.getLength() == 1) && document.getText(0, 1).equals("-"));
        } catch (BadLocationException ble) {
            throw new InternalError();
        }
    }

    /**
   * requests focus for the text field
   * 
   * @see javax.swing.JTextField#requestFocus
   */
    public void requestFocus() {
        textField.requestFocus();
    }

    /**
   * Sets the value to that given as argument. Throws
   * <code>IllegalArgumentException</code> if a non-null value is not an
   * instance of the number class used by the field.
   * 
   * @param value
   *            the value to be set, must be of the same class that the field
   *            uses internally <BR> (see constructors)
   */
    public void setValue(Number value) {
        // Null clears the text. A non-null value must be an instance of the field's class, for
        // example an Integer for an Integer field. No range check is made, but decimal digits
        // beyond the limit are cut by updateContent.
        if (value == null) {
            this.value = value;
            document.updateContent();
            fireStateChanged();
        } else if (numericContext.getNumberClass().isInstance(value)) {
            this.value = value;
            document.updateContent();
            fireStateChanged();
        } else
            throw new IllegalArgumentException("Bad type of argument : " + value.getClass().getName() + ", should be instance of " + numericContext.getNumberClass().getName() + " class");
    }

    /**
   * Appends this many zeros to the decimal digits.
   */
    private String appendZeros(String string, int nOfZeros) {
        // Adds the decimal point when it is missing: "3" with 2 zeros gives "3.00". The capacity
        // reserves one slot for that point.
        StringBuffer sb = new StringBuffer(string.length() + nOfZeros + 1);
        sb.append(string);
        if (string.indexOf(decimalPointChar) == -1)
            sb.append(decimalPointChar);
        while (--nOfZeros >= 0)
            sb.append('0');
        return sb.toString();
    }

    /**
     * Counts the characters after the first decimal point: "3.140" gives 3, "42" gives 0.
     */
    private int countDecimalDigits(StringBuffer number) {
        int index = indexOf(number, decimalPointChar);
        if (index != -1)
            return number.length() - 1 - index;
         else
            return 0;
    }

    private int countDecimalDigits(String number) {
        int index = number.indexOf(decimalPointChar);
        if (index != -1)
            return number.length() - 1 - index;
         else
            return 0;
    }

    private static final int indexOf(StringBuffer sb, int ch) {
        int len = sb.length();
        for (int i = 0; i < len; ++i)
            if (sb.charAt(i) == ch)
                return i;
        return -1;
    }

    /**
   * Returns the text component that is used for input and rendering.
   */
    public JTextField getTextComponent() {
        return textField;
    }

    /**
   * Enable or disable padding of numbers with zeros. Padding occurs right to
   * the decimal point character. let's say that the max number of decimal
   * digits is 3, in that field then 1.2 changes to 1.200, 3.14 to 3.140, and
   * so on. Should be used in conjunction with setMaxDecimalDigits.
   * 
   * @see #setMaxDecimalDigits
   */
    public void setPadWithZeros(boolean aFlag) {
        padWithZeros = aFlag;
    }

    /**
   * Returns true if number of shown decimal digits should be equal to the specified
   * max number of decimal digits, by adding padding zeros. Default is false.
   * 
   * @see #setMaxDecimalDigits
   * @see #setPadWithZeros
   */
    public boolean getPadWithZeros() {
        return padWithZeros;
    }

    /**
   * Set max number of digits shown to the right of decimal point char, when
   * displaying the numeric value. Value of /-1/ means infinite number of digits,
   * and it is the default.
   * 
   * @see #setPadWithZeros
   */
    public void setMaxDecimalDigits(int max) {
        if (max < -1)
            throw new IllegalArgumentException();
        // The current text is not reformatted; the limit applies from the next value update or
        // edit.
        if (maxDecimalDigits != max)
            maxDecimalDigits = max;
    }

    /**
   * Return max number of shown decimal digits. Default is -1, which means
   * that no artificial restrictions are imposed.
   * 
   * @see #setPadWithZeros
   */
    public int getMaxDecimalDigits() {
        return maxDecimalDigits;
    }

    /**
   * Set the character that will be used as the decimal point character,
   * defaulted to dot ('.').
   */
    public void setDecimalPointCharacter(char decimalPointChar) {
        // Existing text keeps the old character until the next updateContent, while parsing
        // expects the new one.
        this.decimalPointChar = decimalPointChar;
    }

    /**
   * Returns the decimal point character.
   * 
   * @see #setDecimalPointCharacter
   */
    public char getDecimalPointCharacter() {
        return decimalPointChar;
    }

    /**
   * Sets the alignment of text component of this component.
   * 
   * @see javax.swing.JTextField#setHorizontalAlignment
   */
    public void setHorizontalAlignment(int alignmentConstant) {
        textField.setHorizontalAlignment(alignmentConstant);
    }

    /**
   * Gets the alignment of text in the text component of this component.
   * 
   * @see javax.swing.JTextField#getHorizontalAlignment
   */
    public int getHorizontalAlignment() {
        return textField.getHorizontalAlignment();
    }

    /**
   * Selects all the text in the text component.
   * 
   * @see javax.swing.text.JTextComponent#selectAll
   */
    public void selectAll() {
        textField.selectAll();
    }

    /**
   * adds a change listener used to monitor changes of the component's state
   * (typing).
   */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
   * removes a change listener previously installed to monitor changes
   */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
   * notifies change listeners that a change has occured
   */
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent evt = null;
        // The list holds class/listener pairs. Walking backwards notifies the most recently added
        // listener first, and one event object is shared by all of them.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (evt == null)
                    evt = new ChangeEvent(this);
                ((ChangeListener)listeners[i + 1]).stateChanged(evt);
            }
        }
    }

    /**
   * Replaces the spinner when the look and feel switches between Metal
   * and another one.
   * 
   */
    public void updateUI() {
        if (isFlagSet(UP_DOWN_BUTTONS)) {
            boolean isMetal = "Metal".equals(UIManager.getLookAndFeel().getID());
            // The spinner is rebuilt with the same actions only when its type no longer matches
            // the current look and feel.
            if (isMetal != spinner instanceof MetalSpinner) {
                remove(spinner);
                if (isMetal)
                    spinner = new MetalSpinner(textField, upAction, downAction); else
                    spinner = new DefaultSpinner(textField, upAction, downAction);
                add(spinner);
                revalidate();
            }
        }
    }

    /**
   * Validates the text and increments, decrements the result. Data type that
   * is used everywhere is Double.
   */
    final class DoubleContext extends NumericContext {
        /**
         * -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE is the smallest
         * positive one. This class is not static because it reads the enclosing field's decimal
         * point character.
         */
        double min = -Double.MAX_VALUE;

        double max = Double.MAX_VALUE;

        double increment = 1.0;

        public Class getNumberClass() {
            return Double.class;
        }

        public Number getDefault() {
            return new Double(0.0);
        }

        public void setRange(NumberRange range) {
            // A null bound resets to the full double range. Non-null bounds must be Double, or the
            // cast fails.
            min = (range.getMin() == null) ? -Double.MAX_VALUE : ((Double)range.getMin()).doubleValue();
            max = (range.getMax() == null) ? Double.MAX_VALUE : ((Double)range.getMax()).doubleValue();
            assert min <= max : "min > max";
        }

        public void setIncrementAmount(Number number) {
            increment = ((Double)number).doubleValue();
            assert increment > 0;
        }

        /**
         * More than one decimal point passes this check; parse then rejects the text. A lone "."
         * does not parse either, so the point cannot be the first character typed.
         */
        public boolean isCharAllowed(int index, char c) {
            if (c == '-')
                return min < 0 && index == 0;
             else
                return (c >= '0' && c <= '9') || (c == decimalPointChar);
        }

        public String format(Number number) {
            String value = BigDecimal.valueOf(number.doubleValue()).toPlainString();
            if (decimalPointChar != '.')
                value = value.replace('.', decimalPointChar);
            return value;
        }

        public Number parse(String text) {
            // An empty field, or a lone '-' when negatives are allowed, parses as zero so that
            // this intermediate text is accepted while typing. getValue() still reports it as
            // null.
            if ((min < 0 && text.equals("-")) || (text.equals("")))
                return new Double(0);
            try {
                if (decimalPointChar != '.')
                    text = text.replace(decimalPointChar, '.');
                return new Double(text);
            } catch (NumberFormatException nfe) {
                return null;
            }
        }

        public boolean isWithinRange(Number value) {
            double d = ((Double)value).doubleValue();
            return (d >= min && d <= max);
        }

        public Number increment(Number number) {
            double d = ((Double)number).doubleValue() + increment;
            if (d > max)
                d = max;
            return new Double(d);
        }

        public Number decrement(Number number) {
            double d = ((Double)number).doubleValue() - increment;
            if (d < min)
                d = min;
            return new Double(d);
        }

        public BigDecimal toBigDecimal(Number number) {
            // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long
            // expansion, not 0.1.
            return new BigDecimal(((Double)number).doubleValue());
        }

        public Number fromBigDecimal(BigDecimal value) {
            return new Double(value.doubleValue());
        }
    }

    /**
   * Validates the text and increments, decrements the result. Data type that 
   * is used everywhere is /java.math.BigDecimal/.
   */
    final class BigDecimalContext extends NumericContext {
        /**
         * A null bound means no limit on that side. setRange stores the range's bounds as they
         * are.
         */
        BigDecimal min = null;

        BigDecimal max = null;

        BigDecimal increment = ONE;

        public Class getNumberClass() {
            return BigDecimal.class;
        }

        public Number getDefault() {
            // BigDecimal is immutable, so sharing one ZERO instance is harmless.
            return ZERO;
        }

        public void setRange(NumberRange range) {
            min = (BigDecimal)(range.getMin());
            max = (BigDecimal)(range.getMax());
            assert min == null || max == null || min.compareTo(max) <= 0 : "min > max";
        }

        public void setIncrementAmount(Number incrementAmount) {
            increment = (BigDecimal)incrementAmount;
            assert (increment.compareTo(ZERO) > 0);
        }

        public boolean isCharAllowed(int index, char c) {
            if (c == '-')
                return (index == 0) && (min == null || min.compareTo(ZERO) < 0);
             else
                return (c >= '0' && c <= '9') || c == decimalPointChar;
        }

        public String format(Number number) {
            String value = number.toString();
            if (decimalPointChar != '.')
                value = value.replace('.', decimalPointChar);
            return value;
        }

        public Number parse(String text) {
            if (((min == null || min.compareTo(ZERO) < 0) && text.equals("-")) || (text.equals("")))
                return ZERO;
            try {
                if (decimalPointChar != '.')
                    text = text.replace(decimalPointChar, '.');
                return new BigDecimal(text);
            } catch (NumberFormatException nfe) {
                return null;
            }
        }

        public boolean isWithinRange(Number number) {
            BigDecimal b = (BigDecimal)number;
            return (min == null || b.compareTo(min) >= 0) && (max == null || b.compareTo(max) <= 0);
        }

        public Number increment(Number number) {
            BigDecimal b = ((BigDecimal)number).add(increment);
            if (max != null && b.compareTo(max) > 0)
                b = max;
            return b;
        }

        public Number decrement(Number number) {
            BigDecimal b = ((BigDecimal)number).subtract(increment);
            if (min != null && b.compareTo(min) < 0)
                b = min;
            return b;
        }

        public BigDecimal toBigDecimal(Number number) {
            return ((BigDecimal)number);
        }

        public Number fromBigDecimal(BigDecimal value) {
            return value;
        }
    }

    /**
   * Validates the text and increments, decrements the result. Data type that 
   * is used everywhere is Integer.
   */
    final static class IntegerContext extends NumericContext {
        /**
         * Static because integer text has no decimal point and needs none of the field's settings.
         */
        int min = Integer.MIN_VALUE;

        int max = Integer.MAX_VALUE;

        int increment = 1;

        public Class getNumberClass() {
            return Integer.class;
        }

        public Number getDefault() {
            return new Integer(0);
        }

        public void setRange(NumberRange range) {
            min = (range.getMin() == null) ? Integer.MIN_VALUE : ((Integer)range.getMin()).intValue();
            max = (range.getMax() == null) ? Integer.MAX_VALUE : ((Integer)range.getMax()).intValue();
            assert min <= max : "min > max";
        }

        public void setIncrementAmount(Number number) {
            increment = ((Integer)number).intValue();
            assert increment > 0;
        }

        public boolean isCharAllowed(int index, char c) {
            if (c == '-') {
                return min < 0 && index == 0;
            } else {
                return (c >= '0' && c <= '9');
            }
        }

        public Number parse(String text) {
            if ((min < 0 && text.equals("-")) || (text.equals("")))
                return new Integer(0);
            try {
                // parseInt throws for values beyond the int range, so a digit that would overflow
                // is refused.
                return new Integer(Integer.parseInt(text));
            } catch (NumberFormatException nfe) {
                return null;
            }
        }

        public boolean isWithinRange(Number value) {
            int i = ((Integer)value).intValue();
            return (i >= min && i <= max);
        }

        public Number increment(Number number) {
            long value = ((Integer)number).intValue();
            value += increment;
            if (value > max)
                value = max;
            return new Integer((int) value);
        }

        public Number decrement(Number number) {
            long value = ((Integer)number).intValue();
            value -= increment;
            if (value < min)
                value = min;
            return new Integer((int) value);
        }

        public String format(Number number) {
            return number.toString();
        }

        public BigDecimal toBigDecimal(Number number) {
            return BigDecimal.valueOf(((Integer)number).intValue());
        }

        public Number fromBigDecimal(BigDecimal value) {
            // BigDecimal.intValue drops any fraction and keeps only the low 32 bits of a larger
            // result.
            return new Integer(value.intValue());
        }
    }

    /**
   * Validates the text and increments, decrements the result. Data type that 
   * is used everywhere is Long.
   */
    final static class LongContext extends NumericContext {
        long min = Long.MIN_VALUE;

        long max = Long.MAX_VALUE;

        long increment = 1;

        public Class getNumberClass() {
            return Long.class;
        }

        public Number getDefault() {
            return new Long(0);
        }

        public void setRange(NumberRange range) {
            min = (range.getMin() == null) ? Long.MIN_VALUE : ((Long)range.getMin()).longValue();
            max = (range.getMax() == null) ? Long.MAX_VALUE : ((Long)range.getMax()).longValue();
            assert min <= max : "min > max";
        }

        public void setIncrementAmount(Number number) {
            increment = ((Long)number).longValue();
            assert increment > 0;
        }

        public boolean isCharAllowed(int index, char c) {
            if (c == '-') {
                return min < 0 && index == 0;
            } else {
                return (c >= '0' && c <= '9');
            }
        }

        public Number parse(String text) {
            if ((min < 0 && text.equals("-")) || (text.equals("")))
                return new Long(0);
            try {
                // parseLong throws for values beyond the long range, so a digit that would
                // overflow is refused.
                return new Long(Long.parseLong(text));
            } catch (NumberFormatException nfe) {
                return null;
            }
        }

        public boolean isWithinRange(Number value) {
            long l = ((Long)value).longValue();
            return (l >= min && l <= max);
        }

        public Number increment(Number number) {
            long value = ((Long)number).longValue();
            value += increment;
            if (value > max)
                value = max;
            return new Long(value);
        }

        public Number decrement(Number number) {
            long value = ((Long)number).longValue();
            value -= increment;
            if (value < min)
                value = min;
            return new Long(value);
        }

        public String format(Number number) {
            return number.toString();
        }

        public BigDecimal toBigDecimal(Number number) {
            return BigDecimal.valueOf(((Long)number).longValue());
        }

        public Number fromBigDecimal(BigDecimal value) {
            return new Long(value.longValue());
        }
    }

    /**
   * Validates the text and increments, decrements the result. Data type that 
   * is used everywhere is /java.math.BigInteger/.
   */
    final static class BigIntegerContext extends NumericContext {
        BigInteger min = null;

        BigInteger max = null;

        BigInteger increment = BigInteger.ONE;

        public Class getNumberClass() {
            return BigInteger.class;
        }

        public Number getDefault() {
            return BigInteger.ZERO;
        }

        public void setRange(NumberRange range) {
            min = (BigInteger)(range.getMin());
            max = (BigInteger)(range.getMax());
            assert min == null || max == null || min.compareTo(max) <= 0 : "min > max";
        }

        public void setIncrementAmount(Number increment) {
            this.increment = (BigInteger)increment;
            assert this.increment.compareTo(BigInteger.ZERO) > 0;
        }

        public boolean isCharAllowed(int index, char c) {
            if (c == '-')
                return (index == 0) && (min == null || min.compareTo(BigInteger.ZERO) < 0);
             else
                return (c >= '0' && c <= '9');
        }

        public Number parse(String text) {
            if (((min == null || min.compareTo(BigInteger.ZERO) < 0) && text.equals("-")) || (text.equals("")))
                return BigInteger.ZERO;
            try {
                return new BigInteger(text);
            } catch (NumberFormatException nfe) {
                return null;
            }
        }

        public boolean isWithinRange(Number number) {
            BigInteger b = (BigInteger)number;
            return (min == null || b.compareTo(min) >= 0) && (max == null || b.compareTo(max) <= 0);
        }

        public Number increment(Number number) {
            BigInteger b = ((BigInteger)number).add(increment);
            if (max != null && b.compareTo(max) > 0)
                b = max;
            return b;
        }

        public Number decrement(Number number) {
            BigInteger b = ((BigInteger)number).subtract(increment);
            if (min != null && b.compareTo(min) < 0)
                b = min;
            return b;
        }

        public String format(Number number) {
            return number.toString();
        }

        public BigDecimal toBigDecimal(Number number) {
            return new BigDecimal(((BigInteger)number));
        }

        public Number fromBigDecimal(BigDecimal value) {
            return value.toBigInteger();
        }
    }

    /**
   * Document that accepts only edits which leave a parseable number
   * (and, with strict range checking, a number within range) and keeps
   * the field's value in sync with the text.
   */
    final class NumericDocument extends PlainDocument {
        final StringBuffer buf = new StringBuffer();

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (!isFlagSet(ALLOW_EDIT))
                return;
            int n = str.length();
            // The index passed is the character's position in the resulting text, so a '-' is
            // accepted only when it lands at offset 0. One refused character drops the whole
            // string.
            for (int i = 0;i < n;i++)
                if (!numericContext.isCharAllowed(offs + i, str.charAt(i)))
                    return;
            int origLength = str.length();
            // The candidate text is what the document would hold after the edit. In overwrite mode
            // the new characters replace as many existing ones from offs: "123" with "9" typed at
            // offset 1 gives "193".
            if (isFlagSet(OVERWRITE_EDIT)) {
                buf.setLength(0);
                buf.append(getText(0, offs)).append(str);
                if (getLength() > offs + origLength)
                    buf.append(getText(offs + origLength, (getLength() - origLength - offs)));
            } else {
                buf.setLength(0);
                buf.append(getText(0, offs)).append(str).append(getText(offs, getLength() - offs));
            }
            // Excess decimal digits are cut from the end of the candidate text, and the same count
            // is cut from the end of the inserted string. With a limit of 2 and the text "1.23",
            // typing "4" at the end gives "1.234", an excess of 1. The inserted string becomes
            // empty and the text stays "1.23". An excess that does not lie within an inserted
            // string at the end of the text, such as "4" typed before the "2", refuses the edit.
            if (maxDecimalDigits != -1) {
                int d = countDecimalDigits(buf);
                if (d > maxDecimalDigits) {
                    int excess = d - maxDecimalDigits;
                    if (excess > origLength || buf.length() > offs + origLength)
                        return;
                    buf.setLength(buf.length() - excess);
                    origLength -= excess;
                    str = str.substring(0, origLength);
                }
            }
            // A null result means the candidate text does not parse. The whole insertion is then
            // dropped, not just the offending characters.
            Number value = numericContext.parse(buf.toString());
            if (value == null || (isFlagSet(STRICT_RANGE_CHECKING) && !numericContext.isWithinRange(value)))
                return;
            // In overwrite mode the replaced characters are deleted only here, after the new text
            // has passed parsing and range checks, so a refused edit leaves the document
            // untouched. super.remove is needed because this class's own remove always refuses
            // edits in overwrite mode. If the typed text runs past the end, everything from offs
            // to the end is removed.
            if (isFlagSet(OVERWRITE_EDIT)) {
                if (getLength() > offs + origLength)
                    super.remove(offs, origLength); else
                    super.remove(offs, getLength() - offs);
            }
            super.insertString(offs, str, a);
            // The value is taken from the full candidate text, not just from the inserted
            // characters.
            NumericField.this.value = value;
            fireStateChanged();
        }

        public void remove(int offs, int len) throws BadLocationException {
            // Deleting is refused in overwrite mode and in fields without ALLOW_EDIT. Deleting all
            // text yields "", which parses as zero, so the deletion is accepted: value becomes 0
            // while getValue() returns null.
            if (!isFlagSet(ALLOW_EDIT) || isFlagSet(OVERWRITE_EDIT))
                return;
            buf.setLength(0);
            buf.append(getText(0, offs)).append(getText(offs + len, getLength() - (offs + len)));
            Number value = numericContext.parse(buf.toString());
            if (value == null || (isFlagSet(STRICT_RANGE_CHECKING) && !numericContext.isWithinRange(value)))
                return;
            super.remove(offs, len);
            NumericField.this.value = value;
            fireStateChanged();
        }

        /**
     * updates content of the text field so that it corresponds to the
     * internal representation given by the value of 'value' field
     */
        public void updateContent() {
            try {
                // super.remove and super.insertString bypass the ALLOW_EDIT and validation checks
                // in the overrides, so a non-editable field can still display values.
                if (getLength() > 0)
                    super.remove(0, getLength());
                if (value != null) {
                    String s = numericContext.format(value);
                    if (maxDecimalDigits != -1) {
                        int d = countDecimalDigits(s);
                        if (d > maxDecimalDigits) {
                            s = s.substring(0, s.length() - (d - maxDecimalDigits));
                            // The value is parsed again from the shortened text so that it matches
                            // what is shown. Digits are dropped, not rounded: with a limit of 2,
                            // 3.14159 is shown and stored as 3.14. This assigns the enclosing
                            // field's value.
                            value = numericContext.parse(s);
                        } else if (padWithZeros && d < maxDecimalDigits)
                            s = appendZeros(s, maxDecimalDigits - d);
                    }
                    super.insertString(0, s, null);
                }
                // This notifies listeners even when the caller fires its own event afterwards.
                // setValue and the spin actions therefore deliver two change events per call.
                fireStateChanged();
            } catch (BadLocationException ble) {
                throw new InternalError();
            }
        }
    }

    /**
   * Type-specific strategy for parsing, formatting, range checking and
   * stepping of the field's value.
   */
    abstract static class NumericContext {
        public abstract Class getNumberClass();

        public abstract Number getDefault();

        public abstract void setRange(NumberRange range);

        public abstract void setIncrementAmount(Number number);

        /**
         * index is the character's position in the text that would result from the edit.
         */
        public abstract boolean isCharAllowed(int index, char c);

        public abstract Number parse(String text);

        public abstract String format(Number number);

        public abstract boolean isWithinRange(Number number);

        public abstract Number increment(Number number);

        public abstract Number decrement(Number number);

        public abstract BigDecimal toBigDecimal(Number number);

        public abstract Number fromBigDecimal(BigDecimal value);
    }

    /**
   * Lays out the text field, sized by its preferred height, with the
   * optional spinner or calculator button placed to its right.
   * 
   */
    final static class Layout implements LayoutManager2 {
        public void addLayoutComponent(Component comp, Object constraints) {
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension minimumLayoutSize(Container c) {
            Dimension min = ((NumericField)c).textField.getPreferredSize();
            // The width is 20 plus the height, which leaves room for a square spinner beside a
            // short text area.
            return new Dimension(20 + min.height, min.height);
        }

        public Dimension preferredLayoutSize(Container container) {
            Dimension dim = ((NumericField)container).textField.getPreferredSize();
            // A text field preferring 100×22 gives 20 + 100 + 22 = 142 by 22.
            return new Dimension(20 + dim.width + dim.height, dim.height);
        }

        public Dimension maximumLayoutSize(Container c) {
            Dimension min = ((NumericField)c).textField.getPreferredSize();
            // The width may grow without limit, but the height stays at the text field's preferred
            // height.
            return new Dimension(Integer.MAX_VALUE, min.height);
        }

        public void layoutContainer(Container container) {
            ((NumericField)container).layoutContainer();
        }

        public void invalidateLayout(Container container) {
        }

        public float getLayoutAlignmentX(Container container) {
            return 0.5f;
        }

        public float getLayoutAlignmentY(Container container) {
            return 0.5f;
        }
    }
}
