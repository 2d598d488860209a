package bigbrother;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Logon dialog for the Active Directory server.
 */
class LoginDialog extends JDialog implements PropertyChangeListener {
	JOptionPane optionPane;

	BigBrother parent;

	JTextField username;

	JPasswordField password;

	JTextField server;

	JTextField domain;

	/**
	 * Constructor
	 * @param parent Parent frame, which logs on when OK is pressed
	 */
	public LoginDialog(BigBrother parent) {

		// Construct the parent
		super(parent, true);
		this.parent = parent;

		username = new JTextField(20);
		password = new JPasswordField(20);
		server = new JTextField(20);
		domain = new JTextField(20);

		JPanel panel = new JPanel(new GridLayout(4, 2, 5, 5));
		panel.add(new JLabel("User name:"));
		panel.add(username);
		panel.add(new JLabel("Password:"));
		panel.add(password);
		panel.add(new JLabel("Server:"));
		panel.add(server);
		panel.add(new JLabel("Domain:"));
		panel.add(domain);

		setTitle("Log on to Active Directory");
		Object[] array = { panel };
		Object[] options = { "OK", "Cancel" };

		optionPane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		setContentPane(optionPane);

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				optionPane.setValue(Integer.valueOf(JOptionPane.CLOSED_OPTION));
			}
		});

		optionPane.addPropertyChangeListener(this);

		pack();
		setLocationRelativeTo(parent);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		if (isVisible() && (e.getSource() == optionPane) && JOptionPane.VALUE_PROPERTY.equals(prop)) {
			Object value = optionPane.getValue();
			if (value == JOptionPane.UNINITIALIZED_VALUE)
				return;

			// Reset the value so that the same button fires again next time.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			// OK leaves the dialog up: the login hides it when it succeeds.
			if ("OK".equals(value))
				parent.login(this, username.getText(), new String(password.getPassword()), server.getText(), domain.getText());
			else
				setVisible(false);
		}
	}

	/**
	 * Shows why a login failed and leaves the dialog up for another try
	 * @param e The exception of the failed login
	 */
	public void catchError(Exception e) {
		JOptionPane.showMessageDialog(this, e.getMessage(), "Log on failed", JOptionPane.ERROR_MESSAGE);
	}
}
