/*
 * Extends a JList so a cell can be edited in place by laying an editor component over it. A click
 * that the current ListCellEditor accepts puts that editor's component over the cell;
 * editedAtIndex records the row and is -1 when idle. The list listens to its editor, so stopping
 * reports the value to the EditListener and removes the component, while cancelling only removes
 * it. Selection changes and editor replacement interrupt editing, committing or discarding
 * depending on invokesStopCellEditing.
 */
package torn.gui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JEditableList extends JList implements CellEditorListener {
	static public interface EditListener {
		public void valueChanged(int index, Object value);
	}

	protected ListCellEditor cellEditor;
	protected Component editorComponent;

	protected int editedAtIndex = -1;

	protected boolean invokesStopCellEditing = false;

	/**
	 * This single editor is shared by every list that keeps the default, and each of those lists
	 * registers as its listener.
	 */
	protected static final ListCellEditor defaultCellEditor = new DefaultListCellEditor();

	private EditListener editListener = null;

	public JEditableList() {
		this(new DefaultListModel());
	}

	public JEditableList(ListModel model) {
		super(model);
		setCellEditor(defaultCellEditor);
		addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					int where = locationToIndex(e.getPoint());
					if (where != -1 && cellEditor.isCellEditable(e)) {
						setEditorAt(where);
					}
				}
			}
		);
		addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					editingInterrupted();
				}
			}
		);
	}

	protected Component prepareCellEditor(int index) {
		return cellEditor.getListCellEditorComponent(
			this, getModel().getElementAt(index), true, index
		);
	}

	protected void editingInterrupted() {
		// The editor may be shared, so a list that is not editing leaves it alone.
		if (invokesStopCellEditing && editedAtIndex != -1) {
			stopEditing();
		} else if (editedAtIndex != -1) {
			removeEditor();
		}
	}

	public void stopEditing() {
		cellEditor.stopCellEditing();
	}

	/**
	 * Interrupting first ends any edit with the old editor before it is detached. During
	 * construction the field is still null and nothing is being edited, so only the registration
	 * runs.
	 */
	public void setCellEditor(ListCellEditor newCellEditor) {
		editingInterrupted();

		if (cellEditor != null) {
			cellEditor.removeCellEditorListener(this);
		}

		cellEditor = newCellEditor;
		cellEditor.addCellEditorListener(this);
	}

	/**
	 * Every list sharing the editor receives this event; only the one with a valid editedAtIndex
	 * reports. The value is read before removeEditor resets the index.
	 */
	public void editingStopped(ChangeEvent e) {
		if (editedAtIndex != -1) {
			if (editListener != null) editListener.valueChanged(editedAtIndex, cellEditor.getCellEditorValue());
			removeEditor();
		}
	}

	public void editingCanceled(ChangeEvent e) {
		removeEditor();
	}

	/**
	 * Removing any current editor first keeps at most one editor component per list. The component
	 * is sized to the cell before it is added and focused.
	 */
	protected void setEditorAt(int index) {
		removeEditor();

		editedAtIndex = index;
		editorComponent = prepareCellEditor(index);

		Rectangle bounds = getCellBounds(index, index);
		editorComponent.setBounds(bounds);
		add(editorComponent);
		editorComponent.requestFocus();
		repaint(bounds);
	}

	protected void removeEditor() {
		if (editedAtIndex != -1) {
			remove(editorComponent);
			editorComponent = null;
			// The repaint uses editedAtIndex, so the index is reset only afterwards.
			repaint(getCellBounds(editedAtIndex, editedAtIndex));
			editedAtIndex = -1;
		}
	}

	public void setInvokesStopCellEditing(boolean newValue) {
		invokesStopCellEditing = newValue;
	}

	public boolean getInvokesStopCellEditing() {
		return invokesStopCellEditing;
	}

	public void setEditListener(EditListener listener) {
		this.editListener = listener;
	}
}
