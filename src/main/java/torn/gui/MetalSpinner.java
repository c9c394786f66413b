/*
 * Lays out an up and a down arrow button in one row; each fires its Action once on a click and
 * repeatedly, through the inherited AutoRepeater, while held.
 */
package torn.gui;

import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

import torn.delegate.Getter;

/**
 * The spinner of the Metal look and feel: two arrow buttons side by side.
 */
final class MetalSpinner extends Spinner {

    private final JButton upButton = new BasicArrowButton(SwingConstants.NORTH);
    private final JButton downButton = new BasicArrowButton(SwingConstants.SOUTH);

    public MetalSpinner(JComponent component, Action upAction, Action downAction) {
        super(new GridLayout(1, 2));
        setup(upButton, upAction);
        setup(downButton, downAction);
    }

    private void setup(final JButton button, final Action action) {
        // Not focusable, so clicking a button leaves the focus where it was.
        button.setFocusable(false);
        button.addActionListener(action);
        add(button);
        autoRepeater.install(button, new Getter() {
            public Object get() {
                // Repeats go on only while the button's model reports it pressed; a null answer
                // makes the repeater stop its timer.
                return button.getModel().isPressed() ? action : null;
            }
        });
    }

    public void setEnabled(boolean enabled) {
        upButton.setEnabled(enabled);
        downButton.setEnabled(enabled);
    }
}
