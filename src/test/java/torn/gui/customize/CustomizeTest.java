/*
 * Checks the global MessageDialogStyle dialogs and UIPreferences. open starts a dialog call on the
 * event dispatch thread without waiting, since that call returns only after the dialog closes,
 * then picks up the dialog through Gui. close clicks a button and polls until the call has stored
 * its return value in result. The preferences test checks stored resources and that a style
 * registered by class name is built only on first request, then reused.
 */
package torn.gui.customize;

import static org.junit.Assert.*;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import torn.gui.ComponentStyle;
import torn.gui.Gui;

public class CustomizeTest {

    /**
     * Counts its instances so the test can tell when UIPreferences builds one from the class name.
     */
    public static class Style implements ComponentStyle {
        static int created;

        public Style() {
            created++;
        }
    }

    /**
     * Written on the event dispatch thread and read by the test thread; the text pending means the
     * dialog call has not returned yet.
     */
    private volatile Object result;

    private JDialog open(final java.util.concurrent.Callable<Object> show) {
        result = "pending";
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    result = show.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return Gui.dialog();
    }

    private void close(JDialog dialog, String button) throws InterruptedException {
        Gui.click(Gui.button(dialog, button));
        // Waits up to 100 rounds of 50 ms, five seconds, for the call to return; on timeout,
        // result stays pending and the next assertion fails.
        for (int i = 0; i < 100 && "pending".equals(result); i++)
            Thread.sleep(50);
    }

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void dialogsUseTheBundlesTexts() throws Exception {
        final MessageDialogStyle style = MessageDialogStyle.getGlobalInstance();
        // Each pair is the dialog kind and the title the test expects it to show.
        String[][] messages = {{"error", "Error"}, {"info", "Information"}, {"warning", "Warning"}};
        for (final String[] m : messages) {
            JDialog dialog = open(() -> {
                if (m[0].equals("error"))
                    style.showErrorMessage(null, "message");
                else if (m[0].equals("info"))
                    style.showInfoMessage(null, "message");
                else
                    style.showWarningMessage(null, "message");
                return null;
            });
            assertEquals(m[1], dialog.getTitle());
            close(dialog, "OK");
            assertNull(result);
        }
        JDialog confirm = open(() -> style.showConfirmDialog(null, "Sure?", "Confirm", JOptionPane.YES_NO_CANCEL_OPTION));
        assertNotNull(Gui.button(confirm, "Yes"));
        assertNotNull(Gui.button(confirm, "Cancel"));
        close(confirm, "No");
        // No yields 1, the value of JOptionPane.NO_OPTION.
        assertEquals(1, result);

        // The input dialog starts with start in its text field, and OK returns that text
        // unchanged.
        JDialog input = open(() -> style.showInputDialog(null, "Value?", "Input", null, "start"));
        assertEquals("start", Gui.find(input, JTextField.class).getText());
        close(input, "OK");
        assertEquals("start", result);
    }

    @Test
    public void preferencesStoreResourcesAndCreateStylesLazily() {
        UIPreferences prefs = new UIPreferences();
        Icon icon = new ImageIcon();
        prefs.setText("title", "Hello");
        prefs.setColor("back", Color.RED);
        prefs.setIcon("logo", icon);
        assertEquals("Hello", prefs.getText("title"));
        assertEquals(Color.RED, prefs.getColor("back"));
        assertSame(icon, prefs.getIcon("logo"));
        // An unset key yields null.
        assertNull(prefs.getText("missing"));

        // created is static, so it is reset before counting.
        Style.created = 0;
        prefs.setLazyComponentStyle("button", Style.class.getName());
        // Registering by name builds nothing yet; the first lookup builds one instance, and the
        // second returns that same one.
        assertEquals(0, Style.created);
        ComponentStyle first = prefs.getComponentStyle("button");
        assertTrue(first instanceof Style);
        assertSame(first, prefs.getComponentStyle("button"));
        assertEquals(1, Style.created);
    }
}
