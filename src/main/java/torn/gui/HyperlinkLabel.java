/*
 * JLabel that acts as a clickable link. A mouse listener tracks two flags: whether the pointer is
 * over the label and whether a button was pressed on it. getForeground and paint use those flags,
 * with the highlight and underline modes, to pick the text color and decide whether to draw an
 * underline. Releasing a press while the pointer is still inside sends an ActionEvent to the
 * registered ActionListeners. A disabled label ignores the mouse and shows the default cursor.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.LineMetrics;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class HyperlinkLabel extends JLabel {

    /**
     * Value for setUnderlineMode() and setHighlightMode() meaning that the label is never highlighted.
     */
    public static final int MODE_NEVER = 0;

    /**
     * Value for setUnderlineMode() and setHighlightMode() meaning that the label is highlighted only when
     * rolled over while a mouse button is pressed.
     */
    public static final int MODE_ON_ACTIVATE = 1;

    /**
     * Value for setUnderlineMode() and setHighlightMode() meaning that the label is highlighted when rolled over.
     */
    public static final int MODE_ON_ROLLOVER = 2;

    /**
     * Value for setUnderlineMode() and setHighlightMode() meaning that the label is always highlighted.
     */
    public static final int MODE_ALWAYS = 3;

    private static final Cursor rolloverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private static final Cursor normalCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    /**
     * setForeground stores into this field instead of JLabel's own foreground, so getForeground
     * can switch between this color and highlightColor.
     */
    private Color normalColor = UIManager.getColor("Label.foreground");

    private Color highlightColor = new Color(20, 0, 180);

    private int underlineMode = MODE_ON_ROLLOVER;

    private int highlightMode = MODE_ON_ROLLOVER;

    /**
     * Both flags are set only by mouse events while the label is enabled. rollover is also cleared
     * when an ancestor is added or removed, or the label is disabled.
     */
    private boolean rollover = false;
    private boolean mousePressed = false;

    /**
     * Scratch rectangles shared by every instance. paint clears and refills them before each use.
     */
    private static final Rectangle viewR = new Rectangle();
    private static final Rectangle iconR = new Rectangle();
    private static final Rectangle textR = new Rectangle();
    private String command = "ACTIVATED";

    public HyperlinkLabel() {
        super();
        setup();
    }

    public HyperlinkLabel(String text) {
        super(text);
        setup();
    }

    public HyperlinkLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        setup();
    }

    public void setForeground(Color color) {
        this.normalColor = color;
        repaint();
    }

    public void setUnderlineMode(int mode) {
        // Only values 0..3 (MODE_NEVER..MODE_ALWAYS) are accepted.
        if (mode < MODE_NEVER || mode > MODE_ALWAYS) throw new IllegalArgumentException();
        this.underlineMode = mode;
        repaint();
    }

    public void setHighlightMode(int mode) {
        if (mode < MODE_NEVER || mode > MODE_ALWAYS) throw new IllegalArgumentException();
        this.highlightMode = mode;
        repaint();
    }

    public int getUnderlineMode() {
        return underlineMode;
    }

    public int getHighlightMode() {
        return highlightMode;
    }

    public void setHighlightColor(Color highlightColor) {
        // No repaint here, so a new color appears only at the next repaint.
        this.highlightColor = highlightColor;
    }

    /**
     * Example: with MODE_ON_ACTIVATE, the highlight color shows only while the pointer is inside
     * and a button is held; after the release, the normal color returns.
     */
    public Color getForeground() {
        if (highlightMode == MODE_ALWAYS) return highlightColor;
        if (highlightMode == MODE_ON_ROLLOVER && rollover) return highlightColor;
        if (highlightMode == MODE_ON_ACTIVATE && rollover && mousePressed) return highlightColor;
        return normalColor;
    }

    private void setup() {
        setCursor(rolloverCursor);

        addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                if (!isEnabled()) return;
                rollover = true;
                repaint();
            }

            public void mouseExited(MouseEvent e) {
                if (!isEnabled()) return;
                rollover = false;
                repaint();
            }

            public void mousePressed(MouseEvent e) {
                if (!isEnabled()) return;
                mousePressed = true;
                repaint();
            }

            public void mouseReleased(MouseEvent e) {
                if (!isEnabled()) return;
                // Activation needs a press on this label and the pointer still inside at release.
                // Dragging out first clears rollover through mouseExited, so nothing is fired.
                if (mousePressed) {
                    mousePressed = false;
                    if (rollover) {
                        // rollover is cleared before firing, so the highlight goes off even though
                        // the pointer is still over the label; the next mouseEntered restores it.
                        rollover = false;
                        repaint();
                        fireHyperlinkActivated();
                    }
                }
            }
        });

        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                // The label can be added or removed without the pointer ever leaving, so this
                // clears rollover to keep the highlight from staying on.
                rollover = false;
            }

            public void ancestorRemoved(AncestorEvent event) {
                rollover = false;
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The hand cursor marks the label as clickable only while it is enabled.
        setCursor(enabled ? rolloverCursor : normalCursor);
        if (!enabled && rollover) {
            rollover = false;
            repaint();
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Same mode rules as getForeground, applied to the underline.
        if (underlineMode == MODE_ALWAYS
                || (underlineMode == MODE_ON_ROLLOVER && rollover)
                || (underlineMode == MODE_ON_ACTIVATE && rollover && mousePressed)) {
            Insets insets = getInsets();
            // layoutCompoundLabel writes its results into these rectangles, so they are reset
            // first.
            textR.x = textR.y = textR.width = textR.height = 0;
            iconR.x = iconR.y = iconR.width = iconR.height = 0;
            viewR.x = insets.left;
            viewR.y = insets.top;
            viewR.width = getWidth() - (insets.left + insets.right);
            viewR.height = getHeight() - (insets.top + insets.bottom);
            LineMetrics fm =
                    getFont().getLineMetrics(getText(), ((Graphics2D) g).getFontRenderContext());
            // Works out where JLabel drew the text, taking icon, alignment and gap into account,
            // so the underline spans the text alone.
            SwingUtilities.layoutCompoundLabel(this,
                    getFontMetrics(getFont()),
                    getText(),
                    getIcon(),
                    getVerticalAlignment(),
                    getHorizontalAlignment(),
                    getVerticalTextPosition(),
                    getHorizontalTextPosition(),
                    viewR,
                    iconR,
                    textR,
                    getIconTextGap());
            // The underline sits 2 pixels below the baseline. Example: textR.y = 3 and ascent 12
            // give y = 17.
            int h = textR.y + (int) fm.getAscent() + 2;
            g.setColor(getForeground());
            // drawLine includes both end points, hence the -1 so the line is exactly textR.width
            // pixels long.
            g.drawLine(textR.x, h, textR.x + textR.width - 1, h);
        }
    }

    public void setActionCommand(String command) {
        this.command = command;
    }

    public String getActionCommand() {
        return command;
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    protected void fireHyperlinkActivated() {
        // The listener array holds pairs of class and listener, read from the end, so
        // ActionListeners are called in reverse order of adding. The event is created only if at
        // least one ActionListener is found, and all of them get that same event. Its command
        // defaults to "ACTIVATED".
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (e == null)
                    e = new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED,
                            command);
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }
}
