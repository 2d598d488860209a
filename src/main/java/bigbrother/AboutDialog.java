package bigbrother;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * About dialog with logo and company information.
 */
class AboutDialog extends JDialog implements PropertyChangeListener {
	JOptionPane optionPane;

	BigBrother parent;

	boolean login;

	/**
	 * Constructor
	 * @param parent Parent frame
	 * @param login true to show the login dialog after this dialog closes
	 */
	public AboutDialog(BigBrother parent, boolean login) {

		// Construct the parent
		super(parent, true);
		this.parent = parent;
		this.login = login;

		JPanel panel = new JPanel(new BorderLayout());
		String message =
				"<CENTER><FONT SIZE=4>Welcome to Big Brother Lite</FONT></CENTER><FONT SIZE=3>"
						+ "This product has been created by Example Software.<BR>"
						+ "Stop by our website (<FONT SIZE=4>www.examplesoftware.example</FONT>) to purchase<BR>"
						+ "Big Brother Full Edition or see what other applications are available.</FONT>";
		JEditorPane messageLabel = new JEditorPane("text/html", message);
		messageLabel.setEditable(false);
		panel.add(messageLabel, BorderLayout.CENTER);
		panel.add(new JLabel(new AppImage("Images/logo.jpg")), BorderLayout.WEST);

		setTitle("About Big Brother Lite");
		Object[] array = { panel };

		// Create an array specifying the number of dialog buttons
		// and specify their text.
		Object[] options = { "OK" };

		// Create an instance of JOptionPane.
		optionPane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);
		setContentPane(optionPane);

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// Instead of directly closing the window,
				// be sure to close the dialog properly.
				optionPane.setValue(Integer.valueOf(JOptionPane.DEFAULT_OPTION));

			}
		});

		optionPane.addPropertyChangeListener(this);

		pack();

		int centerX = parent.getX() + parent.getWidth() / 2 - getWidth() / 2, centerY = parent.getY()
				+ parent.getHeight() / 2 - getHeight() / 2;
		if (centerX < 0)
			centerX = 0;
		if (centerY < 0)
			centerY = 0;
		setLocation(centerX, centerY);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		if (isVisible() && (e.getSource() == optionPane) && (JOptionPane.VALUE_PROPERTY.equals(prop)
				|| JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
			Object value = optionPane.getValue();
			if (value == JOptionPane.UNINITIALIZED_VALUE)
				return;

			// Reset the JOptionPane's value.
			// If you don't do this, then if the user
			// presses the same button next time, no
			// property change event will be fired.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			clearAndHide(true);
		}
	}

	public void clearAndHide(boolean value) {
		setVisible(false);
		if (login)
			parent.login();
	}
}
