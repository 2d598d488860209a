package bigbrother;

import javax.swing.table.DefaultTableModel;

/**
 * The table model of the user list. The table only shows directory data, so no
 * cell can be edited.
 */
class MyTableModel extends DefaultTableModel {

	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
