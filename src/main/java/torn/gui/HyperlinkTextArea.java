/*
 * Makes a text area act as a clickable link. Mouse handlers keep two flags, rollover and
 * mousePressed, and getForeground picks the link colour from those flags and the highlight mode. A
 * release while the pointer is still over the area notifies the registered ActionListeners with
 * the stored command string. Disabling the area switches to the default cursor and clears
 * rollover, and moving it in or out of a hierarchy also clears rollover.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class HyperlinkTextArea extends JTextArea {

	public static final int MODE_NEVER = 0;
	public static final int MODE_ON_ACTIVATE = 1;
	public static final int MODE_ON_ROLLOVER = 2;
	public static final int MODE_ALWAYS = 3;

	private static final Cursor rolloverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	private static final Cursor normalCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Field initializers run after the superclass constructor, so this value replaces any colour
	 * the superclass stored through the overridden setForeground while it was being constructed.
	 */
	private Color normalColor = UIManager.getColor("Label.foreground");
	private Color highlightColor = new Color(20, 0, 180);
	private int underlineMode = MODE_ON_ROLLOVER;
	private int highlightMode = MODE_ON_ROLLOVER;
	private boolean rollover = false;
	private boolean mousePressed = false;

	private String command = "ACTIVATED";

	public HyperlinkTextArea() {
		super();
		setup();
	}

	public HyperlinkTextArea(String text) {
		super(text);
		setup();
	}

	/**
	 * Only records the non-highlight colour and does not call super, because getForeground
	 * computes the colour actually shown.
	 */
	public void setForeground(Color color) {
		normalColor = color;
		repaint();
	}

	private void setup() {
		setCursor(rolloverCursor);

		addMouseListener(
			new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					if (isEnabled()) {
						rollover = true;
						repaint();
					}
				}

				// While the area is disabled this handler ignores the event, which is why
				// setEnabled must clear rollover itself.
				public void mouseExited(MouseEvent e) {
					if (isEnabled()) {
						rollover = false;
						repaint();
					}
				}

				public void mousePressed(MouseEvent e) {
					if (isEnabled()) {
						mousePressed = true;
						repaint();
					}
				}

				// The pressed flag is cleared whatever happens, but activation needs rollover too:
				// press inside, drag out (mouseExited clears rollover), release, and nothing
				// fires. After activation rollover is dropped, so the highlight stays off until
				// the pointer enters again.
				public void mouseReleased(MouseEvent e) {
					if (isEnabled() && mousePressed) {
						mousePressed = false;
						if (rollover) {
							rollover = false;
							repaint();
							fireHyperlinkActivated();
						}
					}
				}
			}
		);

		addAncestorListener(
			new AncestorListener() {
				// Clearing rollover on both add and remove keeps the area from reappearing
				// highlighted after a hierarchy change.
				public void ancestorAdded(AncestorEvent e) {
					rollover = false;
				}

				public void ancestorMoved(AncestorEvent e) {}

				public void ancestorRemoved(AncestorEvent e) {
					rollover = false;
				}
			}
		);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setCursor(enabled ? rolloverCursor : normalCursor);

		// Mouse handlers ignore events while the area is disabled, so a rollover left set here
		// would keep the highlight on until re-enabled.
		if (!enabled && rollover) {
			rollover = false;
			repaint();
		}
	}

	public void setActionCommand(String actionCommand) {
		command = actionCommand;
	}

	public String getActionCommand() {
		return command;
	}

	/**
	 * Accepts only 0 to 3, the MODE_ constants; for example 4 or -1 throws
	 * IllegalArgumentException.
	 */
	public void setUnderlineMode(int i) {
		if (i >= MODE_NEVER && i <= MODE_ALWAYS) {
			underlineMode = i;
			repaint();
		} else
			throw new IllegalArgumentException();
	}

	public void setHighlightMode(int i) {
		if (i >= MODE_NEVER && i <= MODE_ALWAYS) {
			highlightMode = i;
			repaint();
		} else
			throw new IllegalArgumentException();
	}

	public int getUnderlineMode() {
		return underlineMode;
	}

	public int getHighlightMode() {
		return highlightMode;
	}

	/**
	 * There is no repaint here, so the new colour appears at the next repaint.
	 */
	public void setHighlightColor(Color color) {
		highlightColor = color;
	}

	/**
	 * For MODE_ON_ACTIVATE the pointer must be over the area with the button held; dragging out
	 * while still pressed reverts to normalColor. MODE_NEVER falls through to normalColor.
	 */
	public Color getForeground() {
		if (highlightMode == MODE_ALWAYS) {
			return highlightColor;
		} else if (highlightMode == MODE_ON_ROLLOVER && rollover) {
			return highlightColor;
		} else  if (highlightMode == MODE_ON_ACTIVATE && rollover && mousePressed) {
			return highlightColor;
		} else {
			return normalColor;
		}
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * The listener array holds class/listener pairs, so the loop starts at the last pair and steps
	 * by two, calling the most recently added listener first. One event is created lazily and
	 * shared by all listeners.
	 */
	protected void fireHyperlinkActivated() {
		Object[] listeners = listenerList.getListenerList();
		ActionEvent e = null;

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				if (e == null) {
					e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
				}

				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}
}
