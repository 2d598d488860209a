package bigbrother;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model. The table shows this model; it passes on
 * the changes of the model it sorts, and sorts by the text of the cells.
 */
class TableSorter extends AbstractTableModel implements TableModelListener {

	TableModel model;

	/**
	 * The model's row for each row of the view
	 */
	Integer[] indexes = new Integer[0];

	int sortColumn = 0;

	boolean ascending = true;

	/**
	 * Constructor
	 * @param model The model to sort
	 */
	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		unsort();
	}

	/**
	 * Shows the model's rows in their own order
	 */
	void unsort() {
		indexes = new Integer[model.getRowCount()];
		for (int n = 0; n < indexes.length; n++)
			indexes[n] = n;
	}

	/**
	 * Sorts the present rows by the chosen column and order
	 */
	public void defaultSort() {
		unsort();
		Arrays.sort(indexes, (a, b) -> (ascending ? 1 : -1) * text(a).compareTo(text(b)));
		fireTableDataChanged();
	}

	String text(int row) {
		Object value = model.getValueAt(row, sortColumn);
		return value == null ? "" : value.toString();
	}

	/**
	 * Sorts by a column when its header is clicked; a second click on the same
	 * column reverses the order.
	 * @param table The table that shows this model
	 */
	public void addMouseListenerToHeaderInTable(final JTable table) {
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int column = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
				if (column < 0)
					return;
				ascending = column != sortColumn || !ascending;
				sortColumn = column;
				defaultSort();
			}
		});
	}

	public void tableChanged(TableModelEvent e) {
		unsort();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	public int getRowCount() {
		return indexes.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(indexes[row], column);
	}
}
