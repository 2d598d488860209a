package bigbrother;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;

/**
 * Main logic for Active Directory. This class is responsible for calling AD,
 * synchronizing and storing the data.
 */
class ActiveDirectory {

	/**
	 * Connection to the LDAP provider.
	 */
	DirContext ctx;

	/**
	 * Collected data
	 */
	ADObject data[];

	/**
	 * root query of the Active Directory Domain.
	 */
	String rootQuery;

	/**
	 * Logged in user
	 */
	String login;

	/**
	 * Logged in password
	 */
	String password;

	/**
	 * Server host
	 */
	String server;

	/**
	 * The domain name
	 */
	String domain;

	/**
	 * True if connected to AD
	 */
	boolean connected = false;

	/**
	 * Constructor
	 */
	public ActiveDirectory() {

	}

	/**
	 * Returns whether the application is connected to AD
	 * 
	 * @return whether the application is connected to AD
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Attempts to log the user in to active directory
	 * 
	 * @param username the user name of the domain user
	 * @param password the password of the domain user
	 * @param host the server to connect to
	 * @param domain the domain name of the forest
	 * @throws Exception if a problem occurs
	 */
	public void login(String username, String password, String host, String domain)
			throws Exception {
		String url = host;

		// Validate against domain. Include domain if not included
		if (username.indexOf("@") == -1)
			username = username + "@" + domain;

		if (url.indexOf("ldap://") != 0)
			url = "ldap://" + url;

		Hashtable env = new Hashtable(4);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);

		// Create the initial context
		ctx = new InitialDirContext(env);

		// Login successful
		// Keep a copy of the data for synchronization
		this.login = username;
		this.password = password;
		this.server = host;
		this.domain = domain;

		// Construct the domain root
		String[] parts = domain.split("\\.");
		rootQuery = "";
		for (int n = 0; n < parts.length; n++)
			rootQuery += "dc=" + parts[n] + ", ";
		rootQuery = rootQuery.substring(0, rootQuery.length() - 2);
		connected = true;
	}

	/**
	 * Logs the user off the application and resets the data.
	 */
	public void logoff() {
		try {
			ctx.close();
		} catch (Exception e) {
		}
		ctx = null;
		data = new ADObject[0];
		this.connected = false;
	}

	/**
	 * Runs a simple search to load all of the objects from AD. The objects are
	 * then stored to the data property of this object.
	 */
	public void synchronize() {

		String[] attributes = ADMappings.getAllMappings();

		data = synchronizeHelper(rootQuery, attributes, ctx);

		// Update the login time for each of the users
		String syncAttributes[] = ADMappings.getSyncMappings();
		ADObject[] controllers = getDomainControllers();

		for (int n = 0; n < controllers.length; n++) {

			if (controllers[n].getValue("cn").equalsIgnoreCase(server))
				continue;

			Hashtable env = new Hashtable(4);
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, "ldap://" + controllers[n].getValue("cn"));
			env.put(Context.SECURITY_PRINCIPAL, login);
			env.put(Context.SECURITY_CREDENTIALS, password);

			try {
				// Create the initial context
				InitialDirContext controllerCtx = new InitialDirContext(env);
				System.out.println(controllerCtx);
				ADObject[] users = synchronizeHelper(rootQuery, syncAttributes, controllerCtx);
				for (int m = 0; m < data.length; m++) {
					ADObject foundObject = matchObject(data[m], users);
					if (foundObject != null) {
						String current = data[m].getValue("lastLogon");
						String found = foundObject.getValue("lastLogon");
						String largerTime = TimeConverter.getLargerTime(current, found);
						data[m].setValue("lastlogon", largerTime);
					}
				}
				controllerCtx.close();

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Helper method to synchronize to Active Directory
	 * 
	 * @param root The DN on which to search
	 * @param attributes The attributes to get
	 * @param ctx The context to search in
	 * @return an array of ADObjects
	 */
	ADObject[] synchronizeHelper(String root, String[] attributes, DirContext ctx) {
		Vector v = new Vector();

		try {
			// Search
			NamingEnumeration answer = ctx.search(root, new BasicAttributes(), attributes);

			// Parse the results
			while (answer.hasMore()) {
				SearchResult searchResult = (SearchResult) answer.next();
				ADObject result = new ADObject(searchResult, root);

				// Object is blacklisted. Don't add it and don't look any
				// further
				if (ADMappings.isBlackListed(result))
					continue;

				v.add(result);
				if (result.isFolder()) {
					ADObject[] children = synchronizeHelper(result
							.getValue("dn"), attributes, ctx);
					for (int n = 0; n < children.length; n++)
						v.add(children[n]);
				}
			}
		} catch (Exception e) {
		}
		ADObject[] items = new ADObject[v.size()];
		v.toArray(items);
		return items;
	}

	/**
	 * Looks through the stored synchronized array and filters out only users.
	 * 
	 * @return An array of all users
	 */
	public ADObject[] getUsers() {
		Vector users = new Vector();
		for (int n = 0; n < data.length; n++) {
			if (data[n].isUser())
				if (!data[n].getValue("userPrincipalName").equals(""))
					users.add(data[n]);
		}

		ADObject[] result = new ADObject[users.size()];
		users.toArray(result);
		return result;
	}

	/**
	 * Looks through the stored synchronized array and filters out only domain controllers.
	 * 
	 * @return An array of all domain controllers
	 */
	public ADObject[] getDomainControllers() {
		Vector dc = new Vector();
		for (int n = 0; n < data.length; n++) {
			if (data[n].isDomainController())
				dc.add(data[n]);
		}

		ADObject[] result = new ADObject[dc.size()];
		dc.toArray(result);
		return result;
	}

	/**
	 * Attempts to find a matching object from an array
	 * @param object The object to synchronize
	 * @param data The data
	 * @return The matching object
	 */
	public ADObject matchObject(ADObject object, ADObject[] data) {
		String dn = object.getValue("dn");
		for (int n = 0; n < data.length; n++) {
			if (data[n].getValue("dn").equalsIgnoreCase(dn))
				return data[n];
		}

		return null;
	}
}
