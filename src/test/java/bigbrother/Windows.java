/*
 * Helpers that let tests find and operate the program's windows as a user would. They poll
 * conditions against a 20-second limit and look up showing windows by class or title. They also
 * search a container tree for a button by action command, and run clicks and disposal on the Swing
 * event thread.
 */
package bigbrother;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Finds the program's windows and buttons for the tests, as a user sees them.
 */
class Windows {

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms and gives up after 20000 ms. An AssertionError makes a timeout show up
		// as a test failure.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
		waitFor(type.getSimpleName(), () -> showing(type) != null);
		// Looks the window up again after the wait, so it can be null if the window closed in
		// between.
		return showing(type);
	}

	static JDialog titled(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	/**
	 * Finds a button by its action command, which is its text unless set
	 */
	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			// Checks each child before descending into it, so the first match in depth-first order
			// wins.
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getActionCommand()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void click(Container c, String text) {
		AbstractButton b = button(c, text);
		// invokeLater returns before the click's handlers run.
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	static void closeAll() throws Exception {
		// invokeAndWait finishes the disposal before the next test starts.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}
}
