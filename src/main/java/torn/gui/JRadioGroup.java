/*
 * Shows one radio button per item, stacked vertically in a ButtonGroup so that one item is
 * selected, starting with the first. Selection queries scan the buttons for the selected model and
 * map its position to a copy of the items array. Button action events that leave a button selected
 * fire ChangeEvents to registered listeners. The panel border is rebuilt from radioGroupBorder,
 * the title and a fixed margin whenever the border changes.
 */
package torn.gui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.CollectionUtils;

public class JRadioGroup extends JPanel {
	private static final Insets buttonMargin = new Insets(0, 0, 0, 0);
	private static final Border groupMargin = new EmptyBorder(0, 10, 0, 8);

	private final String title;
	private final Object[] items;
	private final JRadioButton[] buttons;
	private final ButtonGroup group = new ButtonGroup();

	/**
	 * Static, so every group starts with this same border instance.
	 */
	private static Border defaultRadioGroupBorder = new EtchedBorder();   // DefaultBorder
	private Border radioGroupBorder = defaultRadioGroupBorder;            // Border for JRadioGroups

	public JRadioGroup(Object[] items) { this(null, items); }
	public JRadioGroup(String title, Object[] items) {
		super(null);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		if (items == null || items.length == 0) throw new IllegalArgumentException("Invalid value for argument - items");
		this.title = title;
		// Cloning copies the array but not the items, so later changes to the caller's array do
		// not affect lookups.
		this.items = items.clone();
		buttons = new JRadioButton[items.length];

		// Only action events reach fireStateChanged, so selecting through setSelectedIndex or
		// setSelectedItem notifies no ChangeListener.
		ActionListener chl = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JToggleButton button = (JToggleButton) e.getSource();
				if (button.isSelected()) fireStateChanged();
			}
		};

		for (int index = 0; index < items.length; index ++) {
			// Labels come from toString, so a null item throws NullPointerException here.
			JRadioButton button = new JRadioButton(items[index].toString());
			button.addActionListener(chl);
			button.setMargin(buttonMargin);
			buttons[index] = button;
			group.add(button);
			add(button);
		}

		setBorder(createBorder());
		setSelectedIndex(0);
	}

	/**
	 * Wraps the outer border, titled when a title exists, around an inner margin of 10 pixels on
	 * the left and 8 on the right.
	 */
	private Border createBorder() {
		return (title != null) ?
			new CompoundBorder(BorderFactory.createTitledBorder(radioGroupBorder, title), groupMargin):
			new CompoundBorder(radioGroupBorder, groupMargin);
	}

	/**
	 * An index outside 0 to items.length - 1 throws ArrayIndexOutOfBoundsException.
	 */
	public void setSelectedIndex(int index) { group.setSelected(buttons[index].getModel(), true); }

	public void setSelectedItem(Object item) {
		// An item not found gives -1 and leaves the selection unchanged.
		int index = CollectionUtils.indexOf(items, item);
		if (index != -1) group.setSelected(buttons[index].getModel(), true);
	}

	/**
	 * The constructor selects button 0 and the private group only moves the selection, so a
	 * selected button is expected; the throw marks that this expectation did not hold.
	 */
	public int getSelectedIndex() {
		for (int index = 0; index < buttons.length; index ++) {
			if (buttons[index].getModel().isSelected()) return index;
		}
		throw new InternalError();
	}

	public Object getSelectedItem() {
		for (int index = 0; index < buttons.length; index ++) {
			if (buttons[index].getModel().isSelected()) return items[index];
		}
		throw new InternalError();
	}

	/**
	 * The panel is its own focus cycle root, so focus traversal cycles among its buttons.
	 */
	public boolean isFocusCycleRoot() {
		return true;
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Listener pairs are walked from the last one, so later listeners are notified first, and one
	 * lazily created event is shared.
	 */
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();

		ChangeEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (e == null) {
					e = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(e);
			}
		}
	}

	/**
	 * Each button is enabled or disabled explicitly, since enabling the panel alone does not
	 * change its children. The call does nothing when the state is unchanged.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);
			for (int index = 0; index < buttons.length; index ++) buttons[index].setEnabled(enabled);
		}
	}

	// Methods for maintaining the border of this group
	public void setRadioGroupBorder(Border border) {
		// Buttons compare by identity; a different border rebuilds the compound border, keeping
		// the title and margin.
		if (radioGroupBorder != border) {
			radioGroupBorder = border;
			setBorder(createBorder());
		}
	}
	public Border getRadioGroupBorder() { return radioGroupBorder; }
}
