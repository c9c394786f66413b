/*
 * Presents a wrapped TableModel with one extra column in front. Column 0 reads and writes values
 * kept in a local per-row list; columns 1 and up pass through to the wrapped model with the index
 * moved down by one. While this model has listeners, it listens to the wrapped model, keeps the
 * list's length in step on insert, delete and update events, and re-fires each event with column
 * indices moved up by one.
 */
package torn.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ExtendedTableModel extends AbstractTableModel implements TableModelListener {

    private final TableModel wrappedModel;
    private final String extensionName;
    private final Class extensionClass;
    /**
     * Fills every new row of the extension column, both at construction and when rows are inserted
     * or appended.
     */
    private final Object defaultExtensionValue;

    /**
     * Holds one value per wrapped row, at the same index. It stays aligned through the handling of
     * each event type in tableChanged.
     */
    private final List extensionValues;

    public ExtendedTableModel(TableModel wrappedModel, String extensionName, Class extensionClass, Object defaultExtensionValue) {
        this.wrappedModel = wrappedModel;
        this.extensionName = extensionName;
        this.extensionClass = extensionClass;
        this.defaultExtensionValue = defaultExtensionValue;
        // growable copy, rows are inserted and removed in tableChanged
        extensionValues = new ArrayList(Arrays.asList(new Object[wrappedModel.getRowCount()]));
        // Replaces every null slot from the array copy with the default, one per wrapped row.
        Collections.fill(extensionValues, defaultExtensionValue);
    }

    public TableModel getWrappedModel() {
        return wrappedModel;
    }

    public int getRowCount() {
        return wrappedModel.getRowCount();
    }

    public int getColumnCount() {
        // One more than the wrapped model, for the extension column at index 0.
        return wrappedModel.getColumnCount() + 1;
    }

    public String getColumnName(int columnIndex) {
        return (columnIndex == 0) ? extensionName : wrappedModel.getColumnName(columnIndex - 1);
    }

    public Class getColumnClass(int columnIndex) {
        return (columnIndex == 0) ? extensionClass : wrappedModel.getColumnClass(columnIndex - 1);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The extension column is always editable, whatever the wrapped model allows.
        return (columnIndex == 0) ? true : wrappedModel.isCellEditable(rowIndex, columnIndex - 1);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return (columnIndex == 0) ? extensionValues.get(rowIndex) : wrappedModel.getValueAt(rowIndex, columnIndex - 1);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            extensionValues.set(rowIndex, aValue);
        } else {
            wrappedModel.setValueAt(aValue, rowIndex, columnIndex - 1);
        }
    }

    public void tableChanged(TableModelEvent event) {
        int begin = event.getFirstRow();
        int end = event.getLastRow();
        switch (event.getType()) {
            case TableModelEvent.INSERT:
                // Inserting in ascending order places defaults at begin..end. Example: rows 2..4
                // inserted into 5 rows grows the list to 8, with defaults at indices 2, 3 and 4.
                for (int i = begin; i <= end; i++) extensionValues.add(i, defaultExtensionValue);
                fireTableRowsInserted(begin, end);
                break;
            case TableModelEvent.DELETE:
                // Removing from the highest index down keeps the lower indices valid. Going upward
                // would shift later rows down and remove the wrong ones.
                for (int i = end; i >= begin; i--) extensionValues.remove(i);
                fireTableRowsDeleted(begin, end);
                break;
            case TableModelEvent.UPDATE:
                // A full data change may come with a new row count: rows are added with the
                // default value, or dropped, at the end.
                while (extensionValues.size() < wrappedModel.getRowCount()) extensionValues.add(defaultExtensionValue);
                while (extensionValues.size() > wrappedModel.getRowCount()) extensionValues.remove(extensionValues.size() - 1);
                // Wrapped column c becomes c + 1 here. ALL_COLUMNS (-1) is kept as is, because -1
                // + 1 would wrongly name the extension column.
                int column = event.getColumn();
                fireTableChanged(new TableModelEvent(this, begin, end,
                        column == TableModelEvent.ALL_COLUMNS ? column : column + 1));
                break;
        }
    }

    public void addTableModelListener(TableModelListener listener) {
        // The model attaches itself to the wrapped model only when its first listener arrives. The
        // count is checked before super adds the new one.
        if (listenerList.getListenerCount() == 0)
            wrappedModel.addTableModelListener(this);
        super.addTableModelListener(listener);
    }

    public void removeTableModelListener(TableModelListener listener) {
        super.removeTableModelListener(listener);
        // The model detaches only after super has removed the listener, so a zero count means the
        // last one just left.
        if (listenerList.getListenerCount() == 0)
            wrappedModel.removeTableModelListener(this);
    }
}
