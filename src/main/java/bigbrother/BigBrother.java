package bigbrother;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.incors.plaf.kunststoff.KunststoffTheme;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import netbios.NetBIOS;

/**
 * The main interface for Big Brother. This class is responsible for displaying
 * the interface and calling all implementation elements.
 */
class BigBrother extends JFrame implements Runnable, ActionListener {

	JProgressBar progressBar;

	JLabel progressLabel;

	JToolBar actionBar;

	ActiveDirectory source;

	UserList list;

	ADObject users[];

	Thread runner;

	// Main form constructor
	public BigBrother() {

		// Construct the core
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
				System.exit(0);
			}
		});

		// create data and list
		source = new ActiveDirectory();
		list = new UserList();

		// Construct the progress bar and label
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		progressLabel = new JLabel();
		progressPanel.add(progressLabel);
		progressPanel.add(progressBar);

		// add action bar
		actionBar = new JToolBar();
		JButton button = new JButton(new AppImage("Images/login.gif"));
		button.setActionCommand("login");
		button.addActionListener(this);
		button.setToolTipText("Log on/Log off Active Directory Server");
		button.setMargin(new Insets(0, 0, 0, 0));
		actionBar.add(button);
		actionBar.add(new JToolBar.Separator());

		button = new JButton(new AppImage("Images/refresh.gif"));
		button.setActionCommand("refresh");
		button.addActionListener(this);
		button.setToolTipText("Refresh");
		button.setMargin(new Insets(0, 0, 0, 0));
		actionBar.add(button);
		actionBar.add(new JToolBar.Separator());

		button = new JButton(new AppImage("Images/help.gif"));
		button.setActionCommand("about");
		button.addActionListener(this);
		button.setToolTipText("About this application");
		button.setMargin(new Insets(0, 0, 0, 0));
		actionBar.add(button);

		// Setup the content pane
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(list, BorderLayout.CENTER);
		getContentPane().add(actionBar, BorderLayout.NORTH);
		getContentPane().add(progressPanel, BorderLayout.SOUTH);
	}

	/**
	 * Shows the about dialog, which then prompts for the Active Directory logon
	 */
	public void showInit() {
		new AboutDialog(this, true).setVisible(true);
	}

	/**
	 * Prompts the user for the Active Directory logon
	 */
	public void login() {
		list.setData(null);
		new LoginDialog(this).setVisible(true);
	}

	/**
	 * Starts a login attempt on behalf of the LoginDialog
	 * 
	 * @param parent The LoginDialog requesting the login
	 * @param username The user name of the domain user
	 * @param password The password of the domain user
	 * @param host The server to connect to
	 * @param domain The domain name of the forest
	 */
	void login(LoginDialog parent, String username, String password, String host, String domain) {

		LoginThread login = new LoginThread(this, source, parent, username, password, host, domain);
		login.start();

	}
	
	static class LoginThread extends Thread {
		
		ActiveDirectory source;

		LoginDialog dialog;

		String username;

		String password;

		String server;

		String domain;

		private final BigBrother brother;
		
		public LoginThread(BigBrother brother, ActiveDirectory source, LoginDialog parent, String username, String password, String host, String domain) {
			
			this.brother = brother;
			this.source = source;
			dialog = parent;
			this.username = username;
			this.password = password;
			server = host;
			this.domain = domain;
		}
		
		public void run() {
			
			// Attempt to log in
			brother.progressLabel.setText("Logging in to Active Directory");
			brother.progressBar.setVisible(true);
			try {
				source.login(username, password, server, domain);
				dialog.setVisible(false);
				brother.collectData();
			} catch (Exception e) {
				dialog.catchError(e);
			}
			
			// Hide the progress indicator
			brother.progressLabel.setText("");
			brother.progressBar.setVisible(false);
		}
	}

	static class NetworkThread extends Thread {
		ADObject[] users;
		
		public NetworkThread(BigBrother brother, ThreadGroup group, ADObject[] users) {
			super(group, "");
			this.users = users;
		}
		
		public void run() {
			for (int n = 0; n < users.length; n++) {
				String fullUser = users[n].getValue("userPrincipalName");
				int pos = fullUser.indexOf("@");
				if (pos < 0)
					continue;
				
				
				String foundHostName = "";
				InetAddress userAddress = NetBIOS.resolveUser(fullUser.substring(0, pos).toUpperCase());
				if (userAddress != null) {
					String hostName = NetBIOS.getHostName(userAddress);
					if (hostName == null) hostName = "";
					try {
						String ip = userAddress.toString();
						ip = ip.substring(1, ip.length());
						foundHostName = hostName + " (" + ip + ") ";
						users[n].setValue("resolvedhost", foundHostName);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	public void run() {
		ThreadGroup networkGroup = new ThreadGroup("network");
		
		// get the users from AD
		progressLabel.setText("Retreiving user accounts");
		progressBar.setVisible(true);
		source.synchronize();
		
		users = source.getUsers();
		list.setData(users);
		
		progressLabel.setText("Retreiving network information");
		progressBar.setVisible(true);
		
		for (int n = 0; n < users.length; n += 10) {
			
			ADObject[] subset;
			
			if ( n < users.length - 10) 
				subset = new ADObject[10];
			else 
				subset = new ADObject[users.length - n];
			
			for (int m = 0; m < subset.length; m++)
				subset[m] = users[n + m];
			
			NetworkThread netThread = new NetworkThread(this, networkGroup, subset);
			netThread.start();
		}
		
		// Wait for all of the network threads to finish
		try {
			while (true) {
				Thread.sleep(1000);
				if (networkGroup.activeCount() <= 0) break;
			}
			progressLabel.setText("");
			progressBar.setVisible(false);
			list.setData(users);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Collects data from the domain controller, the collection occurs in a new
	 * thread.
	 */
	public void collectData() {
		runner = new Thread(this);
		runner.start();
	}

	/**
	 * Handles the Action Bar buttons
	 * 
	 * @param e The ActionEvent
	 * @see ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		if ("login".equals(e.getActionCommand())) {
			if (!source.isConnected()) {
				new LoginDialog(this).setVisible(true);
			} else {
				source.logoff();
				list.setData(null);
				users = new ADObject[0];
				progressLabel.setText("Logged Off");
			}
		} else if ("refresh".equals(e.getActionCommand())) {
			if (source.isConnected())
				collectData();
		} else if ("about".equals(e.getActionCommand())) {
			new AboutDialog(this, false).setVisible(true);
		}
	}

	/**
	 * Method to start the application.
	 * 
	 * @param args The command line arguments
	 */
	public static void main(String[] args) {

		try {
			KunststoffLookAndFeel look = new KunststoffLookAndFeel();
			KunststoffLookAndFeel.setCurrentTheme(new KunststoffTheme());
			UIManager.setLookAndFeel(look);
		} catch (UnsupportedLookAndFeelException e1) {
		}

		BigBrother frame = new BigBrother();
		frame.setSize(640, 480);
		frame.setTitle("Big Brother Lite");
		frame.setIconImage(new AppImage("Images/logosmall.jpg").getImage());
		frame.setVisible(true);
		frame.showInit();
	}
}
