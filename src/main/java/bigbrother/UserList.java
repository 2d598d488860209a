/*
 * Shows an array of ADObject records as a four-column Swing table inside a scroll pane. The
 * constructor builds a model, wraps it in a TableSorter, puts the sorter behind the JTable and
 * attaches the sorter to the header. setData rebuilds every row from the array and keeps the
 * array, so refreshData can rebuild the same rows later.
 */
package bigbrother;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

class UserList extends JPanel {

  JTable table;
  TableSorter sorter;
  DefaultTableModel model;
  DefaultTableModel searchModel;
  JScrollPane tablePane;
  /**
   * Last array given to setData. It may be null, which refreshData passes on and which then shows
   * as an empty table.
   */
  ADObject[] data;

  public UserList () {
    setLayout(new BorderLayout());
    model = new MyTableModel();
    sorter = new TableSorter(model);
    table = new JTable(sorter);
    sorter.addMouseListenerToHeaderInTable(table);
    tablePane = new JScrollPane(table);
    add(tablePane, BorderLayout.CENTER);
    setData(null);
  }

  public void setData(ADObject[] objects) {
    setData(objects, table, model, sorter);
    data = objects;
  }

  public void refreshData() {
    setData(data, table, model, sorter);
  }

  void setData(ADObject[] objects, JTable table, DefaultTableModel model, TableSorter sorter) {
    tablePane.setVisible(false);
    // A null array becomes an empty one, so the table keeps its four headers and has no rows.
    if (objects == null) objects = new ADObject[0];
    String[] columnNames = {
                             "Display Name",
                             "Username",
                             "Computer",
                             "Last Logon"
    };
    String[][] data = new String[objects.length][columnNames.length];
    for (int j=0; j<objects.length; j++) {
      for (int i=0; i<columnNames.length; i++) {
        // Each cell is looked up by mapping the column title. Only column 3 (Last Logon) goes
        // through TimeConverter.formatDate; the other three are shown as getValue returns them.
        if (i != 3) {
          data[j][i] = objects[j].getValue(ADMappings.getMapping(
                  columnNames[i]));
        }
        else {
          data[j][i] = TimeConverter.formatDate(objects[j].getValue(
                  ADMappings.getMapping(columnNames[i])));
        }
      }
    }
    // The whole data vector and header are replaced on each call, then sorted, while the scroll
    // pane stays hidden.
    model.setDataVector(data, columnNames);
    sorter.defaultSort();
    tablePane.setVisible(true);
    repaint();
  }

}
