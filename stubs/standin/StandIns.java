/*
 * Starts the stand-ins for the hosts the program talks to: the two domain
 * controllers of example.com (localhost and 127.0.0.2, LDAP port 389) and the
 * NetBIOS name service of the network's Windows machines (UDP port 137). The
 * data lies in stubs/, read from the project's folder.
 */
package standin;

public class StandIns {

	static boolean started;

	/**
	 * Starts the stand-ins once in this JVM
	 */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		new DomainController("localhost", "stubs/domain.ldif");
		new DomainController("127.0.0.2", "stubs/domain.ldif", "stubs/second-dc.ldif");
		new NameService("stubs/machines.txt");
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-ins up: domain controllers at localhost and 127.0.0.2 (example.com), NetBIOS on port 137. Ctrl-C stops them.");
		Thread.currentThread().join();
	}
}
