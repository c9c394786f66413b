package torn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ListenerList;

/**
 * Shows a colour as a swatch; a click opens a colour chooser. When null is allowed, a clear
 * button beside it takes the colour away.
 */
public class ColorField extends JComponent {

    private final JButton swatch = new JButton("-");
    private JButton clearButton;
    private Color value;
    private boolean editable = true;
    private final ListenerList changeListeners = new ListenerList();

    public ColorField(boolean allowNull) {
        setLayout(new BorderLayout(2, 0));
        swatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color chosen = JColorChooser.showDialog(ColorField.this, null, value);
                if (chosen != null)
                    setValue(chosen);
            }
        });
        add(swatch, BorderLayout.CENTER);
        if (allowNull) {
            clearButton = new JButton("\u00d7");
            clearButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setValue(null);
                }
            });
            add(clearButton, BorderLayout.EAST);
        }
    }

    public Color getValue() {
        return value;
    }

    /** Fires a change when the colour differs from the one shown. */
    public void setValue(Color color) {
        if (color == null ? value == null : color.equals(value))
            return;
        value = color;
        swatch.setBackground(color);
        swatch.setText(color == null ? "-" : " ");
        fireStateChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        setEnabled(isEnabled());
    }

    /** The swatch and clear buttons work only while the field is both enabled and editable. */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        swatch.setEnabled(enabled && editable);
        if (clearButton != null)
            clearButton.setEnabled(enabled && editable);
    }

    public boolean isEditable() {
        return editable;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    protected void fireStateChanged() {
        changeListeners.dispatchEvent(EventDispatchers.changeEventDispatcher, new ChangeEvent(this));
    }
}
