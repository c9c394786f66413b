/*
 * Stacks an up button and a down button in a two-row grid, each firing its given Action when
 * clicked. Both buttons are also registered with the inherited autoRepeater, each paired with a
 * getter built by actionSource.
 */
package torn.gui;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

import torn.delegate.Getter;
import torn.util.ResourceManager;

//===========================================================================

final class DefaultSpinner extends Spinner {
	
	private final JButton upButton;
	private final JButton downButton;
	
	//-----------------------------------------------------------------------
	
	private static final Icon upIcon = ResourceManager.getIcon(
		"spinner/up.gif");
		
	private static final Icon downIcon = ResourceManager.getIcon(
		"spinner/down.gif");
	
	//-----------------------------------------------------------------------
	
	public DefaultSpinner(JComponent component, Action upAction, 
		Action downAction) {
		
		// One column with two rows: the up button on top and the down button below.
		super(new GridLayout(2, 1));
		
		// A one-pixel margin on every side keeps the arrow buttons small.
		Insets margin = new Insets(1, 1, 1, 1);
		
		upButton = new AuxiliaryButton(component, upIcon);
		upButton.setMargin(margin);
		
		downButton = new AuxiliaryButton(component, downIcon);
		downButton.setMargin(margin);
		
		add(upButton);
		add(downButton);
		
		upButton.addActionListener(upAction);
		downButton.addActionListener(downAction);
		
		// Each button is passed to autoRepeater together with the getter for its own action.
		autoRepeater.install(upButton,   actionSource(upButton, upAction));
		autoRepeater.install(downButton, actionSource(downButton, downAction));
	}
	
	//-----------------------------------------------------------------------
	
	private static Getter actionSource(final JButton button, 
		final Action action) {
		
		return new Getter() {
			public Object get() {
				// The action is returned only while the button is held pressed; null otherwise.
				return button.getModel().isPressed() ? action : null;
			}		
		};
	}
	
	//-----------------------------------------------------------------------
	
	public void setEnabled(boolean enabled) {
		// Only the two buttons change state; both are enabled or disabled together.
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
	}
}

//===========================================================================
