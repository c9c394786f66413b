/*
 * Shows dialogs through Swing's JOptionPane, taking each title and button label from the
 * "torn/text/dialogs" resource bundle; the three message methods differ only in the title key and
 * the icon type.
 */
package torn.gui.customize;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class DefaultMessageDialogStyle extends MessageDialogStyle
{
  public void showErrorMessage(Component owner, String message)
  {
    // The bundle is looked up on every call; a missing key makes getString throw
    // MissingResourceException before any dialog opens.
    String title 
      = ResourceBundle.getBundle("torn/text/dialogs").getString("error");
    JOptionPane.showMessageDialog(owner, message, title,
                                   JOptionPane.ERROR_MESSAGE);
  } 
  
  public void showInfoMessage(Component owner, String message)
  {
    String title
      = ResourceBundle.getBundle("torn/text/dialogs").getString("information");
    JOptionPane.showMessageDialog(owner, message, title,
                                   JOptionPane.INFORMATION_MESSAGE);
  } 
  
  public void showWarningMessage(Component owner, String message)
  {
    String title 
      = ResourceBundle.getBundle("torn/text/dialogs").getString("warning");
    JOptionPane.showMessageDialog(owner, message, title,
                                   JOptionPane.WARNING_MESSAGE);
  } 
  
  public int showConfirmDialog(Component owner, String message, String title, 
                                int optionType)
  {
    // Custom labels replace JOptionPane's own buttons, so the returned index follows this array: 0
    // yes, 1 no, 2 cancel, and closing the window gives CLOSED_OPTION (-1).
    ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");
    Object[] options;
    switch(optionType)
    {
      case JOptionPane.YES_NO_OPTION:
        options = new Object [] {bundle.getString("yes"), bundle.getString("no")};
        break;
      
      case JOptionPane.YES_NO_CANCEL_OPTION:
        options = new Object [] {bundle.getString("yes"), bundle.getString("no"), 
                                    bundle.getString("cancel")};
        break;
      
      default:
        // Only the two yes/no option types are accepted; OK_CANCEL_OPTION or DEFAULT_OPTION throw
        // here instead of showing a dialog.
        throw new IllegalArgumentException("Illegal option type");
    }
    
    return JOptionPane.showOptionDialog(owner, message, title, optionType,
                                         JOptionPane.QUESTION_MESSAGE,
                                         null, options, options[0]);
  } 
  
  public Object showInputDialog(Component owner, String message, String title, 
                                  Object[] selectedValues, Object initial)
  {
    // A non-null selectedValues array gives a choice box, null gives a free text field; cancelling
    // returns null.
    return JOptionPane.showInputDialog(owner, message, title, 
                                        JOptionPane.QUESTION_MESSAGE, null,
                                        selectedValues, initial);
  } 
}
