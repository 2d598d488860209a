/*
 * Checks that the user list sorts by a clicked header and keeps that sort when new data arrives.
 * The users are built from bare search results that hold only a display name and a principal name.
 */
package bigbrother;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class UserListTest {

	static ADObject user(String name, String principal) {
		// true makes the attribute IDs case-insensitive.
		BasicAttributes attributes = new BasicAttributes(true);
		attributes.put("displayName", name);
		attributes.put("userPrincipalName", principal);
		return new ADObject(new SearchResult("cn=" + name, null, attributes), "cn=Users, dc=example, dc=com");
	}

	static void clickHeader(JTable table, int column) {
		JTableHeader header = table.getTableHeader();
		// Clicks 5 pixels inside the header cell so that columnAtPoint resolves to that column.
		// The table and header are sized first so that the cells have real bounds.
		int x = header.getHeaderRect(column).x + 5;
		// A dispatched MOUSE_CLICKED reaches the sorter's header listener without a real mouse.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
	}

	static String column(JTable table, int column) {
		String text = "";
		for (int row = 0; row < table.getRowCount(); row++)
			text += table.getValueAt(row, column) + ";";
		return text;
	}

	@Test
	public void headerClickSortsAndNewDataIsSortedAgain() {
		UserList list = new UserList();
		JTable table = list.table;
		table.setSize(400, 200);
		table.getTableHeader().setSize(400, 20);
		list.setData(new ADObject[] { user("Carol", "a@x"), user("Alice", "c@x"), user("Bob", "b@x") });
		// Before any click, the rows are sorted by column 0 in ascending order.
		assertEquals("Alice;Bob;Carol;", column(table, 0));

		clickHeader(table, 1);
		assertEquals("a@x;b@x;c@x;", column(table, 1));
		// A second click on the same column reverses the order.
		clickHeader(table, 1);
		assertEquals("c@x;b@x;a@x;", column(table, 1));

		list.setData(new ADObject[] { user("Dan", "d@x"), user("Eve", "e@x") });
		// New data is sorted again by the last chosen column and order, here column 1 descending.
		assertEquals("e@x;d@x;", column(table, 1));
	}
}
