/*
 * Drives InputDialog.getUserInput through its keyboard and button paths. The call is started with
 * invokeLater and its result is picked up later, once the dialog has closed. result and returned
 * are written on the event thread and read by the test thread, so both are volatile. ask opens an
 * owner frame, starts the dialog, waits for it through Gui.dialog and clicks the text field so
 * that typing lands there.
 */
package torn.gui.input;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import torn.gui.Gui;

public class InputDialogTest {

    private volatile Object result;
    private volatile boolean returned;

    private JDialog ask(final String text, final InputValidator validator) {
        // Cleared before each dialog so awaitReturn cannot see the previous dialog's completion.
        returned = false;
        final JFrame owner = Gui.show(new JLabel("owner"));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                result = InputDialog.getUserInput(owner, "Name", text, InputElements.createStringInput(), validator);
                returned = true;
            }
        });
        JDialog dialog = Gui.dialog();
        // The click gives the text field focus; Gui.type and Gui.key send input to the focused
        // component.
        Gui.click(Gui.find(dialog, JTextField.class));
        return dialog;
    }

    private void awaitReturn() throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, before asserting that the call
        // returned.
        for (int i = 0; i < 100 && !returned; i++)
            Thread.sleep(50);
        assertTrue(returned);
    }

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void okOrEnterReturnTheTypedText() throws Exception {
        JDialog dialog = ask("Your name:", null);
        assertEquals("Name", dialog.getTitle());
        assertEquals("Your name:", Gui.find(dialog, JLabel.class).getText());
        Gui.type("bob");
        Gui.key(KeyEvent.VK_ENTER);
        awaitReturn();
        assertEquals("bob", result);

        // A null prompt still opens a dialog; this time it is confirmed with the OK button instead
        // of Enter.
        ask(null, null);
        Gui.type("ann");
        Gui.click(Gui.button(Gui.dialog(), "OK"));
        awaitReturn();
        assertEquals("ann", result);
    }

    @Test
    public void cancelOrEscapeReturnNull() throws Exception {
        ask(null, null);
        Gui.type("x");
        // Escape returns null even though text was typed.
        Gui.key(KeyEvent.VK_ESCAPE);
        awaitReturn();
        assertNull(result);

        JDialog dialog = ask(null, null);
        Gui.click(Gui.button(dialog, "Cancel"));
        awaitReturn();
        assertNull(result);
    }

    @Test
    public void aRefusingValidatorKeepsTheDialogOpen() throws Exception {
        JDialog dialog = ask(null, new InputValidator() {
            public boolean validate(InputElement element) {
                // Accepts only input longer than two characters, so "ab" keeps the dialog open and
                // "abc" closes it.
                return ((String) element.getValue()).length() > 2;
            }
        });
        Gui.type("ab");
        Gui.key(KeyEvent.VK_ENTER);
        assertTrue(dialog.isShowing());
        Gui.type("c");
        Gui.key(KeyEvent.VK_ENTER);
        awaitReturn();
        assertEquals("abc", result);
    }
}
