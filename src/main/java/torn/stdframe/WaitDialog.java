/*
 * Builds a dialog that shows a message above a single stop button. Pressing the button runs
 * whatever Runnable was last given to setStopAction, and the window's own close control does
 * nothing.
 */
package torn.stdframe;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Tells the user to wait, with a button that stops what is being waited for.
 */
public class WaitDialog extends JDialog {

    /**
     * Read only when the button is pressed, so an action set after construction still takes
     * effect; while it is null, pressing the button does nothing.
     */
    private Runnable stopAction;

    public WaitDialog(Frame owner, String title, boolean modal, String text, String stopButtonText) {
        super(owner, title, modal);
        setup(text, stopButtonText);
    }

    public WaitDialog(Dialog owner, String title, boolean modal, String text, String stopButtonText) {
        super(owner, title, modal);
        setup(text, stopButtonText);
    }

    private void setup(String text, String stopButtonText) {
        // With the close control disabled, the stop button is the only control the dialog itself
        // offers, and pressing it does not close the dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JButton stop = new JButton(stopButtonText);
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (stopAction != null)
                    stopAction.run();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(stop);
        JPanel pane = new JPanel(new BorderLayout(0, 8));
        pane.setBorder(new EmptyBorder(12, 12, 8, 12));
        pane.add(new JLabel(text), BorderLayout.CENTER);
        pane.add(buttons, BorderLayout.SOUTH);
        setContentPane(pane);
    }

    /** Run by the stop button. */
    public void setStopAction(Runnable stopAction) {
        this.stopAction = stopAction;
    }
}
