/*
 * Starts the program through main and checks its first screen: the frame's title, size and icon,
 * the look and feel, the toolbar buttons and the table headers. It then checks that pressing OK on
 * the about dialog hides it and brings up the logon dialog.
 */
package bigbrother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	@After
	public void close() throws Exception {
		Windows.closeAll();
	}

	@Test
	public void startShowsMainWindowThenAboutThenLogon() throws Exception {
		// main runs on its own thread so that the test thread is free to poll for the windows it
		// opens.
		new Thread(() -> BigBrother.main(new String[0])).start();

		AboutDialog about = Windows.waitForWindow(AboutDialog.class);
		// The frame is reached through the about dialog's parent field.
		BigBrother frame = about.parent;
		assertEquals("Big Brother Lite", frame.getTitle());
		assertEquals(640, frame.getWidth());
		assertEquals(480, frame.getHeight());
		assertNotNull(frame.getIconImage());
		assertEquals("Kunststoff", UIManager.getLookAndFeel().getName());

		int buttons = 0;
		for (Component c : frame.actionBar.getComponents()) {
			if (c instanceof JButton) {
				JButton b = (JButton) c;
				// A positive icon width shows that the button's image was actually loaded.
				assertTrue(b.getIcon().getIconWidth() > 0);
				assertNotNull(b.getToolTipText());
				buttons++;
			}
		}
		assertEquals(3, buttons);

		String[] headers = { "Display Name", "Username", "Computer", "Last Logon" };
		for (int n = 0; n < headers.length; n++)
			assertEquals(headers[n], frame.list.table.getColumnName(n));

		Windows.click(about, "OK");
		LoginDialog login = Windows.waitForWindow(LoginDialog.class);
		assertFalse(about.isVisible());
		assertNotNull(login.password);
	}
}
