/*
 * Wraps another TableModel and shifts its columns one place right. Column 0 is answered locally
 * with the 1-based row number, and every other call is forwarded with columnIndex - 1. The model
 * subscribes to the wrapped model only while it has listeners of its own. It re-fires the wrapped
 * model's events with adjusted column numbers, plus an index-column update for rows whose numbers
 * shift.
 */
package torn.gui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import torn.util.Int;

/**
 * A table with added first column displaying rows numbers
 */
public class IndexedTableModel extends AbstractTableModel implements TableModelListener {
	private final TableModel wrappedModel;
	private final String indexColumnName;
	/**
	 * One instance is reused for every index cell; getValueAt overwrites it, so a previously
	 * returned value changes on the next call.
	 */
	private Int cellValue = new Int();

	public IndexedTableModel(TableModel wrappedModel, String indexColumnName) {
		this.wrappedModel = wrappedModel;
		this.indexColumnName = indexColumnName;
	}

	public TableModel getWrappedModel() { return wrappedModel; }
	public int getRowCount() { return wrappedModel.getRowCount(); }
	public int getColumnCount() { return wrappedModel.getColumnCount() + 1; }
	public String getColumnName(int columnIndex) {
		return (columnIndex == 0) ? indexColumnName:wrappedModel.getColumnName(columnIndex - 1);
	}
	public Class getColumnClass(int columnIndex) {
		return (columnIndex == 0) ? Int.class:wrappedModel.getColumnClass(columnIndex - 1);
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 0) ? false:wrappedModel.isCellEditable(rowIndex, columnIndex - 1);
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Row 4 yields 5.
			cellValue.value = rowIndex + 1;
			return cellValue;
		}
		return wrappedModel.getValueAt(rowIndex, columnIndex - 1);
	}
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (columnIndex == 0) throw new RuntimeException("Cannot set value for cell in index column");
		wrappedModel.setValueAt(value, rowIndex, columnIndex - 1);
	}
	public void tableChanged(TableModelEvent e) {
		int firstRow = e.getFirstRow();
		int lastRow = e.getLastRow();
		switch (e.getType()) {
			case TableModelEvent.DELETE:
				// The wrapped model has already dropped the rows, so this is the new count. With
				// 10 rows and rows 2 to 3 deleted, rowCount is 8, and rows 2 to 7 of column 0 are
				// refreshed because their numbers moved down.
				int rowCount = getRowCount();
				fireTableRowsDeleted(firstRow, lastRow);
				if (firstRow < rowCount) {
					fireTableChanged(new TableModelEvent(this, firstRow, rowCount - 1, 0, 0));
				}
				break;
			case TableModelEvent.UPDATE:
				int column = e.getColumn();
				// Wrapped column c becomes c + 1 here; the all-columns marker passes through
				// unchanged.
				if (column != TableModelEvent.ALL_COLUMNS) column ++;
				fireTableChanged(new TableModelEvent(this, firstRow, lastRow, column, 0));
				break;
			case TableModelEvent.INSERT:
				// With 10 rows and rows 3 to 4 inserted, rowCount is 12, so column 0 of rows 5 to
				// 11 is refreshed because those rows were renumbered.
				rowCount = getRowCount();
				fireTableRowsInserted(firstRow, lastRow);
				if (lastRow < rowCount - 1) {
					fireTableChanged(new TableModelEvent(this, lastRow + 1, getRowCount() - 1, 0, 0));
				}
				break;
		}

	}
	public void addTableModelListener(TableModelListener l) {
		// The count is checked before adding, so only the first listener triggers the
		// subscription; removeTableModelListener undoes it after the last listener leaves.
		if (listenerList.getListenerCount() == 0) wrappedModel.addTableModelListener(this);
		super.addTableModelListener(l);
	}
	public void removeTableModelListener(TableModelListener l) {
		super.removeTableModelListener(l);
		if (listenerList.getListenerCount() == 0) wrappedModel.removeTableModelListener(this);
	}
}
