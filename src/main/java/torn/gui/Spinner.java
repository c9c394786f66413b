/*
 * Base panel for a pair of spinner buttons: transparent, with one AutoRepeater that subclasses
 * install on each button. The repeater gives each installed button its own Swing Timer; pressing
 * an enabled button starts it and releasing stops it.
 */
package torn.gui;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

import torn.delegate.Getter;

/**
 * The up and down buttons of a NumericField.
 */
abstract class Spinner extends JPanel {

    protected final AutoRepeater autoRepeater = new AutoRepeater();

    protected Spinner(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }

    /**
     * While a button is held down, repeats the action that its Getter returns, for as long as it
     * returns one.
     */
    static final class AutoRepeater {

        /**
         * The first repeat comes 400 ms after the press, then one every 60 ms: a hold of about one
         * second gives repeats at roughly 400, 460, … 940 ms, ten in all.
         */
        static final int INITIAL_DELAY = 400;
        static final int REPEAT_DELAY = 60;

        void install(final JButton button, final Getter actionSource) {
            final Timer timer = new Timer(REPEAT_DELAY, null);
            timer.setInitialDelay(INITIAL_DELAY);
            timer.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The Getter is asked on every tick; a null answer stops the timer before the
                    // mouse is released.
                    Action action = (Action) actionSource.get();
                    if (action == null)
                        timer.stop();
                    else
                        action.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, null));
                }
            });
            button.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // restart rather than start, so each new press waits the full initial delay
                    // again.
                    if (button.isEnabled())
                        timer.restart();
                }

                public void mouseReleased(MouseEvent e) {
                    timer.stop();
                }
            });
        }
    }
}
