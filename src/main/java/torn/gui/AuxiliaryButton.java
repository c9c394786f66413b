package torn.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A small button beside a field. It never takes the focus, and gives it back to its owner field
 * once its other listeners have run.
 */
public class AuxiliaryButton extends JButton {

    public AuxiliaryButton(final JComponent owner, Icon icon) {
        super(icon);
        setFocusable(false);
        // Buttons tell their listeners last added first, so this one runs after the others.
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                owner.requestFocusInWindow();
            }
        });
    }
}
