/*
 * Defines the dialog operations that GUI code reaches through one shared, replaceable style
 * object; the static instance starts as the JOptionPane-based default and setGlobalInstance swaps
 * it for every later caller.
 */
package torn.gui.customize;

import java.awt.Component;

public abstract class MessageDialogStyle
{
  /**
   * Public and non-final, so it can also be assigned directly; getGlobalInstance returns whatever
   * is here, null included.
   */
  public static MessageDialogStyle instance = new DefaultMessageDialogStyle();
  
  public abstract void showErrorMessage(Component owner, String message);
  public abstract void showInfoMessage(Component owner, String message);
  public abstract void showWarningMessage(Component owner, String message);
  
  public abstract int showConfirmDialog(Component owner, String message, String title,
                                         int optionType);

  public abstract Object showInputDialog(Component owner, String message, String title,
                                          Object[] selectedValues, Object initial);

  public static MessageDialogStyle getGlobalInstance()
  {
    return instance;
  }
  
  public static void setGlobalInstance(MessageDialogStyle instance)
  {
    MessageDialogStyle.instance = instance;
  }
}
