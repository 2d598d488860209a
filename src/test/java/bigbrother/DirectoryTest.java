/*
 * Drives the main frame against the two local LDAP servers and the NetBIOS name service that
 * StandIns.start brings up. The tests log on through the dialog, collect the user table on the
 * frame's runner thread, refresh, and log off. Each test gets a fresh frame. close waits for any
 * runner thread and then disposes every window, so no collection outlives its test. Table checks
 * find rows by display name, so they don't depend on row order.
 */
package bigbrother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

/**
 * Log on, collect, refresh and log off against the domain controller and
 * NetBIOS stand-ins.
 */
public class DirectoryTest {

	/**
	 * JUnit 4 makes a new test object for each test method, so every test starts with a new,
	 * logged-off frame.
	 */
	BigBrother frame = new BigBrother();

	@BeforeClass
	public static void startStandIns() throws Exception {
		// start only does its work on the first call in the JVM, so this class and NetBIOSTest can
		// both call it.
		StandIns.start();
	}

	@After
	public void close() throws Exception {
		// Waits for a collection that may still be running, so it can't update the table after the
		// windows are disposed or overlap the next test.
		if (frame.runner != null)
			frame.runner.join();
		Windows.closeAll();
	}

	String cell(String displayName, int column) {
		// Scans the view rows for the display name in column 0 and returns that row's cell, or
		// null when no row matches.
		for (int row = 0; row < frame.list.table.getRowCount(); row++)
			if (displayName.equals(frame.list.table.getValueAt(row, 0)))
				return (String) frame.list.table.getValueAt(row, column);
		return null;
	}

	static String date(String adTime) {
		// Builds the expected Last Logon text the way the table should: AD ticks to milliseconds,
		// then local-time formatting.
		return TimeConverter.formatDate("" + TimeConverter.ADtoLong(adTime));
	}

	void logOnThrough(LoginDialog dialog, String password) {
		dialog.username.setText("alice");
		dialog.password.setText(password);
		dialog.server.setText("localhost");
		dialog.domain.setText("example.com");
		// The click runs later on the event thread, so callers must wait for its effect.
		Windows.click(dialog, "OK");
	}

	@Test
	public void logOnShowsWrongPasswordThenSucceeds() throws Exception {
		LoginDialog dialog = new LoginDialog(frame);
		// setVisible(true) on a modal dialog blocks until the dialog is hidden, so it is shown
		// from the event thread and the test thread goes on.
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		Windows.waitFor("logon dialog", dialog::isShowing);

		logOnThrough(dialog, "wrong");
		Windows.waitFor("error message", () -> Windows.titled("Log on failed") != null);
		JDialog error = Windows.titled("Log on failed");
		// The message dialog's content pane holds the JOptionPane, whose message must carry LDAP
		// result code 49, invalid credentials.
		assertTrue(((JOptionPane) error.getContentPane().getComponent(0)).getMessage().toString().contains("error code 49"));
		Windows.click(error, "OK");
		Windows.waitFor("error closed", () -> !error.isShowing());
		// A failed logon leaves the logon dialog up for another try and leaves the source
		// disconnected.
		assertTrue(dialog.isShowing());
		assertFalse(frame.source.isConnected());

		logOnThrough(dialog, "Secret1");
		// Waits for both the dialog to be hidden and a runner thread to exist, which shows the
		// logon went on to start a collection.
		Windows.waitFor("logon", () -> !dialog.isShowing() && frame.runner != null);
		assertTrue(frame.source.isConnected());
	}

	@Test
	public void collectListsDomainUsersWithLatestLogonAndComputer() throws Exception {
		frame.source.login("alice", "Secret1", "localhost", "example.com");
		frame.collectData();
		// collectData returns after starting the runner, so the test joins it before reading the
		// table.
		frame.runner.join();

		assertEquals(6, frame.list.table.getRowCount());
		String[] names = { "Alice Adams", "Bob Brown", "Carol Clark", "Dave Davis", "Frank Fox", "Grace Green" };
		for (int row = 0; row < names.length; row++)
			assertEquals(names[row], frame.list.table.getValueAt(row, 0));
		assertEquals("alice@example.com", cell("Alice Adams", 1));
		assertEquals(date("134414208000000000"), cell("Alice Adams", 3));
		assertEquals(date("134411616000000000"), cell("Frank Fox", 3));
		assertEquals(date("134412000000000000"), cell("Carol Clark", 3));
		// Exactly one user has an empty Last Logon, and the loop below checks that this user is
		// the only disabled one.
		assertEquals("", cell("Dave Davis", 3));
		for (ADObject user : frame.users)
			assertEquals(user.getValue("cn").equals("Dave Davis"), user.isDisabled());

		// The Computer cell reads as the NetBIOS host name, the address in parentheses and a
		// trailing space. It is empty when no machine is found for the user.
		assertEquals("WS01 (127.0.0.11) ", cell("Alice Adams", 2));
		assertEquals("DESKTOP-4F7K2QX (127.0.0.12) ", cell("Bob Brown", 2));
		assertEquals("", cell("Carol Clark", 2));
		// The progress label is empty once a collection has finished.
		assertEquals("", frame.progressLabel.getText());
	}

	@Test
	public void refreshCollectsAgainAndLogOffEmptiesTheTable() throws Exception {
		frame.source.login("alice", "Secret1", "localhost", "example.com");
		frame.actionPerformed(new ActionEvent(frame, 0, "refresh"));
		assertNotNull(frame.runner);
		frame.runner.join();
		assertEquals(6, frame.list.table.getRowCount());

		// While connected, the login button logs off. That empties the table and sets the label.
		Windows.click(frame.actionBar, "login");
		Windows.waitFor("log off", () -> "Logged Off".equals(frame.progressLabel.getText()));
		assertEquals(0, frame.list.table.getRowCount());
		assertFalse(frame.source.isConnected());

		Thread runner = frame.runner;
		frame.actionPerformed(new ActionEvent(frame, 0, "refresh"));
		// Refresh while logged off starts no new thread, so the runner stays the same object.
		assertSame(runner, frame.runner);

		Windows.click(frame.actionBar, "login");
		assertNotNull(Windows.waitForWindow(LoginDialog.class));
	}
}
