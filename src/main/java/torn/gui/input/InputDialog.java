/*
 * Shows a modal dialog around one InputElement, with optional text lines above it and OK/Cancel
 * buttons below, and reports whether the user accepted. setup builds the layout and wires OK, the
 * Enter key and the default button to accept, and Cancel and Escape to cancel; both end by
 * disposing the dialog. accept first consults the optional InputValidator and stays open when it
 * refuses. The static getUserInput helpers build a dialog owned by the caller's window, block in
 * show until it closes, and return the element's value only when accepted. Button icons are static
 * and are read when each dialog is built.
 */
package torn.gui.input;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.TextUtils;

public class InputDialog extends JDialog
{
    private static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    private static final KeyStroke ENTER  = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    
    /**
     * The element supplies both the editing component placed in the dialog and the value that
     * getValue returns.
     */
    private final InputElement   input;
    private       InputValidator validator;
    /**
     * Starts false and is set true only by a successful accept, so closing the window any other
     * way reads as not accepted.
     */
    private       boolean        inputAccepted = false;
    

    /**
     * Vertical column holding the text block (once set), spacing and the input component; the
     * Enter and Escape bindings are attached to it.
     */
    private final JPanel pane = GUIUtils.createVerticalPanel();
    /**
     * Created by the first setText call and reused by later ones.
     */
    private       JPanel textPane = null;

    
    /**
     * Shared by all dialogs and read in setup, so setOkButtonIcon and setCancelButtonIcon affect
     * only dialogs constructed afterwards.
     */
    private static Icon okIcon = null;
    private static Icon cancelIcon = null;

    
    
    public InputDialog(Frame parent, String title)
    {
        this(parent, title, InputElements.createStringInput());
    }

    public InputDialog(Dialog parent, String title)
    {
        this(parent, title, InputElements.createStringInput());
    }

    public InputDialog(Dialog parent, String title, InputElement element)
    {
        // The true flag makes the dialog modal, which is what lets getUserInput read the outcome
        // right after show returns.
        super(parent, title, true);
        this.input = element;
        setup();
    }

    public InputDialog(Frame parent, String title, InputElement element)
    {
        super(parent, title, true);
        this.input   = element;
        setup();
    }
    
    

    
    private void setup()
    {
        ResourceBundle dialogs = ResourceBundle.getBundle("torn/text/dialogs");
        
        // The handler is named by a string, so it must stay in step with the name of the public
        // accept method; the same holds for cancel below.
        GenericAction accept = new GenericAction(
            dialogs.getString("ok"),
            new Property(Action.SMALL_ICON, okIcon),
            new MethodInvocation(this, "accept")            
        );

        GenericAction cancel = new GenericAction(
            dialogs.getString("cancel"),
            new Property(Action.SMALL_ICON, cancelIcon),
            new MethodInvocation(this, "cancel")            
        );

        
        JPanel buttonPanel = GUIUtils.createButtonPanel(0, 0, 2);
        JButton okButton     = GUIUtils.createButton(accept, true);
        JButton cancelButton = GUIUtils.createButton(cancel, true);
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        
        getRootPane().setDefaultButton(okButton);
        
        
        // The order of these adds matters: setText inserts its panel at index 0, above this strut
        // and the input component.
        pane.add(Box.createVerticalStrut(6));
        pane.add(input.getComponent());
        pane.add(Box.createVerticalStrut(10));
        
        JPanel cpane = new JPanel(new BorderLayout());
        cpane.add(pane, BorderLayout.CENTER);
        cpane.add(buttonPanel, BorderLayout.SOUTH);
        cpane.setBorder(new EmptyBorder(4, 4, 4, 4));
        
        setContentPane(cpane);
        
        // WHEN_IN_FOCUSED_WINDOW lets Enter and Escape fire from whichever component inside the
        // dialog has focus.
        GUIUtils.addKeyBinding(pane, accept, ENTER,  JComponent.WHEN_IN_FOCUSED_WINDOW);
        GUIUtils.addKeyBinding(pane, cancel, ESCAPE, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    

    
    /**
     * Keeps the dialog at least 220 pixels wide so pack never makes it too narrow; a natural width
     * of 150 becomes 220, while 300 stays 300.
     */
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        return new Dimension(Math.max(size.width, 220), size.height);
    }

    
    /**
     * Each call replaces the previous text: the first builds the panel and adds it at the top of
     * pane, later ones clear and refill that same panel, so repeated calls never stack several
     * text blocks.
     */
    public void setText(String text)
    {
        boolean textPaneExists = (textPane != null);
        
        if(!textPaneExists)
        {
            textPane = new JPanel(new GridLayout(0, 1, 0, 0))
                       {
                            // Capping the maximum at the preferred size keeps the vertical layout
                            // from stretching the label block.
                            public Dimension getMaximumSize()
                            {
                                return getPreferredSize();
                            }             
                       };
       }
        else
            textPane.removeAll();
            
        // Each newline starts a new row, so "Name:\nmax 8 chars" gives two labels in the
        // one-column grid.
        String[] lines = TextUtils.split(text, '\n');
        
        for(int i=0; i<lines.length; i++)
        {
            JLabel label = new JLabel(lines[i]);
            label.setForeground(Color.black);
            textPane.add(label);
        }
        
        if(!textPaneExists)
            pane.add(GUIUtils.centerHorizontally(textPane), 0);
    }

    
    
    public void setInputValidator(InputValidator validator)
    {
        this.validator = validator;
    }

    
    
    /**
     * When a validator is set and rejects the input, returns with the dialog still open for
     * correction; otherwise marks acceptance and disposes, which ends the modal show.
     */
    public void accept()
    {
        if(validator != null)
            if(!validator.validate(input)) return;
        
        inputAccepted = true;
        dispose();
    }
    
    
    
    /**
     * Clears acceptance even if it was set earlier, then closes the dialog.
     */
    public void cancel()
    {
        inputAccepted = false;
        dispose();
    }
    
    
    
    
    public Object getValue()
    {
        return input.getValue();
    }

    
    
    public void setValue(Object value)
    {
        input.setValue(value);
    }

    
    public boolean isAccepted()
    {
        return inputAccepted;
    }
    
    
    
    public InputElement getInputElement()
    {
        return input;
    }
    
    
    
    
    public static void setOkButtonIcon(Icon icon)
    {
        okIcon = icon;
    }
    
    
    
    public static void setCancelButtonIcon(Icon icon)
    {
        cancelIcon = icon;
    }
            
 
    
    public static String getUserInput(Component relativeComponent, String message)
    {
        return (String) getUserInput(relativeComponent, message, null, 
                                     InputElements.createStringInput(), null);
    }
    
    
    
    public static String getUserInput(Component relativeComponent, String message, String text)
    {
       return (String) getUserInput(relativeComponent, message, text, 
                                     InputElements.createStringInput(), null);
    }
    

    public static Object getUserInput(Component relativeComponent, String message, InputElement element)
    {
        return getUserInput(relativeComponent, message, null, element, null);
    }

    public static Object getUserInput(Component relativeComponent, String message, String text, InputElement element)
    {
        return getUserInput(relativeComponent, message, text, element, null);
    }
    

    public static Object getUserInput(Component relComp, String message, InputElement elem, InputValidator validator)
    {
        return getUserInput(relComp, message, null, elem, validator);
    }
    
    
    /**
     * Resolves the owner window, builds a modal dialog on it, applies the validator and text,
     * sizes and centres it, then blocks in show until accept or cancel disposes it.
     */
    public static Object getUserInput(Component relComp, String message, String text, InputElement elem, InputValidator validator)
    {
        // A component that is itself a window owns the dialog directly; otherwise its enclosing
        // window is used.
        Window parent = (relComp instanceof Window)    ?
                        (Window) relComp               :
                        SwingUtilities.windowForComponent(relComp);
                        
        // Casting null to Frame selects the Frame constructor, giving an ownerless dialog when the
        // owner is neither a Frame nor a Dialog.
        InputDialog dialog = (parent instanceof Frame) ? 
                             new InputDialog((Frame) parent, message, elem) :
                             (
                                (parent instanceof Dialog) ?
                                new InputDialog((Dialog) parent, message, elem) :
                                new InputDialog((Frame)  null,   message, elem)
                             );
        
        if(validator != null) dialog.setInputValidator(validator);
        if(text != null) dialog.setText(text);
        
        // pack comes after setText so the computed size includes the text lines.
        dialog.pack();
        
        GUIUtils.centerOn(dialog, relComp);
        dialog.show();
        
        // A cancelled or closed dialog returns null, so callers cannot tell it apart from an
        // accepted element whose value is itself null.
        if(!dialog.isAccepted()) return null;
        return elem.getValue();
    }
}
